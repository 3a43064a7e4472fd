/*
 * Full-screen dialog for sending a tip off made of the user's name, a message and a province. The
 * fields are prefilled from the location and user stored in Ugc. Tapping the location opens a
 * LocationPickerFragment, and a chosen province arrives through onLocationSet. Submit validates
 * the form, builds a Tip and sends it through ElectionsService. Whether the dialog can be closed
 * without submitting depends on the modal flag in the Builder arguments.
 */
package za.co.minotia.ugc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.Callback;
import app.StringUtils;

import com.miritix.FullProfile;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Tip;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;

import za.co.minotia.ElectionsApp;
import za.co.minotia.ElectionsService;
import za.co.minotia.R;

@Layout(R.layout.ugc_tipoff)
public class TipOffFragment extends AsyncFeedbackFragment implements
        LocationPickerFragment.OnLocationSet {

    @InjectView(R.id.location)
    TextView location;
    @InjectView(R.id.name)
    TextView name;
    @InjectView(R.id.tip)
    TextView tip;

    /**
     * Province id sent with the tip, while the location view shows its name. It is set in
     * afterViewCreated and replaced by onLocationSet.
     */
    private String locationId;

    /**
     * Fragment arguments kept in a Bundle. isModal() reads the flag, which is false if it was
     * never set, and isModal(boolean) writes it and returns the builder for chaining.
     */
    public static class Builder extends
            Fragment.Builder<TipOffFragment> {

        private static final String KEY_MODAL = "modal";

        public Builder() {
            super();
        }

        public Builder(Bundle bundle) {
            super(bundle);
        }

        public boolean isModal() {
            return bundle.getBoolean(KEY_MODAL);
        }

        public TipOffFragment.Builder isModal(boolean flag) {
            bundle.putBoolean(KEY_MODAL, flag);
            return this;
        }
    }

    @Override
    public Class<?> getBuilderClass() {
        return TipOffFragment.Builder.class;
    }

    @Override
    public TipOffFragment.Builder getArgs() {
        return (TipOffFragment.Builder) super.getArgs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.log().debug(this, "isModal: %s", getArgs().isModal());

        setDialogProxy(new FullScreenDialog().title("Submit your tip off")
                .onSubmit(onSubmit).isModal(getArgs().isModal()));

        // A modal dialog is made non-cancelable; otherwise the dialog can be cancelled as usual.
        setCancelable(!getArgs().isModal());
    }

    View.OnClickListener onSubmit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // An invalid form only shows field errors and sends nothing.
            if (formValid()) {
                setState(AsyncFeedbackView.FeedbackState.Loading);
                Tip userTip = new Tip();
                userTip.setDisplayname(name.getText().toString());
                userTip.setMessage(tip.getText().toString());
                userTip.setProvinceId(locationId);
                ElectionsService.instance().addUserTip(userTip,
                        new Callback<Boolean>() {

                            // Any result, true or false, closes the dialog and thanks the user;
                            // only onError keeps it open with a temporary error.
                            @Override
                            public void onResult(Boolean result) {
                                setState(AsyncFeedbackView.FeedbackState.Hidden);
                                dismissAllowingStateLoss();
                                Ui.toast("Thanks for your tip off.");

                            }

                            @Override
                            public void onError(Throwable error) {
                                App.log().error(TipOffFragment.class, error);
                                setTempState(AsyncFeedbackView.FeedbackState.Error,
                                        "Your tip failed, please try again later");
                            }
                        });
            }

        }

    };

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);

        setState(AsyncFeedbackView.FeedbackState.Hidden);

        // Both values come from Ugc and may be empty; an empty id fails formValid until a province
        // is picked.
        locationId = Ugc.getLocation();
        location.setText(Ugc.getLocationName());
        location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LocationPickerFragment lpf = new LocationPickerFragment();
                // The picker is added as a child fragment under the tag "ugclocation".
                lpf.show(getChildFragmentManager(), "ugclocation");
            }
        });

        FullProfile user = Ugc.getUser();
        if (user != null) {
            // Without a stored user the name field stays empty and must be typed in.
            name.setText(user.getDisplayName());
        }

    }

    @Override
    public boolean showFeedbackAsOverlay() {
        return true;
    }

    /**
     * Checks every field rather than stopping at the first failure, so all missing inputs get an
     * error at once; only emptiness is checked.
     */
    protected boolean formValid() {
        boolean valid = true;
        if (StringUtils.isEmpty(locationId)) {
            location.setError("Select a province");
            valid = false;
        }
        if (StringUtils.isEmpty(name.getText().toString())) {
            name.setError("Enter your name");
            valid = false;
        }
        if (StringUtils.isEmpty(tip.getText().toString())) {
            tip.setError("Enter your tip");
            valid = false;
        }
        return valid;
    }

    @Override
    public void onLocationSet(String location) {
        this.locationId = location;
        // The view shows the province name looked up in the app config, while the id stored above
        // is what Submit sends.
        this.location.setText(ElectionsApp.config().getProvinceName(location));
    }

}
