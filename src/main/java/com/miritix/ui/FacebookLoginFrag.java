/*
 * Abstract fragment that signs the user in with Facebook. A tap on fb_login, or a direct login()
 * call, reuses an already opened active session or opens one, which may show the login screen. It
 * then requests the signed-in user and passes the session and user to the subclass's doRapLogin.
 * onActivityResult forwards results to the active session so that the opening flow can finish.
 */
package com.miritix.ui;

import android.content.Intent;
import android.view.View;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;

/**
 * Signs in with Facebook when the view with id fb_login is tapped (or login() is called), then
 * hands the session and the user to doRapLogin.
 */
public abstract class FacebookLoginFrag extends Fragment {

    protected abstract void doRapLogin(Session session, GraphUser user);

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        // The button is optional: a layout without fb_login simply gets no click handler.
        View button = view.findViewById(R.id.fb_login);
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
    }

    public void login() {
        Session active = Session.getActiveSession();
        // An open session skips the login flow and goes straight to fetching the user.
        if (active != null && active.isOpened()) {
            fetchUser(active);
            return;
        }
        // The true argument allows the login UI. The callback can fire on several state changes,
        // and only an exception or an opened state triggers any action.
        Session.openActiveSession(getActivity(), this, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (exception != null)
                    onLoginError(exception);
                else if (state.isOpened())
                    fetchUser(session);
            }
        });
    }

    private void fetchUser(final Session session) {
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // A null user is reported as an error. A user that arrives after the fragment is
                // detached is dropped, so doRapLogin only runs while the fragment is added.
                if (user == null)
                    onLoginError(new IllegalStateException("no Facebook user"));
                else if (isAdded())
                    doRapLogin(session, user);
            }
        }).executeAsync();
    }

    protected void onLoginError(Exception e) {
        App.log().error(this, e);
        Ui.toast("failed to log in, please try again later");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session s = Session.getActiveSession();
        // Passes the login activity's result to the session opened from this fragment.
        if (s != null)
            s.onActivityResult(getActivity(), requestCode, resultCode, data);
    }
}
