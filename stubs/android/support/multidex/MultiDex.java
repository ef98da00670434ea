// Stand-in for the support library's MultiDex: a no-op, as the JVM loads all classes from one classpath.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
