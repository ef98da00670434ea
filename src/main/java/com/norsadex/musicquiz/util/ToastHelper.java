/*
 * Shows short toast messages from any caller through one shared instance.
 */
package com.norsadex.musicquiz.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the player.
 */
public class ToastHelper {
    private static ToastHelper instance;
    private final Context context;

    private ToastHelper(Context context) {
        this.context = context;
    }

    public static synchronized ToastHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared instance holds no activity.
            instance = new ToastHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void show(String message) {
        // Uses the short toast duration for every message.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
