/*
 * Builds a non-cancelable yes/no popup from any layout, filling in the optional positive, negative
 * and close buttons and reporting whichever one is clicked by its view id.
 */
package com.norsadex.musicquiz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.listener.DialogActionListener;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private ImageButton closeButton;
    private TextView negativeButton;
    private TextView positiveButton;
    private DialogActionListener listener;

    public ConfirmDialog(Context context, int layoutRes, String positiveText, String negativeText, DialogActionListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(layoutRes);

        negativeButton = (TextView) findViewById(R.id.btn_negative);
        positiveButton = (TextView) findViewById(R.id.btn_positive);
        closeButton = (ImageButton) findViewById(R.id.btn_exit);

        // Each button is looked up by id and may be absent from the given layout, so every one is
        // null-checked before use.
        if (closeButton != null){
            closeButton.setOnClickListener(this);
        }

        if (negativeButton != null){
            if(negativeText != null){
                negativeButton.setText(negativeText);
                negativeButton.setVisibility(View.VISIBLE);
            }
            else{
                // A null negative text hides that button entirely, leaving a single-choice dialog.
                negativeButton.setVisibility(View.GONE);
            }
            negativeButton.setOnClickListener(this);
        }

        if(positiveButton != null){
            if(positiveText != null){
                // A null positive text keeps whatever label the layout already has.
                positiveButton.setText(positiveText);
            }
            positiveButton.setOnClickListener(this);
        }

        this.listener = listener;

        // Not cancelable, so back presses and outside taps do not close it.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Dismisses first, then hands the clicked id (btn_positive, btn_negative or btn_exit) to
        // the listener.
        dismiss();
        if (listener != null) {
            listener.onAction(view.getId());
        }
    }
}
