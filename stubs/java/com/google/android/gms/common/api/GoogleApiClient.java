// Stand-in for Google Play services (not available here): a client that connects at once (its
// callback comes on the main looper, as the real one's does) and, when disconnected, stops what
// was asked through it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Runnable> onDisconnect = new ArrayList<Runnable>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Builder b) {
        context = b.context;
        callbacks = b.callbacks;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Connecting always succeeds here, with a null hint; a real client can fail and call its
     * connection-failed listeners.
     */
    public void connect() {
        if (connected || connecting)
            return;
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting)
                    return;
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks))
                    c.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        for (Runnable r : new ArrayList<Runnable>(onDisconnect))
            r.run();
        onDisconnect.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** For the stand-ins: runs r when this client disconnects. */
    public void onDisconnect(Runnable r) {
        onDisconnect.add(r);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            return this;
        }

        /**
         * The API is ignored here; the real builder records it for the client.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * This builds even when no API was added; the real build() throws in that case.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
