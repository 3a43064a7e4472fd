/*
 * Renders one registration status card: a title, an icon, an HTML body, the user's email, ID and
 * address, and a chosen voting station with a static map. Each constructor calls init, which
 * inflates the layout, fills the @InjectView fields and loads a footer ad. The builder constructor
 * then copies the builder's values and binds them to those views. Tapping the edit link reopens
 * RegistrationActivity, the done link goes to MainActivity, and the map opens the station's
 * location in Google Maps.
 */
package za.co.minotia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.ui.articles.ViewBinder;

public class RegistrationStatusView extends FrameLayout {
    @InjectView
    private TextView reg_status_main_label;

    @InjectView
    private ImageView reg_status_icon;

    @InjectView
    private TextView reg_status_detail;

    @InjectView
    private TextView reg_status_done;

    @InjectView
    private Button btn_reg_status_done;

    @InjectView
    private TextView reg_status_info_edit;

    @InjectView
    private TextView reg_status_user_address;

    @InjectView
    private TextView reg_status_user_votingstation_address;

    @InjectView
    private TextView reg_status_user_id;

    @InjectView
    private TextView reg_status_user_email;

    @InjectView
    private TextView reg_status_address;

    @InjectView
    private ImageView reg_status_map_image;

    /**
     * May be absent from the layout, so loadStaticFooterBanner checks it for null.
     */
    @InjectView
    BottomBannerAd bottomAd;



    /**
     * Hidden in wizard modal mode, leaving the status and the done link.
     */
    @InjectView
    RelativeLayout info_container;


    private String imgUrl;
    public int icon;
    public String title;
    private String body;
    private String footer;
    private RegistrationActivity.UserDetails userDetails;
    private View.OnClickListener clickListener;
    private boolean isWizardModal;

    public RegistrationStatusView(Context context) {
        super(context);
        init();
    }

    public RegistrationStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegistrationStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * userDetails from the builder must be non-null, because its email and ID are bound without a
     * check. init runs first so the injected views exist before any listener or visibility is set
     * on them.
     */
    public RegistrationStatusView(Context ctx, RegistrationStatusViewBuilder builder){
        super(ctx);
        init();
        icon = builder.icon;
        title = builder.title;
        body = builder.body;
        imgUrl = builder.imgUrl;
        clickListener = builder.clickListener;
        footer = builder.footer;
        userDetails = builder.userDetails;
        isWizardModal = builder.isWizardModal;


        ViewBinder.bind(this).text(R.id.reg_status_main_label, title);
        ViewBinder.bind(this).image(R.id.reg_status_icon, icon);
        ViewBinder.bind(this).html(R.id.reg_status_detail, body);
        ViewBinder.bind(this).text(R.id.reg_status_user_email, userDetails.email);
        ViewBinder.bind(this).text(R.id.reg_status_user_id, userDetails.ID);
        // When the address is null or its formatted text is empty, the address line keeps whatever
        // the layout has.
        if (!(userDetails.address == null || userDetails.address.getFormattedAddress().equals(""))) {
            ViewBinder.bind(this).text(R.id.reg_status_user_address, StringUtils.toTitleCase(userDetails.address.getFormattedAddress()));
        }

        if(userDetails.votingStation!=null){
            // The station name "TOWN HALL" is lowercased to "town hall" before
            // StringUtils.toTitleCase, then joined to the full location text with " , ".
            String address = String.format("%s , %s", StringUtils.toTitleCase(userDetails.votingStation.getName().toLowerCase()), RegistrationChecker.getFullLocationString(userDetails.votingStation.getLocation()));
            ViewBinder.bind(this).text(R.id.reg_status_user_votingstation_address, address);
        }
        reg_status_info_edit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(),RegistrationActivity.class);
                i.putExtra(RegistrationActivity.EXTRA_SKIP_INTRO,true);
                getContext().startActivity(i);
            }
        });

        if(userDetails!=null && userDetails.votingStation!=null) {

            // Same station text again, with a "Voting Station: " prefix, for the address label.
            // The map image loads only when the location has a latitude.
            String address = String.format("Voting Station: %s , %s", StringUtils.toTitleCase(userDetails.votingStation.getName().toLowerCase()), RegistrationChecker.getFullLocationString(userDetails.votingStation.getLocation()));
            ViewBinder.bind(this).text(R.id.reg_status_address, address);

            if(userDetails.votingStation.getLocation().getLatitude()!=null) {

                // Picasso fetches the static map for these coordinates into the image view
                // asynchronously.
                ElectionsApp.picasso.load(RegistrationChecker.getStaticMapUrl(userDetails.votingStation.getLocation().getLatitude().toString(), userDetails.votingStation.getLocation().getLongitude().toString())).into(reg_status_map_image);

            }
        }

        reg_status_done.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(),MainActivity.class));
            }

        } );

        // The flag defaults to false, so the info container and done link keep their layout
        // visibility unless the builder asked for the modal form.
        if(isWizardModal){
            info_container.setVisibility(GONE);
            reg_status_done.setVisibility(VISIBLE);
        }

        reg_status_map_image.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                // Checked again at tap time. Without a station or a latitude the tap does nothing.
                if(userDetails.votingStation!=null && userDetails.votingStation.getLocation().getLatitude()!=null) {
                    // The geo URI's 0,0 centre gives way to the query, which carries the
                    // coordinates and, in parentheses, the station name as the pin label.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + userDetails.votingStation.getLocation().getLatitude().toString() + "," + userDetails.votingStation.getLocation().getLongitude().toString() +"(" + userDetails.votingStation.getName()+")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // setPackage limits the intent to the Google Maps app rather than any map
                    // handler.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    getContext().startActivity(mapIntent);
                }
            }

        } );

    }

    private void init() {
        // Inflated without a parent, then added as this FrameLayout's child.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.registration_status, null));
        // Comes after the inflate so the injected fields can refer to the inflated views.
        InjectionUtils.injectView(this);
        loadStaticFooterBanner();
    }



    private void loadStaticFooterBanner(){
        if (bottomAd != null) {
            String adZone = ElectionsApp.config().getAdConfig().getdetailsAdZone();
            bottomAd.loadAd(adZone);
        }

    }


    /**
     * Values default to zero, null or false. build needs a context, from the constructor or
     * setContext, and through the view constructor it also needs non-null user details.
     */
    public static class RegistrationStatusViewBuilder{
        private String imgUrl;
        public int icon;
        public String title;
        private String body;
        private String footer;
        private boolean isWizardModal = false;
        private Context ctx;
        private View.OnClickListener clickListener;
        private RegistrationActivity.UserDetails userDetails;

        public RegistrationStatusViewBuilder(Context ctx){
            this.ctx = ctx;
        }


        public RegistrationStatusViewBuilder setUserDetails(RegistrationActivity.UserDetails details){
            this.userDetails = details;
            return this;
        }

        public RegistrationStatusViewBuilder setIcon(int icon){
            this.icon = icon;
            return this;
        }

        public RegistrationStatusViewBuilder setIsWizardModal(boolean value){
            this.isWizardModal = value;
            return this;
        }

        public RegistrationStatusViewBuilder setTitle(String title){
            this.title = title;
            return this;
        }

        public RegistrationStatusViewBuilder setBody(String value){
            this.body = value;
            return this;
        }

        public RegistrationStatusViewBuilder setFooter(String value){
            this.footer = value;
            return this;
        }

        public RegistrationStatusViewBuilder setActionClicklistener(View.OnClickListener actionClicklistener){

            this.clickListener = actionClicklistener;
            return this;
        }

        public RegistrationStatusViewBuilder setContext(Context context){
            this.ctx = context;
            return this;
        }

        public RegistrationStatusViewBuilder setImgUrl(String value){
            this.imgUrl = value;
            return this;
        }

        public RegistrationStatusView build(){
            // Each call creates a new view from the builder's current values.
            return new RegistrationStatusView(ctx,this);
        }

    }
}
