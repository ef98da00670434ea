/*
 * Opens the app's store page, falling back to a web address when no store app is installed, and
 * shares a text through the system chooser.
 */
package com.norsadex.musicquiz.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norsadex.musicquiz.R;

/**
 * Opens the app's store page and shares a link to it.
 */
public class RateUtil {

    public static void openStore(Context context, String packageName) {
        try {
            // The market scheme is handled by an installed store app. If none can handle it,
            // startActivity throws the exception caught below.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Builds the fallback address by appending the package name to the application_url
            // string resource.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.application_url) + packageName)));
        }
    }

    public static void share(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser shows the subject as its title, and the player picks the app that sends the
        // text.
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
