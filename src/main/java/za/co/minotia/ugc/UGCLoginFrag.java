/*
 * Facebook login dialog that then signs the user in through Ugc. After the Facebook step,
 * fireOnLogin passes the session and user to Ugc.onLogin. That call may ask for a province, which
 * opens a modal location picker whose choice goes back through the stored callback. The static
 * isShowing flag keeps only one instance open at a time. When the dialog closes after a successful
 * login, the static onSuccessEvent is triggered on the app event bus; closing without success
 * navigates away instead.
 */
package za.co.minotia.ugc;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import app.Callback;
import app.StringUtils;

import com.miritix.Layout;
import com.miritix.Profile;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.FacebookLoginFrag;
import com.miritix.ui.nav.NavigationActivity;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import za.co.minotia.R;

@Layout(R.layout.ugc_facebook_login)
public class UGCLoginFrag extends FacebookLoginFrag implements LocationPickerFragment.OnLocationSet {

    /**
     * Static so that showDialog can set it before the instance exists. Each showDialog call that
     * opens the dialog replaces it, and it is null when the dialog is opened through show.
     */
    private static String onSuccessEvent;

    private Session session;
    private GraphUser user;
    /**
     * Set only when Ugc.onLogin reports a profile; onDismiss uses it to choose between navigating
     * away and firing onSuccessEvent.
     */
    private boolean success;

    public static boolean isShowing = false;
    protected Callback<String> provinceCb;

    @Override
    protected void doRapLogin(Session session, GraphUser user) {
        App.log().debug(this, "fb login success");
        this.session = session;
        this.user = user;

        fireOnLogin();

    }

    private void fireOnLogin() {

        Ugc.onLogin(this.session, this.user, new Ugc.LoginCallback() {

            @Override
            public void onResult(Profile result) {
                App.log().debug(this, "onResult");
                success = true;
                dismissAllowingStateLoss();
            }

            @Override
            public void requestProvince(Callback<String> cb) {
                // show location picker

                LocationPickerFragment picker = new LocationPickerFragment();
                picker.setArguments(new LocationPickerFragment.Builder().isModal(true).bundle());

                picker.show(getChildFragmentManager(), "ugclocation");
                // Kept so that onLocationSet can hand the chosen province back to the login flow.
                provinceCb = cb;
            }

            @Override
            public void onError(Throwable error) {
                Ui.toast("failed to log in, please try again later");
                App.log().error(UGCLoginFrag.this, error);

            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        App.log().info(this, "onDismiss success:%s", this.success);
        // The activity must be a NavigationActivity, and any exception here, including a failed
        // cast, is only logged. With a controller that has no previous location the user goes to
        // "election_news"; otherwise the controller navigates back.
        if (!this.success) {
            try {
                // back to election news
                if (getActivity() != null) {
                    if (((NavigationActivity) getActivity()).getNavigationController() != null
                            && ((NavigationActivity) getActivity()).getNavigationController().fromLocation() == null) {
                        ((NavigationActivity) getActivity()).navigateTo("election_news");

                    } else {
                        ((NavigationActivity) getActivity()).getNavigationController().navigateBack();
                    }
                }
            } catch (Exception e) {
                App.log().error(this, e);
            }

        }
        super.onDismiss(dialog);
        // Cleared on every dismissal so that showDialog can open the dialog again.
        isShowing = false;
        if (this.success && StringUtils.isNotEmpty(onSuccessEvent)) {
            App.events().trigger(onSuccessEvent, this);
        }
    }

    /**
     * Without a pending province request, picking a location just closes this dialog.
     */
    @Override
    public void onLocationSet(String location) {
        // set the promise
        if (provinceCb != null) {
            provinceCb.onResult(location);
        } else {
            dismissAllowingStateLoss();
        }
    }

    public static void show(FragmentManager fm) {
        showDialog(fm, null);
    }

    /**
     * Does nothing while a dialog is already showing, so the earlier onSuccessEvent stays in
     * effect.
     */
    public static void showDialog(FragmentManager fm, String onSuccessEvent) {
        if (!isShowing) {
            UGCLoginFrag.onSuccessEvent = onSuccessEvent;
            isShowing = true;
            new UGCLoginFrag().show(fm, "ugcauth");
        }

    }

}
