/*
 * Shows the user's voter registration status from registration details cached in SqlCache.
 * onCreate loads and deserializes those details once, and onCreateView then picks one of four
 * screens from them: registered, not registered, registered at a different station, or a prompt to
 * fill in the details again. The three status screens are RegistrationStatusView instances built
 * from the same details. The prompt is an inflated layout whose button reopens
 * RegistrationActivity. onStart, onHiddenChanged and the Route's beforeLeave switch the shared
 * action bar between a logo style while this screen shows and a title style when it hides or is
 * left.
 */
package za.co.minotia;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.StringUtils;

import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cache.CacheEntry;
import com.miritix.cache.SqlCache;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;

public class RegistrationStatusScreen extends Fragment {

    /**
     * Null until onCreate reads a cache entry. It stays null when there is none or the entry fails
     * to deserialize, and onCreateView treats that as not enough information.
     */
    RegistrationActivity.UserDetails userDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Read on each onCreate, so details saved by RegistrationActivity show up the next
            // time this fragment is created.
            CacheEntry cachedEntry = SqlCache.get(RegistrationActivity.CACHE_USER_DETAILS);
            if (cachedEntry != null) {
                userDetails = App.deserialize(cachedEntry.data, RegistrationActivity.UserDetails.class);
            }
        } catch (Exception e){
            // Any failure in the read or the deserialize is only logged, so the screen still opens
            // with userDetails as it was.
            App.log().error(this, e);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =null;

        // The order of checks matters. A missing object, a missing or empty ID, or a missing or
        // empty formatted address all fall to the prompt, and only complete details reach the
        // voterStatus checks. Example: ID "123", a non-empty address, voterStatus registered at
        // station "B" and votingStation with id "A" yields loadReRegister; with both ids "A" it
        // yields loadRegistered.
        if(userDetails == null){
           v = loadNotEnoughInfo();
        } else if(userDetails!=null&&userDetails.ID!=null&&userDetails.address!=null) {

                //test for valid ID and userDetails object before checking Registration
                if (userDetails.ID.equals("") || userDetails.address.getFormattedAddress().equals("")) {
                    //detail could not be read from cache or user did not fill in registration wizard
                    v = loadNotEnoughInfo();
                } else if (userDetails.voterStatus != null && !userDetails.voterStatus.getIsRegistered()) {
                    v = loadNotRegistered();
                } else if (userDetails.voterStatus != null && userDetails.voterStatus.getIsRegistered()) {
                    // A registered user without a chosen votingStation can't be compared with the
                    // registered station, so the case is treated as missing details.
                    if (userDetails.votingStation != null) {
                        if (!userDetails.votingStation.getId().equals(userDetails.voterStatus.getVotingStation().getId())) {
                            v = loadReRegister();
                        } else {
                            v = loadRegistered();
                        }
                    } else {
                        v = loadNotEnoughInfo();
                    }
                } else if (userDetails.voterStatus == null) {
                    // No voterStatus at all is shown as not registered.
                    v= loadNotRegistered();
                }
            } else{
                v= loadNotEnoughInfo();
        }


        return v;

    }


    private View loadRegistered(){

        RegistrationStatusView sv = new RegistrationStatusView.RegistrationStatusViewBuilder(getActivity())
                .setIcon(R.drawable.icon_feedback_check)
                .setTitle("Registered Correctly")
                .setUserDetails(userDetails)
                .setBody("You are registered to vote at the correct voting station based on where you live")
                .setActionClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .build();

        return sv;
    }

    private View loadNotRegistered(){

        RegistrationStatusView sv = new RegistrationStatusView.RegistrationStatusViewBuilder(getActivity())
                .setIcon(R.drawable.icon_feedback_alert)
                .setTitle("Not Registered")
                .setUserDetails(userDetails)
                .setBody("As the IEC requires you to vote where you live, we recommend that you vote here:")
                .setActionClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .build();

        return sv;
    }

    private View loadReRegister(){

        // Reads the registered station name from voterStatus, which is non-null on the only path
        // that calls this. The name is lowercased before title casing and joined into HTML, which
        // RegistrationStatusView renders as markup.
        RegistrationStatusView sv = new RegistrationStatusView.RegistrationStatusViewBuilder(getActivity())
                .setIcon(R.drawable.icon_feedback_alert)
                .setTitle("Registered Incorrectly")
                .setUserDetails(userDetails)
                .setBody("<b>You're registered at:</b><br/>"+ StringUtils.toTitleCase(userDetails.voterStatus.getVotingStation().getName().toLowerCase())+"<br/><br/>The IEC requires you to vote where you live. Based on your entered address you should register to vote here:")
                .setActionClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .build();

        return sv;
    }

    public View loadNotEnoughInfo(){
        // Inflated without a parent view and returned as the fragment's whole view.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.registration_not_enough, null);


        loadStaticFooterBanner(v);

        Button setupButton = v.findViewById(R.id.btn_reg_resetup);
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the registration wizard with EXTRA_SKIP_INTRO set to true. This fragment
                // keeps its current view and re-reads the cache only when it is created again.
                Intent i = new Intent(getActivity(), RegistrationActivity.class);
                i.putExtra(RegistrationActivity.EXTRA_SKIP_INTRO,true);
                startActivity(i);
            }
        });


        return v;
    }

    private void loadStaticFooterBanner(View container){
        // Only layouts that contain a bottomAd view load an ad, and the zone comes from the app's
        // ad config.
        BottomBannerAd bottomAd = container.findViewById(R.id.bottomAd);
        if (bottomAd != null) {
            String adZone = ElectionsApp.config().getAdConfig().getdetailsAdZone();
            bottomAd.loadAd(adZone);
        }

    }


    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Logo style while visible, title style while hidden.
        this.toggleActionbar(!hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the style on each start, so the bar matches this screen's visibility even if
        // another screen changed it meanwhile.
        toggleActionbar(!isHidden());

    }


    /**
     * The host must be a com.miritix.app.Activity, because the cast requires it.
     * setDisplayOptions(int) replaces every display flag, so each branch lists the full set.
     */
    public void toggleActionbar(boolean show){
        App.log().debug(this, "toggleActionbarTitle %s", show);
        ActionBar ab = ((Activity) getActivity()).getSupportActionBar();
        if (show) {
            ab.setLogo(getResources().getDrawable(R.drawable.app_bar_logo));
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.elections_text)));
            int logoOptions = (ActionBar.DISPLAY_USE_LOGO
                    | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            ab.setDisplayOptions(logoOptions);
        } else {
            int titleOptions = (ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            ab.setDisplayOptions(titleOptions);
        }

    }

    /**
     * Registers this fragment under the route name "registrationStatusScreen" for the navigation
     * controller.
     */
    public static class Route extends BaseRoute {

        public static final String ROUTE = "registrationStatusScreen";

        @Override
        public Class<?> getFragmentClass() {
            return RegistrationStatusScreen.class;
        }

        @Override
        public boolean beforeLeave(NavigationController controller, Fragment frag, com.miritix.ui.nav.Route next, boolean back) {
            // Puts the action bar back to the title style before the controller leaves this
            // screen. Any other fragment passes through unchanged.
            if(frag!=null&&frag instanceof RegistrationStatusScreen){
                ((RegistrationStatusScreen)frag).toggleActionbar(false);
            }

            return super.beforeLeave(controller, frag, next, back);
        }
    }
}
