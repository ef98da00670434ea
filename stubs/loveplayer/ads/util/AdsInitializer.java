// Stand-in for the loveplayer ads library's AdsInitializer: only records that it ran.
package loveplayer.ads.util;

import android.content.Context;

public class AdsInitializer {

    private static boolean initialized;
    private static boolean prepared;

    public static void init(Context context) {
        initialized = true;
    }

    public static void prepare(Context context) {
        prepared = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isPrepared() {
        return prepared;
    }
}
