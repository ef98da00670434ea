// Stand-in for the loveplayer ads library's AdsApplication: an ad is always ready,
// and showing one completes at once through the listener the app sets.
package loveplayer.ads.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import loveplayer.ads.manager.AdEvents;

public class AdsApplication extends Application {

    private AdEvents.Listener adListener;
    private AppLifecycle.Listener lifecycleListener;
    private boolean callbacksRegistered;
    private boolean started;
    private int shownAds;
    private final Map<Integer, Integer> actionCounts = new HashMap<>();

    public void setAdListener(AdEvents.Listener listener) {
        adListener = listener;
    }

    /** The stand-in always has an ad ready. */
    public boolean hasRewardedAd() {
        return true;
    }

    public void displayAd() {
        shownAds++;
        if (adListener != null) {
            adListener.onShow();
            adListener.onLoad();
        }
    }

    public void showAdOnAction(int action) {
        displayAd();
    }

    public void setLifecycleListener(AppLifecycle.Listener listener) {
        lifecycleListener = listener;
        if (!callbacksRegistered) {
            callbacksRegistered = true;
            registerActivityLifecycleCallbacks(new LifecycleForwarder());
        }
    }

    public void startAds() {
        started = true;
        if (adListener != null) {
            adListener.onLoad();
        }
    }

    public void trackAction(int action) {
        Integer count = actionCounts.get(action);
        actionCounts.put(action, count == null ? 1 : count + 1);
    }

    public int getShownAds() {
        return shownAds;
    }

    public boolean isStarted() {
        return started;
    }

    public int getActionCount(int action) {
        Integer count = actionCounts.get(action);
        return count == null ? 0 : count;
    }

    private class LifecycleForwarder implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if (lifecycleListener != null) {
                lifecycleListener.onResumed();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (lifecycleListener != null) {
                lifecycleListener.onPaused();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
