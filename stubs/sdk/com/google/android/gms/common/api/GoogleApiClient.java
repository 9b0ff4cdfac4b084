package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base). The APIs
 * it is given run in this process, so connecting always succeeds and the connection-failed
 * listener is never called. Members: Builder(Context).addApi.enableAutoManage.build(), connect,
 * disconnect, isConnected, stopAutoManage, OnConnectionFailedListener.
 */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private boolean connected;

    private GoogleApiClient(boolean autoManaged) {
        this.connected = autoManaged;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Does nothing here, so the client stays connected; the library's call disconnects it and ends
     * auto-management.
     */
    public void stopAutoManage(FragmentActivity activity) {
    }

    public static final class Builder {
        private boolean autoManaged;

        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /** An auto-managed client connects when built, as it would in the activity's onStart. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManaged = true;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(autoManaged);
        }
    }
}
