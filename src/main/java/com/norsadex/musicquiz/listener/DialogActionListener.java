package com.norsadex.musicquiz.listener;

/**
 * Told which button (a view id) or which list position was chosen in a dialog.
 */
public interface DialogActionListener {
    /**
     * The help menu passes the chosen option's position, 0 to 3, in the order of its items.
     */
    void onAction(int id);
}
