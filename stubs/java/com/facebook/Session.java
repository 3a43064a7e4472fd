// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): a session that opens at once,
// with no login screen, for a local test user (see Request.newMeRequest for where the user comes
// from). The callback comes on the main looper, as after the real login screen.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.UUID;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session active;

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return active;
    }

    public static synchronized void setActiveSession(Session session) {
        active = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return open(activity, callback);
    }

    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI, StatusCallback callback) {
        return open(context, callback);
    }

    private static Session open(Context context, final StatusCallback callback) {
        final Session s = new Session(context);
        setActiveSession(s);
        s.state = SessionState.OPENED;
        s.accessToken = "local-" + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.call(s, s.state, null);
            }
        });
        return s;
    }

    /** Nothing to hand on: no login screen is started. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
    }
}
