package com.norsadex.musicquiz.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.norsadex.musicquiz.database.MusicQuizDao;

import java.security.MessageDigest;

/**
 * Start-up work of the application: the shared stores, and the app key sent with each request.
 */
public class AppInitializer {

    /** Opens the preferences and the question store on the application context. */
    public static void init(Context context) {
        // Creating the singletons here means later getInstance calls return these same instances.
        CoinPreferences.getInstance(context);
        // The DAO gets the application context rather than the caller's own.
        MusicQuizDao.getInstance(context.getApplicationContext());
    }

    /** The installed package's name and version, which the app key is made from. */
    public static String readKey(Context context) {
        // If the lookup fails in any way, the result is the bare package name with no version.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, the package name, a colon, then versionCode.
            return info.packageName + ":" + info.versionCode;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    /** The MD5 digest of the text, in lower-case hex. */
    public static String toKey(String text) {
        try {
            StringBuilder key = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Each of MD5's 16 bytes becomes two hex digits, so the key is always 32
                // characters long.
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (Exception e) {
            // Java requires support for MD5 and UTF-8, so the checked exceptions are wrapped here
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }
}
