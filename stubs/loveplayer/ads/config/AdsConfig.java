// Stand-in for the loveplayer ads library's AdsConfig: only the debug flag.
package loveplayer.ads.config;

public class AdsConfig {

    public static boolean debug;
}
