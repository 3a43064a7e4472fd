/*
 * Keeps the signed-in user's profile in a static field, mirrored to app preferences as serialized
 * JSON so it survives restarts, and wraps the remote calls of the elections UGC service. Each
 * setter updates the cached profile and saves it through setUser first, then sends the matching
 * update request. onLogin looks the Facebook user up, creates an account when none exists, and
 * asks the caller for a province only when Facebook gives no location. Logging in and out both
 * finish by triggering an app event, after the cached user has been set or cleared, so listeners
 * read the new state.
 */
package za.co.minotia.ugc;

import app.Callback;
import app.StringUtils;

import com.miritix.ElectionsUgcParam;
import com.miritix.ElectionsUgcService;
import com.miritix.FullProfile;
import com.miritix.LocationUpdate;
import com.miritix.Mood;
import com.miritix.MoodUpdate;
import com.miritix.PagedList;
import com.miritix.Photo;
import com.miritix.Profile;
import com.miritix.QueueTimeUpdate;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.rest.CallbackAdapter;
import com.miritix.rest.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;

import za.co.minotia.ElectionsApp;
import za.co.minotia.R;

public class Ugc {

    public static final String EVENT_LOGIN = "ugc.login";
    public static final String EVENT_LOGOUT = "ugc.logout";

    /**
     * Cached profile. It is null until setUser is called or getUser restores it from preferences,
     * and null again after logout.
     */
    private static FullProfile user;
    private static final String PREF_USER = "UGC.USER";
    /**
     * Holds the small URL of the first photo on page 1 of a user's photo list, and
     * getLatestImageUrl reads it.
     */
    private static final String PREF_LATEST_IMAGE = "ugc.lastimage";
    private static final boolean DEBUG = false;

    /**
     * The cache and the stored copy are always written together, so a restart restores the same
     * profile; logout passes null through here.
     */
    public static void setUser(FullProfile ugcUser) {
        user = ugcUser;
        App.prefs().set(PREF_USER, App.serialize(ugcUser));
    }

    public static FullProfile getUser() {
        // Preferences are read only while the cache is empty, so later calls return the field
        // without deserializing again.
        if (user == null && App.prefs().has(PREF_USER)) {
            String json = App.prefs().get(PREF_USER, null);
            user = App.deserialize(json, FullProfile.class);
        }
        return user;
    }

    /** time in queue in hours and minutes */
    public static String getTimeInQueue() {
        int hour = getTimeInQueueH();
        int min = getTimeInQueueM();
        // Example: a stored queue time of 135 gives hour 2 and min 15, shown as "2 hrs 15 mins" in
        // ugcText; 0 minutes, or no user, uses the lighter ugcLightText colour.
        return String.format("<font color=\"%s\">%s hrs %s mins<font>", hour == 0 && min == 0 ? ColorUtils.hexStringForRes(R.color.ugcLightText) : ColorUtils.hexStringForRes(R.color.ugcText), hour, min);
    }

    public static boolean hasPhotos() {
        FullProfile u = getUser();
        // A missing user counts as having no photos.
        if (u != null && u.getTotalPhotos() > 0) {
            return true;
        }
        return false;
    }

    public static void setTimeInQueue(int hour, int min, Callback<Boolean> cb) {

        // Example: 1 hour and 30 minutes gives 90, the value stored locally and sent to the
        // server.
        int totalMin = (hour * 60) + min;

        FullProfile u = getUser();
        // The local copy changes before the request is sent, so readers see the new value even if
        // the server call fails. With no user, only the request goes out, and it carries an empty
        // user id.
        if (u != null) {
            u.setQueueTime(totalMin);
            setUser(u);
        }

        QueueTimeUpdate update = new QueueTimeUpdate();
        update.setUserId(getUserId());
        update.setMinutes(totalMin);

        ugc().UpdateQueueTime(update, new Request(cb));

    }

    public static int getTimeInQueueH() {
        FullProfile u = getUser();
        // Queue time is held as total minutes, and a null value reads as 0 here and in
        // getTimeInQueueM.
        return u != null && u.getQueueTime() != null ? u.getQueueTime() / 60 : 0;
    }

    public static int getTimeInQueueM() {
        FullProfile u = getUser();
        return u != null && u.getQueueTime() != null ? u.getQueueTime() % 60 : 0;
    }

    public static boolean isHappy() {

        FullProfile u = getUser();
        // No user counts as happy. With a user, only Mood.Happy is happy, so a null mood reads as
        // sad.
        return u == null || u.getMood() != null && Mood.Happy.equals(u.getMood());

    }

    public static void setMood(boolean happy, String text, Callback<Boolean> cb) {

        FullProfile u = getUser();
        if (u != null) {
            u.setMoodMessage(text);
            u.setMood(happy ? Mood.Happy : Mood.Sad);
            setUser(u);
        }

        MoodUpdate mood = new MoodUpdate();
        mood.setMessage(text);
        // The server takes mood as a number, 1 for happy and 0 for sad.
        mood.setMood(happy ? 1 : 0);
        mood.setUserId(getUserId());

        ugc().UpdateMood(mood, new Request(cb));
    }

    public static String getUserId() {
        // Returns an empty string rather than null when there is no user, so callers can put the
        // result straight into request objects.
        return getUser() != null ? getUser().getUserId() : "";
    }

    public static String getFeelText() {
        FullProfile u = getUser();
        return u != null ? u.getMoodMessage() : "";
    }

    public static void setLocation(String location, Callback<Boolean> cb) {

        FullProfile u = getUser();
        if (u != null) {
            u.setProvinceId(location);
            setUser(u);
        } else {
            // No account yet (the sign-up's province): the choice goes out with the new user.
            cb.onResult(true);
            return;
        }

        LocationUpdate locationUpdate = new LocationUpdate();
        locationUpdate.setProvinceId(location);
        locationUpdate.setUserId(getUserId());

        ugc().UpdateLocation(locationUpdate, new Request(cb));
    }

    public static String getLocation() {
        FullProfile u = getUser();
        return u != null ? u.getProvinceId() : "";
    }

    /**
     * The service proxy is looked up from Cms by its endpoint name on every call, and every remote
     * call in this class goes through it.
     */
    public static ElectionsUgcService ugc() {
        return Cms.instance().svc("ElectionsUgc.svc", ElectionsUgcService.class);
    }

    /**
     * onLogin calls requestProvince only while creating a new account that has no Facebook
     * location. The string passed back becomes the account's province id.
     */
    public interface LoginCallback extends Callback<Profile> {
        public void requestProvince(Callback<String> cb);
    }

    public static void onLogin(Session session, final GraphUser user, final LoginCallback cb) {

        // The same args object is used for the lookup and, after more fields are filled in, for
        // account creation.
        final Profile args = new Profile();
        args.setFbProfileName(user.getUsername());
        args.setFbUserId(user.getId());
        args.setQueueTime(0);

        final Request request = new Request(
                new Callback<FullProfile>() {

                    @Override
                    public void onResult(FullProfile profile) {

                        // An empty user id in the lookup result means this Facebook id has no
                        // account yet.
                        if (StringUtils.isEmpty(profile.getUserId())) {
                            // user doesn't exist, create it
                            args.setDisplayName(user.getName());
                            if (user.getLocation() != null) {
                                // String concatenation turns whatever getProperty returns into
                                // text for the location name.
                                args.setFbLocationName("" + user.getLocation().getProperty("name"));
                            }

                            // Built before the branch so both creation paths share one success
                            // handler: save the profile, trigger EVENT_LOGIN, then return it to
                            // the caller.
                            final Request<FullProfile> createRequest = new Request<FullProfile>(
                                    new Callback<FullProfile>() {

                                        @Override
                                        public void onResult(FullProfile result) {
                                            setUser(result);
                                            App.events().trigger(EVENT_LOGIN, result);
                                            cb.onResult(result);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            cb.onError(error);
                                        }
                                    });

                            // The province is needed only when Facebook gave no location name.
                            // CreateUser then waits until the caller supplies one, and an error
                            // from that prompt means no account is created.
                            if (StringUtils.isEmpty(args.getFbLocationName())) {

                                cb.requestProvince(
                                        new Callback<String>() {
                                            @Override
                                            public void onResult(String province) {
                                                args.setProvinceId(province);
                                                ugc().CreateUser(args, createRequest);
                                            }

                                            @Override
                                            public void onError(Throwable error) {
                                                cb.onError(error);
                                            }
                                        });

                            } else {
                                ugc().CreateUser(args, createRequest);
                            }
                        } else {
                            // setUser runs before the event and the callback so that any getUser
                            // call made from them sees the new profile.
                            setUser(profile);
                            App.events().trigger(EVENT_LOGIN, profile);
                            cb.onResult(profile);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        cb.onError(error);
                    }
                });

        // The lookup is the first request; all further steps run inside its callbacks.
        ugc().GetUser(args, request);

    }

    public static void getLatestPhotos(Callback<ArrayList<Photo>> cb) {
        getLatestPhotos(1, cb);
    }

    public static void getLatestPhotos(int page, Callback<ArrayList<Photo>> cb) {
        // Fetches one page of 50 photos.
        ugc().GetLatestPhotos("50", "" + page, new Request(
                new CallbackAdapter<PagedList<Photo>, ArrayList<Photo>>(cb) {
                    @Override
                    protected ArrayList<Photo> cast(PagedList<Photo> result) {
                        // Only the items reach the caller, and the paging data is dropped.
                        return result.getItems();
                    }
                }));

    }

    public static void getUserPhotos(String userId, Callback<ArrayList<Photo>> cb) {
        getUserPhotos(userId, 1, cb);
    }

    public static void getUserPhotos(String userId, int page, Callback<ArrayList<Photo>> cb) {

        final ElectionsUgcParam params = new ElectionsUgcParam();
        // Hidden photos are included. One page of up to 100 photos is fetched.
        params.setIncludeHidden(true);
        params.setMood(0);
        params.setPageNumber(page);
        params.setPageSize(100);
        params.setUserId(userId);

        ugc().GetUserPhotos(params, new Request(
                new CallbackAdapter<PagedList<Photo>, ArrayList<Photo>>(cb) {
                    @Override
                    protected ArrayList<Photo> cast(PagedList<Photo> result) {

                        // Only page 1 updates the stored latest image, so loading later pages
                        // never overwrites it. The first item's small URL is the one kept.
                        if (params.getPageNumber() == 1 &&
                                result.getItems() != null && result.getItems().size() > 0) {
                            App.log().debug(Ugc.class, "setLatestImageUrl: %s", result.getItems().get(0).getSmallUrl());
                            App.prefs().set(PREF_LATEST_IMAGE, result.getItems().get(0).getSmallUrl());
                        }

                        return result.getItems();
                    }
                }));

    }


    public static String getLocationName() {
        FullProfile u = getUser();
        // Maps the stored province id to a display name through the app config.
        return u != null ? ElectionsApp.config().getProvinceName(u.getProvinceId()) : "";
    }

    public static boolean isLoggedIn() {
        // A stored profile with an empty user id does not count as logged in.
        return getUser() != null && StringUtils.isNotEmpty(getUser().getUserId());
    }

    /**
     * Re-fetches the profile from the server using the stored identifiers. When not logged in, it
     * fails at once through onError and sends no request.
     */
    public static void getUser(Callback<FullProfile> callback) {
        if (!isLoggedIn()) {
            callback.onError(new Exception("User is not logged in"));
            return;
        }

        FullProfile user = getUser();
        Profile args = new Profile();
        args.setFbUserId(user.getFbUserId());
        args.setFbProfileName(user.getFbProfileName());
        args.setUserId(user.getUserId());
        args.setQueueTime(0);

        Ugc.ugc().GetUser(args, new Request(callback));
    }

    /**
     * Replaces the cached and stored profile with the server's copy. The callback may be null.
     */
    public static void updateUser(final Callback<FullProfile> callback) {
        getUser(new Callback<FullProfile>() {
            @Override
            public void onResult(FullProfile result) {
                setUser(result);
                if (callback != null) callback.onResult(result);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) callback.onError(error);
            }
        });
    }

    public static String getLatestImageUrl() {

        String url;
        if (isLoggedIn()) {
            // Falls back to the profile's avatar URL when no latest image has been stored.
            url = App.prefs().get(PREF_LATEST_IMAGE, getUser().getAvatarUrl());
        } else {
            // Not logged in: returns a drawable URI for the bundled blank profile picture.
            url = "drawable://com_facebook_profile_picture_blank_square";
        }

        App.log().debug(Ugc.class, "getLatestImageUrl: %s", url);

        return url;
    }

    public static void logout() {
        setUser(null);
        // Cleared along with the user so a later login does not show the previous user's image.
        App.prefs().set(PREF_LATEST_IMAGE, null);
        try {
            Session session = Session.getActiveSession();
            if (session != null) {
                // Errors from closing the session are ignored here so that setActiveSession(null)
                // still runs.
                try {
                    if (!session.isClosed()) {
                        session.closeAndClearTokenInformation();
                    }
                } catch (Exception e) { }
            } else {
                App.log().debug(Ugc.class, "no fb session to logout of...");
            }

            Session.setActiveSession(null);
        } catch (Exception e) {
            App.log().error(Ugc.class, e);
        }
        // Fires after the Facebook cleanup even if it threw, because the outer catch only logs the
        // error.
        App.events().trigger(EVENT_LOGOUT, null);
    }


}
