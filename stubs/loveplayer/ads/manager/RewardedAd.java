// Stand-in for the loveplayer ads library's RewardedAd: a video is ready at start,
// and show() rewards and closes at once through the listener.
package loveplayer.ads.manager;

import android.content.Context;

public class RewardedAd {

    public interface Listener {
        void onAdClosed();

        void onAdLoaded();

        void onAdFailed();

        void onRewarded(int amount, String type);
    }

    private static RewardedAd instance;

    private Listener listener;
    private boolean loaded = true;

    private RewardedAd() {
    }

    public static synchronized RewardedAd getInstance(Context context) {
        if (instance == null) {
            instance = new RewardedAd();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewarded(80, "coins");
            listener.onAdClosed();
        }
    }
}
