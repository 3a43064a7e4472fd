/*
 * Runs a first-run registration wizard that collects an ID number, a home address and an email
 * address, then saves them and reports them to a remote service. The landing layout waits for its
 * start button, or is skipped at once when the launching intent asks for that, and then the
 * activity switches to a paged layout with three steps in fixed order. Every step shares one
 * UserDetails object: the step views prefill from it and the step listeners here write into it.
 * The ID and address steps each call a remote lookup that moves the pager on when it succeeds and
 * opens a Retry/Skip dialog when it fails. The email step calls saveAndExit, which stores the
 * details, sets the setup flag, uploads them, and then opens WizardStatusActivity whatever the
 * upload's outcome.
 */
package za.co.minotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.CxensePlugin;
import com.miritix.app.App;
import com.miritix.cache.CacheEntry;
import com.miritix.cache.SqlCache;
import com.miritix.v1.ExtendedAddressSearchResult;
import com.miritix.v1.UserInfo;
import com.miritix.v1.VoterRegInfo;
import com.miritix.v1.VotingStation;
import com.viewpagerindicator.CirclePageIndicator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds the wizard's state in fields, because the step listeners, the network callbacks and the
 * dialogs all run later, on their own, and read it from there.
 */
public class RegistrationActivity extends Activity {
    private Button btn_reg_get_started;
    private CirclePageIndicator indicator;
    private CustomPager pager;
    /**
     * ID number last accepted by the ID step; getVoterStatusForID sends this field, so a Retry
     * resends the same number.
     */
    private String id;
    private String email;
    private String address;
    /**
     * Pager adapter; pages are added in the order ID, address, email, and every step moves on with
     * setCurrentItem(current + 1).
     */
    ViewPageAdapter adapter;
    /**
     * Preference key for the flag that setHasRunSetup writes and hasRunSetup reads.
     */
    public static String HASRUNSETUP="hasrunsetup";
    /**
     * Boolean intent extra; when true, onCreate opens the pager at once without waiting for the
     * start button.
     */
    public static String EXTRA_SKIP_INTRO="extra_skip_intro";
    /**
     * One key used for both stores: saveAndExit writes the serialized details to prefs and to
     * SqlCache under it, and buildPager reads them back from SqlCache.
     */
    public static String CACHE_USER_DETAILS="saved_user_details";
    /**
     * Stops a second voter lookup from starting while one is running; it is set before the request
     * and cleared on success, on failure and on an exception.
     */
    private boolean isChecking=false;
    /**
     * Shared with every step view through its builder; buildPager may replace it with the cached
     * copy, but only before the views are built, so the views and the listeners see the same
     * object.
     */
    public UserDetails userDetails;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_landing);
        // Starts empty, so the field is never null even when no cached details exist.
        userDetails=new UserDetails();
        btn_reg_get_started=findViewById(R.id.btn_reg_get_started);
        // The status bar color can only be set from API 21 on; older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.elections_text));
        }

        btn_reg_get_started.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildPager();
            }
        });

        // With the skip extra the landing screen is replaced straight away, so its button is never
        // used.
        if (getIntent()!=null){
            boolean skipIntro=getIntent().getBooleanExtra(EXTRA_SKIP_INTRO, false);

            if (skipIntro){
                buildPager();
            }
        }
    }

    private void buildPager() {
        // Replacing the content view drops the landing layout, so the pager and indicator must be
        // looked up again from the new layout.
        setContentView(R.layout.registration_pager);
        pager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
        indicator.setRadius(15);
        indicator.setFillColor(Color.BLACK);
        indicator.setStrokeColor(getResources().getColor(R.color.elections_text));
        indicator.setStrokeWidth(1);
        try {
            // Restores details saved by an earlier run so the steps can prefill; a missing entry
            // keeps the empty object, and a read or deserialize error is logged and also keeps it.
            CacheEntry cachedEntry = SqlCache.get(RegistrationActivity.CACHE_USER_DETAILS);
            if (cachedEntry != null) {
                userDetails = App.deserialize(cachedEntry.data, UserDetails.class);
            }
        } catch (Exception ex) {
            App.log().error(this, ex);
        }
         adapter = new ViewPageAdapter();
             adapter.addView(new RegistrationIDView.RegistrationStepViewBuilder()
                     .setContext(this)
                     .setIcon(R.drawable.icon_setup_id)
           .setHint("Enter ID number")
           .setUserDetails(userDetails)
           .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                     .setTitle("Enter your ID number to check if you are registered to vote")
                     .setActionClicklistener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The input is found through the button's parent, so the step layout must keep
                    // the button and reg_text_input under the same parent.
                    TextView data = ((View) view.getParent()).findViewById(R.id.reg_text_input);
                    if (data != null) {
                        // Empty input skips the step without a lookup; any other length but
                        // exactly 13 is refused, so 12 digits shows the toast and stays on this
                        // page.
                        if (data.getText().length() > 0) {
                            if (data.getText().length() != 13) {
                                Toast.makeText(getApplicationContext(), "Please enter a valid ID number.[13 characters]", Toast.LENGTH_SHORT).show();
                            } else {
                                id = data.getText().toString();
                                if (!id.equals(userDetails.ID)) {
                                    // A new ID drops the earlier ID's lookup result.
                                    userDetails.voterStatus = null;
                                }
                                userDetails.ID = id;
                                //we try get the voter details
                                getVoterStatusForID();
                            }
                        } else {
                            // A skipped ID leaves userDetails.ID and voterStatus as they were, for
                            // example from the cached copy.
                            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        }
                    }

                }
            }).build());

        adapter.addView(new RegistrationAddressStepView.RegistrationAddressStepViewBuilder().setContext(this)
           .setIcon(R.drawable.icon_setup_home)
           .setTitle("Enter your address to receive information specific to your ward and municipality")
           .setHint("E.g 110 Strand Street")
           .setUserDetails(userDetails)
           .setActionClicklistener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The address view puts the chosen match in the tag of the view it passes in;
                    // a null tag means the user skipped, so the old address is kept and no lookup
                    // runs.
                    if (view.getTag()!=null){
                        userDetails.address=(ExtendedAddressSearchResult)view.getTag();
                        // The earlier address's station does not belong to the new address.
                        userDetails.votingStation=null;
                        getIECAddress();
                    } else {
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    }
                }
            }).build());
        adapter.addView(new RegistrationEmailView.RegistrationStepViewBuilder().setContext(this)
                .setIcon(R.drawable.icon_setup_notifications)
                .setTitle("Enter your email address to receive critical elections information")
                .setHint("Enter e-mail address")
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .setActionText("DONE").setUserDetails(userDetails)
                .setActionClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView data = ((View) view.getParent()).findViewById(R.id.reg_text_input);
                        //We check if there input has been done
                        if (data != null) {
                            if (data.getText().length() > 0) {
                                //We check for valid email address
                                if (RegistrationActivity.isValidEmail(data.getText())) {
                                    email = data.getText().toString();
                                    userDetails.email=email;
                                    saveAndExit();
                                } else {
                                    // Show toast
                                    Toast.makeText(getApplicationContext(), "Please enter a valid email address.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                //No input given, so we move on
                                saveAndExit();
                            }
                        }

                    }
                }).build());
        // The indicator is bound after the adapter is set, since it takes its page count from the
        // pager.
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        //footer widget/banner.
        loadStaticFooterBanner();
    }

    /**
     * Loads the banner only when the current layout has a bottomAd view, using the ad zone from
     * the app config.
     */
    private void loadStaticFooterBanner() {
        BottomBannerAd bottomAd = findViewById(R.id.bottomAd);
        if (bottomAd != null) {
            String adZone = ElectionsApp.config().getAdConfig().getdetailsAdZone();
            bottomAd.loadAd(adZone);
        }
    }

    /**
     * Sends the current id; on success the result is stored and the pager moves on, and on failure
     * the Retry/Skip dialog is shown. A call made while a lookup is running does nothing.
     */
    private void getVoterStatusForID() {
        if (!isChecking) {
            isChecking = true;
            try {
                // instance() is called first and its result is not used; the request itself goes
                // through svc2015().
                ElectionsService.instance();
                 ElectionsService.svc2015().GetVoterRegistrationDetails(id, new Callback<VoterRegInfo>() {
                     @Override
                     public void success(VoterRegInfo voterStatus, Response response) {
                         userDetails.voterStatus = voterStatus;
                         pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                         isChecking = false;
                     }

                     @Override
                     public void failure(RetrofitError error) {
                         showIECIDError();
                         isChecking = false;
                     }
                 });
            } catch (Exception ex) {
                showIECIDError();
                isChecking = false;
            }
        }
    }

    /**
     * Retry repeats the lookup with the same id. Skip moves on and leaves voterStatus as it is:
     * null when the ID changed, or the earlier result when the same ID was entered again.
     */
    private void showIECIDError() {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Dialog))
                .setTitle("Error")
                .setMessage("IEC unavailable. Please retry again, or skip if you want to continue.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int whichButton)
                    {
                        d.dismiss();
                        getVoterStatusForID();
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int whichButton)
                    {
                        d.dismiss();
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    }
                })
                .create();

          dialog.show();
    }

    /**
     * Looks up the voting station from the chosen address's latitude and longitude, both sent as
     * strings; success moves the pager on, and failure or an exception opens the Retry/Skip
     * dialog.
     */
    private void getIECAddress() {
        try {
            ElectionsService.instance();
            ElectionsService.svc2015().GetVotingStationByLatLng(userDetails.address.getLatitude().toString(),
                    userDetails.address.getLongitude().toString(), new Callback<VotingStation>() {
                        @Override
                        public void success(VotingStation votingStation, Response response) {
                            // A null station leaves the station empty, but the wizard still
                            // advances.
                            if (votingStation!=null){
                                userDetails.votingStation=votingStation;
                            }
                            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showIECAddressError();

                        }
                    });
        } catch (Exception ex) {
            showIECAddressError();
        }
    }

    /**
     * Retry repeats the station lookup for the same address; Skip moves on with votingStation
     * still null, because the address listener cleared it before the lookup.
     */
    private void showIECAddressError() {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Dialog))
                .setTitle("Error")
                .setMessage("IEC unavailable. Please retry again, or skip if you want to continue.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int whichButton)
                    {
                        d.dismiss();
                        getIECAddress();
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int whichButton)
                    {
                        d.dismiss();
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    }
                })
                .create();

        dialog.show();
    }
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Save errors are only logged, so the flag is still set and the upload still runs; once this
     * has run, hasRunSetup returns true even if the upload fails.
     */
    private void saveAndExit() {

        try {

            App.prefs().set(CACHE_USER_DETAILS, App.serialize(userDetails));
            SqlCache.put(CACHE_USER_DETAILS, App.serialize(userDetails), Integer.MAX_VALUE);
        } catch (Exception e) {
            App.log().error(this, e);
        }

        setHasRunSetup(true);

        sendUserData();
    }

    /**
     * Copies only the fields that are set into a UserInfo and adds the device's ANDROID_ID and the
     * Cxense tracker's user id. On success, on failure and on any exception alike, it opens
     * WizardStatusActivity and finishes this activity, so the wizard always ends here.
     */
    private void sendUserData() {
        try {
            UserInfo userInfo=new UserInfo();
            if (userDetails !=null && userDetails.address!=null){
                userInfo.setAddressFormatted(userDetails.address.getFormattedAddress());
                userInfo.setAddressRaw(userDetails.address.getEnteredAddress());
            }
            if (userDetails.email!=null){
                userInfo.setEmail(userDetails.email);
            }
            if (userDetails.ID!=null){
                userInfo.setRsaId(userDetails.ID);
            }
            userInfo.setUserId(Settings.Secure.getString(App.instance().getContentResolver(), Settings.Secure.ANDROID_ID));
            userInfo.setCxenseId(CxensePlugin.instance().getTracker().getUserId());

            ElectionsService.instance();
            ElectionsService.svc2015().UpdateUserInfo(userInfo, new Callback<Boolean>() {
                @Override
                public void success(Boolean status, Response response) {
                    // Calling finish() takes this activity off the back stack, so pressing back
                    // from the status screen does not go back into the wizard.
                    Intent intent=new Intent(getApplicationContext(), WizardStatusActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    App.log().error(this,error);
                    Intent intent=new Intent(getApplicationContext(), WizardStatusActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception ex){
            App.log().error(this,ex);
            Intent intent=new Intent(getApplicationContext(), WizardStatusActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Plain holder that is serialized as a whole; each field stays null until its step fills it or
     * a cached copy supplies it.
     */
    public static class UserDetails {
        public String ID;
        public ExtendedAddressSearchResult address;
        public String email;
        public VoterRegInfo voterStatus;
        public VotingStation votingStation;
    }
    /**
     * Reads the flag that saveAndExit sets; it is false until the wizard has reached its last step
     * at least once.
     */
    public static boolean hasRunSetup(){
        return App.prefs().get(HASRUNSETUP, false);
    }

    public static void setHasRunSetup(boolean value) {
        App.prefs().set(HASRUNSETUP, value);
    }
}
