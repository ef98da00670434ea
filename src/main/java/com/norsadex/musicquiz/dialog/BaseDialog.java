/*
 * Base for popup dialogs with a close button: it removes the title bar, makes the window
 * background transparent, and logs an analytics click before handling the close button.
 */
package com.norsadex.musicquiz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.listener.DialogActionListener;
import com.norsadex.musicquiz.util.Analytics;

public class BaseDialog extends Dialog implements View.OnClickListener {
    protected ImageButton closeButton;
    protected DialogActionListener listener;
    protected Context context;

    public BaseDialog(Context context, DialogActionListener listener) {
        super(context);
        // The no-title feature is requested here, before any subclass calls setContentView,
        // because Android rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        this.listener = listener;
        this.context = context;
    }

    /**
     * Bind clickListener to btn
     */
    protected void setupCloseButton() {
        // Must run after the subclass sets its layout, which must contain btn_exit, or
        // findViewById returns null.
        closeButton = (ImageButton) findViewById(R.id.btn_exit);
        closeButton.setOnClickListener(this);


        setCancelable(true);
    }


    @Override
    public void onClick(View view) {
        Analytics.getInstance(context).track(
                0,
                Analytics.EventType.CLICK
        );

        // Subclasses call this through super, so every click is tracked, but only btn_exit
        // dismisses and reports its id.
        int clickedButtonId = view.getId();
        if (clickedButtonId == R.id.btn_exit) {
            dismiss();
            if (listener != null) {
                listener.onAction(view.getId());
            }
        }
    }
}
