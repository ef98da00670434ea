// Stand-in for the loveplayer ads library's AdManager: keeps simple state, shows nothing.
package loveplayer.ads.manager;

import android.content.Context;

public class AdManager {

    private static AdManager instance;

    private int shownCount;
    private boolean loaded;
    private boolean paused;

    private AdManager() {
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void show() {
        shownCount++;
        loaded = false;
    }

    public void load() {
        loaded = true;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public int getShownCount() {
        return shownCount;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isPaused() {
        return paused;
    }
}
