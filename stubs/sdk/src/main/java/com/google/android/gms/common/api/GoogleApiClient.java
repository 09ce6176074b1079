// Stand-in for Google Play services' GoogleApiClient (play-services-base), not the real SDK.
// connect() reports onConnected on the main thread, unless an added Api would sign a user in
// (Plus, Google Sign-In): sign-in is not rebuilt here, so such a client fails with
// API_UNAVAILABLE. enableAutoManage connects at once, as the real one does in onStart.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<Api<?>> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private FragmentActivity autoManageActivity;
    private boolean connected, connecting;
    private int attempt;

    private GoogleApiClient(Builder b) {
        context = b.context;
        apis = b.apis;
        callbacks = b.callbacks;
        failedListeners = b.failedListeners;
        autoManageActivity = b.autoManageActivity;
    }

    public Context getContext() {
        return context;
    }

    public boolean hasApi(Api<?> api) {
        return apis.contains(api);
    }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        final int current = ++attempt;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current != attempt || !connecting) return;
                connecting = false;
                for (Api<?> api : apis) {
                    if (api.isSignIn()) {
                        ConnectionResult result = new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
                        for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                            l.onConnectionFailed(result);
                        }
                        return;
                    }
                }
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
        attempt++;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        return callbacks.contains(listener);
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (activity == autoManageActivity) {
            autoManageActivity = null;
            disconnect();
        }
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        /**
         * The options are dropped, while the real builder hands them to the service, so settings
         * such as GoogleSignInOptions' requestEmail have no effect here.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        /**
         * Scopes are ignored here, while the real client requests them at sign-in.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The activity's lifecycle is not watched. The real client also disconnects in onStop, but
         * this one stays connected until stopAutoManage or disconnect is called.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            if (listener != null) failedListeners.add(listener);
            return this;
        }

        /**
         * The account name is ignored here, while the real builder connects as that account.
         */
        public Builder setAccountName(String accountName) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (autoManageActivity != null) client.connect();
            return client;
        }
    }
}
