// Stand-in for the loveplayer ads library's AppLifecycle: the resume/pause listener.
package loveplayer.ads.core;

public class AppLifecycle {

    public interface Listener {
        void onResumed();

        void onPaused();
    }
}
