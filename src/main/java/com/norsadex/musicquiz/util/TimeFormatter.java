/*
 * Formats a millisecond count as zero-padded minutes and seconds.
 */
package com.norsadex.musicquiz.util;

import java.util.Locale;

public class TimeFormatter {

    /** Milliseconds as mm:ss, e.g. 600000 gives "10:00". */
    public static String format(long millis) {
        // Integer division drops the leftover milliseconds, so 61999 becomes 61 seconds and
        // formats as "01:01".
        long seconds = millis / 1000;
        // Minutes are not capped at 59, so 6000000 gives "100:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
