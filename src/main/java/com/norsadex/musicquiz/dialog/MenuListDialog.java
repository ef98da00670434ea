/*
 * Shows a list of menu items in a non-cancelable popup and reports the position of a tapped item
 * to the listener, while the close button just dismisses.
 */
package com.norsadex.musicquiz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.adapter.MenuAdapter;
import com.norsadex.musicquiz.listener.DialogActionListener;
import com.norsadex.musicquiz.model.MenuItem;

import java.util.List;

public class MenuListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private MenuAdapter adapter;
    private ImageButton closeButton;
    private List<MenuItem> menuItems;
    private ListView listView;
    private DialogActionListener listener;

    public MenuListDialog(Context context, int layoutRes, List<MenuItem> menuItems,
                          DialogActionListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(layoutRes);

        this.menuItems = menuItems;

        closeButton = (ImageButton) findViewById(R.id.btn_exit);
        // Closing through btn_exit dismisses without calling the listener, so the listener is not
        // told the dialog was closed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        dismiss();
            }
        });

        listView = (ListView) findViewById(R.id.lv_menu);
        // The adapter gets the same list stored in menuItems, so positions reported on click index
        // into that list.
        adapter = new MenuAdapter(getContext(), menuItems);
        listView.setAdapter(adapter);
        //Listener when user click item in listView
        listView.setOnItemClickListener(this);
        this.listener = listener;
        setCancelable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Item clicks do not dismiss the dialog, and the listener is called without a null check,
        // so a listener must be supplied.
        listener.onAction(pos);
    }
}
