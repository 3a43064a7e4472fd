/*
 * Runs a paged voter registration check. The first page takes a 13-character ID number and looks
 * up its registration through the elections service, then appends a result page. From that page
 * the user can enter an address, whose coordinates are used to look up a voting station, and a
 * final page compares that station with the one the ID is registered at. Each result page is
 * appended to one ViewPageAdapter and the pager then advances one item. A single UserDetails
 * instance is shared by the step views and callbacks and collects ID, status, address and station
 * as the flow proceeds; failed lookups open a retry dialog that repeats the call with the stored
 * values.
 */
package za.co.minotia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.BaseRoute;
import com.miritix.v1.ExtendedAddressSearchResult;
import com.miritix.v1.Location;
import com.miritix.v1.VoterRegInfo;
import com.miritix.v1.VotingStation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The pager is used without a null check, so the layout must supply it; the banner is optional and
 * is checked before use.
 */
@Layout(R.layout.registration_check_pager)
public class RegistrationChecker extends AsyncFeedbackFragment {

    /**
     * Holds the pages in the order they were added. loadIDView replaces it with a fresh adapter,
     * which drops all earlier result pages.
     */
    ViewPageAdapter adapter;

    @InjectView
    CustomPager pager;

    @InjectView
    BottomBannerAd bottomAd;

    /**
     * Shared by reference with the step views and filled in stage by stage: ID after validation,
     * voterStatus after the ID lookup, address after a search result is picked, and votingStation
     * after the coordinate lookup.
     */
    RegistrationActivity.UserDetails userDetails;

    @Override
    public void afterViewCreated(View v) {
        // loadIDView replaces this instance straight away, and the ID step view receives the
        // replacement.
        userDetails = new RegistrationActivity.UserDetails();
        super.afterViewCreated(v);
        // Keeps the feedback overlay off until a lookup switches it to Loading.
        setState(AsyncFeedbackView.FeedbackState.Hidden);
        loadIDView();
        loadStaticFooterBanner();
    }

    private void loadStaticFooterBanner() {
        // Without a banner in the layout, no ad zone is read from the config.
        if (bottomAd != null) {
            String adZone = ElectionsApp.config().getAdConfig().getdetailsAdZone();
            bottomAd.loadAd(adZone);
        }
    }

    /**
     * Starts or restarts the flow with a fresh UserDetails and a fresh adapter holding only the ID
     * page, so earlier pages and entered values are dropped. The final status page's check-another
     * action also comes here.
     */
    private void loadIDView() {
        userDetails = new RegistrationActivity.UserDetails();
        adapter = new ViewPageAdapter();
        adapter.addView(new RegistrationIDView.RegistrationStepViewBuilder()
                .setContext(getContext())
                .setIcon(R.drawable.icon_setup_id)
                .setHint("Enter ID number")
                .setUserDetails(userDetails)
                .setActionText("Check")
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .setTitle("Enter your ID number to check if you are registered to vote")
                .setActionClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The field is found through the clicked view's parent, so the button and
                        // field must share a parent. When the keyboard action fires this, v is the
                        // field itself, which resolves the same way.
                        TextView idInput = ((View) v.getParent()).findViewById(R.id.reg_text_input);

                        // An empty field does nothing. A non-empty value must be exactly 13
                        // characters: for example, 12 digits shows the toast and makes no lookup.
                        if (idInput != null && idInput.getText().length() > 0) {

                            if (idInput.getText().length() != 13) {
                                Toast.makeText(getContext(), "Please enter a valid ID number.[13 characters]", Toast.LENGTH_SHORT).show();
                            } else {
                                // Stored before the lookup so the retry dialog and the result
                                // pages can read it.
                                userDetails.ID = idInput.getText().toString();
                                getVoterStatusForID(userDetails.ID);
                            }

                        }

                    }
                })
                .build());

        pager.setAdapter(adapter);

    }

    @Override
    public boolean showFeedbackAsOverlay() {
        return true;
    }

    /**
     * Appends the address entry page after the ID result page and moves to it. The listener reads
     * the chosen search result from the clicked view's tag and ignores clicks that have no tag.
     */
    private void loadAddressView() {
        adapter.addView(new RegistrationAddressStepView.RegistrationAddressStepViewBuilder()
                .setContext(getContext())
                .setIcon(R.drawable.icon_setup_home)
                .setTitle("Enter your address to find or confirm the voting station where you need to register.")
                .setHint("E.g 110 Strand Street")
                .setActionText("")
                .setUserDetails(userDetails)
                .setActionClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (v.getTag() != null) {
                            userDetails.address = (ExtendedAddressSearchResult) v.getTag();
                            getIECAddress();
                        }

                    }
                })
                .build());

        // The adapter is notified before setCurrentItem so the pager counts the new page when it
        // advances by one.
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    /**
     * Looks up the station for the chosen address's coordinates. A null station leaves any earlier
     * votingStation in place, and the status page is built either way. A network failure, or an
     * exception while starting the call such as a null coordinate, opens the retry dialog instead.
     */
    private void getIECAddress() {

        try {
            ElectionsService.instance().svc2015().GetVotingStationByLatLng(userDetails.address.getLatitude().toString(), userDetails.address.getLongitude().toString(), new Callback<VotingStation>() {
                @Override
                public void success(VotingStation votingStation, Response response) {
                    if (votingStation != null) {
                        userDetails.votingStation = votingStation;
                    }

                    loadStatusScreen();
                }

                @Override
                public void failure(RetrofitError error) {
                    showIECAddressError();
                }
            });
        } catch (Exception e) {
            showIECAddressError();
        }
    }

    /**
     * Looks up registration for the ID while the loading overlay shows. On success the status is
     * stored even when null, and a null status takes the not-registered branch; either way one
     * page is appended and shown.
     */
    private void getVoterStatusForID(String id) {

        try {
            setState(AsyncFeedbackView.FeedbackState.Loading);
            ElectionsService.instance().svc2015().GetVoterRegistrationDetails(id, new Callback<VoterRegInfo>() {
                @Override
                public void success(VoterRegInfo voterStatus, Response response) {

                    setState(AsyncFeedbackView.FeedbackState.Hidden);
                    userDetails.voterStatus = voterStatus;
                    if (voterStatus != null && voterStatus.getIsRegistered()) {
                        adapter.addView(loadIDRegistered());
                        adapter.notifyDataSetChanged();
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    } else {
                        adapter.addView(loadIDNotRegistered());
                        adapter.notifyDataSetChanged();
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    setState(AsyncFeedbackView.FeedbackState.Hidden);
                    showIECIDError();
                }
            });
        } catch (Exception e) {
            // An exception while starting the call goes to the same retry dialog as a network
            // failure.
            showIECIDError();
        }

    }

    private void showIECIDError() {
        // Retry reuses userDetails.ID, so it repeats the lookup for the last validated ID. Cancel
        // only closes the dialog, leaving the current page as it is.
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Dialog))
                .setTitle("Error")
                .setMessage("IEC unavailable. Please retry or cancel.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        getVoterStatusForID(userDetails.ID);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();

                    }
                }).create();
        dialog.show();
    }

    private void showIECAddressError() {
        // Retry calls getIECAddress again with the stored address; Cancel only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Dialog))
                .setTitle("Error")
                .setMessage("IEC unavailable. Please retry or cancel.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        getIECAddress();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();

                    }
                }).create();
        dialog.show();
    }

    /**
     * Builds the page for an ID with no registration or a null status. Its check-another button
     * continues to the address step rather than restarting the flow.
     */
    private View loadIDNotRegistered() {

        View v = LayoutInflater.from(getContext()).inflate(R.layout.registration_status_single_not_reg, null);
        ViewBinder.bind(v)
                .text(R.id.reg_status_main_label, "ID: " + userDetails.ID + "\n" + " Not Registered")
                .onClick(R.id.reg_status_check_another, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAddressView();
                    }
                });

        return v;

    }

    /**
     * Reached only when voterStatus is non-null and registered. It reads the registered station's
     * name and location, so the response must carry both; the map is added only when the latitude
     * is non-null.
     */
    private View loadIDRegistered() {

        View v = LayoutInflater.from(getContext()).inflate(R.layout.registration_status_single_reg, null);
        // The name is lowercased before toTitleCase, so the casing the service sends does not
        // reach the label.
        String address = String.format("%s , %s", StringUtils.toTitleCase(userDetails.voterStatus.getVotingStation().getName().toLowerCase()), getFullLocationString(userDetails.voterStatus.getVotingStation().getLocation()));
        ViewBinder binder = ViewBinder.bind(v)
                .text(R.id.reg_status_main_label, "ID: " + userDetails.ID)
                .text(R.id.reg_status_detail, "You're registered to vote at the correct voting station based on where you live:")
                .text(R.id.reg_status_address, address)
                .onClick(R.id.reg_status_check_another, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAddressView();
                    }
                });

        if (userDetails.voterStatus.getVotingStation().getLocation().getLatitude() != null) {
            binder.image(R.id.reg_status_map_image, getStaticMapUrl(userDetails.voterStatus.getVotingStation().getLocation().getLatitude().toString(), userDetails.voterStatus.getVotingStation().getLocation().getLongitude().toString()));
        }

        return v;

    }

    /**
     * Builds the final page after the address lookup; its check-another action restarts the whole
     * flow through loadIDView. A result is bound only when an ID and an address with a non-empty
     * formatted address are present, otherwise the bare layout is appended.
     */
    private void loadStatusScreen() {

        View v = LayoutInflater.from(getContext()).inflate(R.layout.registration_status_single, null);
        ViewBinder.bind(v)
                .onClick(R.id.reg_status_check_another, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadIDView();
                    }
                });

        if (userDetails != null &&
                userDetails.ID != null &&
                userDetails.address != null &&
                !userDetails.ID.equals("") &&
                !userDetails.address.getFormattedAddress().equals("")) {

            // Not registered or null status recommends the address's station. Registered with a
            // known address station compares the two stations. Registered with no station found
            // for the address binds nothing.
            if (userDetails.voterStatus != null && !userDetails.voterStatus.getIsRegistered()) {
                v = loadNotRegistered(v);
            } else if (userDetails.voterStatus != null && userDetails.voterStatus.getIsRegistered()) {

                if (userDetails.votingStation != null) {
                    // A different station id gives the re-register page; the same id confirms the
                    // registration.
                    if (!userDetails.votingStation.getId().equals(userDetails.voterStatus.getVotingStation().getId())) {
                        v = loadReRegister(v);
                    } else {
                        /* They are registered correctly*/
                        v = loadRegistered(v);
                    }
                }

            } else if (userDetails.voterStatus == null) {
                v = loadNotRegistered(v);
            }
        }

        // Appended whichever branch ran, so each address lookup adds exactly one page.
        adapter.addView(v);
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    /**
     * Builds a static map image URL centred on, and marked at, the given coordinates at zoom 16
     * and size 600x400. lat and lon are inserted exactly as given, without encoding.
     */
    public static String getStaticMapUrl(String lat, String lon) {
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lon + "&zoom=16&size=600x400&markers=size:med|color:0x269569|icon:http://cdn.publisher.example/files/Cms/General/d/761/f42aebf058aa4e32897e29f156b505b6.png|" + lat + "," + lon + "&key=YOUR_GOOGLE_MAPS_API_KEY";
    }

    /**
     * Used when the address station matches the registered one, so votingStation is non-null here.
     */
    private View loadRegistered(View container) {
        String address = String.format("%s , %s", StringUtils.toTitleCase(userDetails.votingStation.getName().toLowerCase()), getFullLocationString(userDetails.votingStation.getLocation()));
        ViewBinder binder = ViewBinder.bind(container)
                .text(R.id.reg_status_main_label, "Registered Correctly")
                .text(R.id.reg_status_detail, "You are registered to vote at the correct voting station based on where you live:")
                .text(R.id.reg_status_address, address)
                .image(R.id.reg_status_icon, R.drawable.icon_feedback_check);

        if (userDetails.votingStation.getLocation().getLatitude() != null) {
            binder.image(R.id.reg_status_map_image, getStaticMapUrl(userDetails.votingStation.getLocation().getLatitude().toString(), userDetails.votingStation.getLocation().getLongitude().toString()));
        }
        return container;
    }

    /**
     * Recommends the station found for the address. When that lookup returned no station, the
     * page says not registered with no station address or map.
     */
    private View loadNotRegistered(View container) {
        String address = userDetails.votingStation == null ? "" : String.format("%s , %s", StringUtils.toTitleCase(userDetails.votingStation.getName().toLowerCase()), getFullLocationString(userDetails.votingStation.getLocation()));
        ViewBinder binder = ViewBinder.bind(container)
                .text(R.id.reg_status_main_label, "Not Registered")
                .text(R.id.reg_status_detail, "As the IEC requires you to vote where you live, we recommend that you vote here:")
                .text(R.id.reg_status_address, address)
                .image(R.id.reg_status_icon, R.drawable.icon_feedback_alert);

        // Only the latitude is checked before both coordinates are converted to strings.
        if (userDetails.votingStation != null && userDetails.votingStation.getLocation().getLatitude() != null) {
            binder.image(R.id.reg_status_map_image, getStaticMapUrl(userDetails.votingStation.getLocation().getLatitude().toString(), userDetails.votingStation.getLocation().getLongitude().toString()));
        }
        return container;
    }

    /**
     * Shows the station the ID is registered at inside the detail text, and the station for the
     * address as the recommendation, with its map when the latitude is known.
     */
    private View loadReRegister(View container) {

        String address = String.format("%s , %s", StringUtils.toTitleCase(userDetails.votingStation.getName().toLowerCase()), getFullLocationString(userDetails.votingStation.getLocation()));
        // html is used so the bold label and line breaks render. The registered station's
        // title-cased name is inserted into the markup as it is.
        ViewBinder binder = ViewBinder.bind(container)
                .text(R.id.reg_status_main_label, "Registered Incorrectly")
                .html(R.id.reg_status_detail, "<b>You're registered at:</b><br/>" + StringUtils.toTitleCase(userDetails.voterStatus.getVotingStation().getName().toLowerCase()) + "<br/><br/>The IEC requires you to vote where you live. Based on your entered address you should register to vote here:")
                .text(R.id.reg_status_address, address)
                .image(R.id.reg_status_icon, R.drawable.icon_feedback_alert);

        if (userDetails.votingStation.getLocation().getLatitude() != null) {
            binder.image(R.id.reg_status_map_image, getStaticMapUrl(userDetails.votingStation.getLocation().getLatitude().toString(), userDetails.votingStation.getLocation().getLongitude().toString()));
        }

        return container;

    }

    /**
     * Joins street, suburb and town in that order, each lowercased then title-cased, skipping
     * nulls but not empty strings; loc itself must be non-null. Separators come only before suburb
     * and town, so a null street gives a leading comma: suburb "x" and town "y" become ", X, Y".
     */
    public static String getFullLocationString(Location loc) {
        String toreturn = "";
        if (loc.getStreet() != null)
            toreturn = toreturn.concat(StringUtils.toTitleCase(loc.getStreet().toLowerCase()));

        if (loc.getSuburb() != null)
            toreturn = toreturn.concat(", ").concat(StringUtils.toTitleCase(loc.getSuburb().toLowerCase()));

        if (loc.getTown() != null)
            toreturn = toreturn.concat(", ").concat(StringUtils.toTitleCase(loc.getTown().toLowerCase()));

        return toreturn;

    }


    /**
     * Route entry that maps the key ROUTE to this fragment class.
     */
    public static class Route extends BaseRoute {

        public static final String ROUTE = "registrationchecker";

        @Override
        public Class<?> getFragmentClass() {
            return RegistrationChecker.class;
        }
    }
}
