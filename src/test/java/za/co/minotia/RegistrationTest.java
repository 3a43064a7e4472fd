package za.co.minotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.app.App;
import com.miritix.cache.SqlCache;
import com.miritix.ui.WebBrowser;
import com.miritix.v1.ExtendedAddressSearchResult;
import com.miritix.v1.Location;
import com.miritix.v1.VoterRegInfo;
import com.miritix.v1.VotingStation;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import za.co.minotia.stub.StubBackend;

/** Am I registered, the set-up wizard, the status screen and checker, and the four status rules. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * One ID the backend answers as registered, with a station, and one it does not know.
     */
    static final String REGISTERED = "8502194750086", UNKNOWN = "8001015009087";

    @BeforeClass
    public static void backend() {
        // Runs before any test here, because the app's calls and the http helper both need the
        // backend listening.
        StubBackend.start();
    }

    // ---- helpers shared with StationsPartiesPollsTest

    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        // Gives up after 20 s. Each round sleeps 10 ms so background threads can answer, then
        // advances the main looper 50 ms so posted and delayed work runs. A condition that is
        // already true returns at once, and an exception from c propagates.
        long end = System.currentTimeMillis() + 20000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The app started at its home screen, once the home screen has loaded (its late answers need it attached). */
    static MainActivity main() throws Exception {
        // Waits until the current screen is an AsyncFeedbackFragment that has left Loading, so
        // answers arriving later find the home screen attached.
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("home", () -> a.getNavigationController().currentView() instanceof com.miritix.ui.AsyncFeedbackFragment
                && ((com.miritix.ui.AsyncFeedbackFragment) a.getNavigationController().currentView()).getAsyncFeedback().getState() != com.miritix.ui.AsyncFeedbackView.FeedbackState.Loading);
        return a;
    }

    static Fragment go(final MainActivity a, String route, android.os.Bundle args) throws Exception {
        a.getNavigationController().navigateTo(route, args);
        // Idling the main looper runs the pending fragment transaction, so currentView is the new
        // screen and not the old one.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getNavigationController().currentView();
    }

    static <T extends View> T find(View root, Class<T> cls) {
        // Unlike PushTest's search, only shown views match, so hidden views and views under hidden
        // parents are skipped.
        if (cls.isInstance(root) && root.isShown())
            return cls.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), cls);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** The status label in the pager that starts with prefix. */
    static TextView label(View root, String prefix) {
        // Matches on the status label id and a text prefix, since a pager can hold several such
        // labels; a view with that id is assumed to be a TextView.
        if (root.getId() == R.id.reg_status_main_label && ((TextView) root).getText().toString().startsWith(prefix))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = label(((ViewGroup) root).getChildAt(i), prefix);
                if (t != null)
                    return t;
            }
        return null;
    }

    static String text(View root, int id) {
        // Throws NullPointerException if root has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String http(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:18080/" + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // "\\A" as delimiter makes the whole body one token; an empty body has no token, so ""
            // is returned. Both streams are closed by try-with-resources.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    static Fragment dialog(Fragment f) {
        // Error and result dialogs are child fragments tagged "dialog"; null means none is
        // showing.
        return f.getChildFragmentManager().findFragmentByTag("dialog");
    }

    // ---- job 1 and its error paths

    AmIRegistered openAmIRegistered(MainActivity a) throws Exception {
        final AmIRegistered f = (AmIRegistered) go(a, "am_i_registered", null);
        // The submit button is enabled only once the captcha has loaded, so tests wait for it
        // before typing.
        waitFor("captcha", () -> f.submit.isEnabled());
        return f;
    }

    /** The code the captcha image shows, as the stand-in backend tells a test. */
    static String code(AmIRegistered f) throws Exception {
        // The backend returns the code for this form's userId as a JSON string, so the quotes are
        // stripped.
        return http("__stub/captcha?userId=" + f.userId).replace("\"", "");
    }

    void submit(AmIRegistered f, String id, String code) {
        f.idNumber.setText(id);
        f.captchaCode.setText(code);
        f.submit.performClick();
    }

    @Test
    public void amIRegisteredAnswersRegisteredNotRegisteredAndOffersTheWebsiteAfterTwoFailures() throws Exception {
        final MainActivity a = main();
        AmIRegistered f = openAmIRegistered(a);
        submit(f, REGISTERED, code(f));
        waitFor("success", () -> a.getNavigationController().currentView() instanceof AmIRegistered.SuccessResponse);
        View v = a.getNavigationController().currentView().getView();
        assertEquals(REGISTERED, text(v, R.id.idNumber));
        assertTrue(text(v, R.id.station).startsWith("Summerstrand Primary School\n"));
        // A successful check saves the ID in prefs, and the next form opened is expected to start
        // pre-filled with it.
        assertEquals(REGISTERED, App.prefs().get("amiregistered.idno", ""));

        final AmIRegistered g = openAmIRegistered(a);
        assertEquals(REGISTERED, g.idNumber.getText().toString());
        submit(g, UNKNOWN, code(g));
        // An unknown ID gives a dialog that names the ID; closing it leads to the where-to-vote
        // screen.
        waitFor("not registered", () -> dialog(g) != null);
        View d = dialog(g).getView();
        assertTrue(text(d, R.id.title).contains(UNKNOWN));
        d.findViewById(R.id.close).performClick();
        waitFor("where to vote", () -> a.getNavigationController().currentView() instanceof VotingStationProvince);

        AmIRegistered h = openAmIRegistered(a);
        // Calls the error path directly to imitate a failed request. The first failure offers a
        // retry, and a second on the same form offers the website instead, so the count is kept on
        // the fragment across dialogs.
        h.onError(new Exception("offline"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TRY AGAIN", text(dialog(h).getView(), R.id.close));
        ((AmIRegistered.ErrorResponseDialog) dialog(h)).dismiss();
        h.onError(new Exception("offline"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VISIT IEC WEBSITE", text(dialog(h).getView(), R.id.close));
        // The website button opens the in-app browser and dismisses the dialog.
        dialog(h).getView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getNavigationController().currentView() instanceof WebBrowser);
        assertNull(dialog(h));
    }

    @Test
    public void anEmptyIdIsCaughtAndAWrongCodeShowsTheServersMessage() throws Exception {
        MainActivity a = main();
        // left at once: the captcha's late answer finds no screen and is let go
        a.getNavigationController().navigateTo("am_i_registered", null);
        // Leaving at once means the captcha request finishes with no screen to show it in; the
        // idle loop below lets that answer arrive and be dropped before the form is opened again.
        a.getNavigationController().navigateBack();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final AmIRegistered f = openAmIRegistered(a);
        // Both fields empty: the errors are set on the fields themselves, and no dialog appears.
        submit(f, "", "");
        assertEquals("Id is required", f.idNumber.getError().toString());
        assertEquals("Code is Required", f.captchaCode.getError().toString());
        assertNull(dialog(f));

        // With an ID and a wrong code, the server's own message is shown as the dialog title.
        submit(f, REGISTERED, "wrong");
        waitFor("server message", () -> dialog(f) != null);
        assertTrue(text(dialog(f).getView(), R.id.title).startsWith("The code you entered does not match"));
    }

    // ---- job 2: the set-up wizard

    @Test
    public void theWizardSavesAndPostsTheDetailsAndEndsOnItsStatus() throws Exception {
        final RegistrationActivity a = Robolectric.buildActivity(RegistrationActivity.class,
                new Intent().putExtra(RegistrationActivity.EXTRA_SKIP_INTRO, true)).setup().get();
        final CustomPager pager = (CustomPager) a.findViewById(R.id.pager);

        RegistrationIDView id = find(pager, RegistrationIDView.class);
        ((EditText) id.findViewById(R.id.reg_text_input)).setText(REGISTERED);
        id.findViewById(R.id.btn_reg_action).performClick();
        // A valid ID moves the pager to item 1, the address search.
        waitFor("address step", () -> pager.getCurrentItem() == 1 && find(pager, RegistrationAddressStepView.class) != null);

        final RegistrationAddressStepView addr = find(pager, RegistrationAddressStepView.class);
        // a search that matches nothing gives the button back
        ((EditText) addr.findViewById(R.id.reg_text_input)).setText("Xyzzy Qwerty");
        // A search with no matches shows a "No results" header and leaves the action button
        // visible for another try.
        addr.findViewById(R.id.btn_reg_action).performClick();
        waitFor("no matches", () -> text(addr, R.id.reg_address_result_header).startsWith("No results"));
        assertEquals(View.VISIBLE, addr.findViewById(R.id.btn_reg_action).getVisibility());
        ((EditText) addr.findViewById(R.id.reg_text_input)).setText("96 Victoria Street Summerstrand");
        addr.findViewById(R.id.btn_reg_action).performClick();
        final ListView results = (ListView) addr.findViewById(R.id.listview);
        waitFor("matches", () -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // Choosing the first match moves the pager to item 2, the email step.
        results.performItemClick(null, 0, 0);
        waitFor("email step", () -> pager.getCurrentItem() == 2 && find(pager, RegistrationEmailView.class) != null);

        RegistrationEmailView mail = find(pager, RegistrationEmailView.class);
        ((EditText) mail.findViewById(R.id.reg_text_input)).setText("voter@example.com");
        mail.findViewById(R.id.btn_reg_action).performClick();
        // Submitting the email finishes the wizard and starts WizardStatusActivity.
        waitFor("status screen", () -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WizardStatusActivity.class.getName(), next.getComponent().getClassName());
        // The backend keys the posted details by the device's ANDROID_ID and must now hold the
        // email.
        assertTrue(http("v1/elections/user/info/" + Settings.Secure.getString(App.instance().getContentResolver(), Settings.Secure.ANDROID_ID)).contains("voter@example.com"));
        assertTrue(RegistrationActivity.hasRunSetup());

        // The status screen, built from the wizard's own intent, must show the
        // registered-correctly state.
        Activity s = Robolectric.buildActivity(WizardStatusActivity.class, next).setup().get();
        assertEquals("Registered Correctly", text(s.getWindow().getDecorView(), R.id.reg_status_main_label));
    }

    // ---- job 3 and the four states

    static VotingStation station(String id, String name) {
        // Every station gets the same coordinates and street; only id and name differ between
        // calls, which is enough for the status rules.
        Location l = new Location();
        l.setLatitude(-33.9);
        l.setLongitude(25.6);
        l.setStreet("96 VICTORIA STREET");
        VotingStation s = new VotingStation();
        s.setId(id);
        s.setName(name);
        s.setLocation(l);
        return s;
    }

    /** Saves details as the wizard does: ID, an address, the voter status (null: none) and the address's station. */
    static void save(String id, Boolean registered, String registeredAt, String addressStation) {
        RegistrationActivity.UserDetails d = new RegistrationActivity.UserDetails();
        d.ID = id;
        d.address = new ExtendedAddressSearchResult();
        d.address.setFormattedAddress("96 victoria street, summerstrand");
        // With registered null no voter status is stored, and with registeredAt null the status
        // has no station.
        if (registered != null) {
            d.voterStatus = new VoterRegInfo();
            d.voterStatus.setIsRegistered(registered);
            d.voterStatus.setVotingStation(registeredAt == null ? null : station(registeredAt, "REGISTERED HALL"));
        }
        d.votingStation = addressStation == null ? null : station(addressStation, "ADDRESS SCHOOL");
        // Overwrites whatever was saved before, so each save in a test replaces the previous
        // details.
        SqlCache.put(RegistrationActivity.CACHE_USER_DETAILS, App.serialize(d), Integer.MAX_VALUE);
    }

    static String wizardStatus() {
        View v = Robolectric.buildActivity(WizardStatusActivity.class).setup().get().getWindow().getDecorView();
        // The re-setup button shows only when details are lacking; its text is then returned with
        // a "not enough: " prefix, otherwise the main status label is returned.
        return v.findViewById(R.id.btn_reg_resetup) != null ? "not enough: " + text(v, R.id.btn_reg_resetup) : text(v, R.id.reg_status_main_label);
    }

    @Test
    public void theStatusScreensChooseOneOfFourStates() {
        // nothing saved yet
        assertEquals("not enough: ENTER MY INFO", wizardStatus());
        // An empty ID counts as missing, even though both stations match.
        save("", true, "1", "1");
        assertEquals("not enough: ENTER MY INFO", wizardStatus());
        // With no station for the address, the details are still not enough.
        save(REGISTERED, true, "1", null);
        assertEquals("not enough: ENTER MY INFO", wizardStatus());
        // A voter status of false and no voter status at all both read as Not Registered.
        save(REGISTERED, false, null, "1");
        assertEquals("Not Registered", wizardStatus());
        save(REGISTERED, null, null, "1");
        assertEquals("Not Registered", wizardStatus());
        // Registered at station "2" while the address gives station "1": the ids differ, so the
        // voter is Registered Incorrectly; equal ids give Registered Correctly.
        save(REGISTERED, true, "2", "1");
        assertEquals("Registered Incorrectly", wizardStatus());
        save(REGISTERED, true, "1", "1");
        assertEquals("Registered Correctly", wizardStatus());
    }

    @Test
    public void theStatusScreenAndTheCheckerShowTheStatusWithTheStation() throws Exception {
        // Saved before the app starts, so the status screen reads these details.
        save(REGISTERED, true, "2", "1");
        MainActivity a = main();
        View v = go(a, "registrationStatusScreen", null).getView();
        assertEquals("Registered Incorrectly", text(v, R.id.reg_status_main_label));
        // The station names are saved in upper case and shown in title case; the voting station
        // line joins name and street with " , ".
        assertTrue(text(v, R.id.reg_status_detail).contains("Registered Hall"));
        assertEquals("Address School , 96 Victoria Street", text(v, R.id.reg_status_user_votingstation_address));

        RegistrationChecker c = (RegistrationChecker) go(a, "registrationchecker", null);
        final CustomPager pager = c.pager;
        RegistrationIDView id = find(pager, RegistrationIDView.class);
        ((EditText) id.findViewById(R.id.reg_text_input)).setText(UNKNOWN);
        id.findViewById(R.id.btn_reg_action).performClick();
        // The checker's first page takes an ID; its result label starts with "ID: ".
        waitFor("id result", () -> label(pager, "ID: ") != null);
        View result = (View) label(pager, "ID: ").getParent();
        assertEquals("ID: " + UNKNOWN + "\n Not Registered", text(result, R.id.reg_status_main_label));
        // Check another leads on to an address search, and the status page shows the station the
        // backend gives for the chosen address.
        result.findViewById(R.id.reg_status_check_another).performClick();
        waitFor("address page", () -> find(pager, RegistrationAddressStepView.class) != null);
        RegistrationAddressStepView addr = find(pager, RegistrationAddressStepView.class);
        ((EditText) addr.findViewById(R.id.reg_text_input)).setText("108 Long Street Walmer");
        addr.findViewById(R.id.btn_reg_action).performClick();
        final ListView results = (ListView) addr.findViewById(R.id.listview);
        waitFor("matches", () -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        waitFor("status page", () -> label(pager, "Not Registered") != null);
        assertEquals("Walmer Community Hall , 108 Long Street, Walmer, Port Elizabeth", text((View) label(pager, "Not Registered").getParent(), R.id.reg_status_address));
    }
}
