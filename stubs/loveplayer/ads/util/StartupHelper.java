// Stand-in for the loveplayer ads library's StartupHelper: the startup check always succeeds.
package loveplayer.ads.util;

import android.app.Activity;

import loveplayer.ads.callback.StartupCallback;

public class StartupHelper {

    public static void check(Activity activity, StartupCallback callback) {
        callback.onSuccess();
    }

    public static void finish(Activity activity) {
    }
}
