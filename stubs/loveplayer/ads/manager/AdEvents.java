// Stand-in for the loveplayer ads library's AdEvents: the ad show/load listener.
package loveplayer.ads.manager;

public class AdEvents {

    public interface Listener {
        void onShow();

        void onLoad();
    }
}
