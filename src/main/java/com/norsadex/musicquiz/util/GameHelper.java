package com.norsadex.musicquiz.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps the Google API client (sign-in for the leaderboard) connected for an activity: start
 * connects, stop disconnects, and the listener is told of the outcome.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Each callback runs only when a listener is set.
     */
    public interface GameHelperListener {
        void onConnectionFailed();

        void onConnected();
    }

    /** Request code of the sign-in screen whose result comes back through onActivityResult. */
    public static final int REQUEST_SIGN_IN = 9001;

    private final GoogleApiClient apiClient;
    /**
     * This is false by default, so a suspended connection waits for the next start().
     */
    private boolean autoStart;
    private GameHelperListener listener;

    /** A clients value of 1 asks for the games client, the only one this app uses. */
    public GameHelper(Activity activity, int clients) {
        // This helper registers itself for both the success and the failure callbacks.
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /** Whether a suspended connection is made again without waiting for the next start. */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setListener(GameHelperListener listener) {
        this.listener = listener;
    }

    /**
     * A client that is already connected is not connected again. connect() returns before the
     * connection is made, so isConnected stays false until onConnected.
     */
    public void start(Activity activity) {
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    /**
     * Disconnects whether or not a connection exists.
     */
    public void stop() {
        apiClient.disconnect();
    }

    /**
     * Only the sign-in screen's result is handled here. An accepted sign-in connects again, and
     * any other result is reported as a failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            apiClient.connect();
        } else if (listener != null) {
            listener.onConnectionFailed();
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isConnected() {
        return apiClient.isConnected();
    }

    @Override
    public void onConnected(Bundle hint) {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (autoStart) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (listener != null) {
            listener.onConnectionFailed();
        }
    }
}
