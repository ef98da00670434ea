// Stand-in for the loveplayer ads library's StartupCallback.
package loveplayer.ads.callback;

public interface StartupCallback {
    void onSuccess();

    void onFailure();
}
