/*
 * Drives the main activity under Robolectric through the where-to-vote drill-down (province, city,
 * suburb, then a map of stations), the nearest-station search from a simulated fix, following
 * parties and the sidebar entries that follow from it, the party page's tabs, and the poll list,
 * vote form and results. The tests lean on RegistrationTest's main, go, waitFor, find and text
 * helpers. They also use local helpers that read adapters, sidebar items and child fragments.
 * After each click the main looper is idled so that posted navigation runs before the next
 * currentView() is read.
 */
package za.co.minotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.minotia.RegistrationTest.find;
import static za.co.minotia.RegistrationTest.go;
import static za.co.minotia.RegistrationTest.main;
import static za.co.minotia.RegistrationTest.text;
import static za.co.minotia.RegistrationTest.waitFor;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.Adapter;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.services.VoteItem;
import com.miritix.ui.AsyncFeedbackView.FeedbackState;
import com.miritix.ui.Sidebar;
import com.miritix.ui.articles.ArticleTemplateView;
import com.miritix.ui.articles.ArticleWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.minotia.stub.StubBackend;

/** Where to vote, followed parties and the party page, polls; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StationsPartiesPollsTest {

    /**
     * Started once for the whole class, before any activity is built, so the first screen's
     * requests have a backend to reach.
     */
    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /**
     * A Party item matches by its acronym; any other item matches only when it equals the text
     * itself, as a String row does. The scan runs from 0, so the first match wins. When nothing
     * matches it throws an AssertionError that names the text, so the test never clicks a wrong
     * row.
     */
    static int indexOf(Adapter a, String text) {
        for (int i = 0; i < a.getCount(); i++)
            if (text.equals(a.getItem(i) instanceof Party ? ((Party) a.getItem(i)).getAcronym() : a.getItem(i)))
                return i;
        throw new AssertionError(text + " not listed");
    }

    /**
     * Fails with a ClassCastException if the current screen is not a VotingStationArea. The wait
     * comes first because the rows arrive asynchronously, and indexOf would throw on an empty
     * adapter.
     */
    static void pick(MainActivity a, String text) throws Exception {
        final VotingStationArea f = (VotingStationArea) a.getNavigationController().currentView();
        waitFor("rows", () -> f.list.getAdapter().getCount() > 0);
        // A null view and id 0 are enough to fire the list's item-click listener; the idle that
        // follows lets the navigation it posts run, so the next screen is current.
        f.list.performItemClick(null, indexOf(f.list.getAdapter(), text), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looked up again on each call because the fragment's view, and with it the MapView, can be
     * rebuilt, as the detach and attach step below does.
     */
    static List<Marker> markers(Fragment f) {
        return find(f.getView(), MapView.class).getMap().getMarkers();
    }

    @Test
    public void whereToVoteGoesFromProvinceToCityToSuburbToTheStations() throws Exception {
        final MainActivity a = main();
        final VotingStationProvince p = (VotingStationProvince) go(a, "where_to_vote", null);
        // The province list is filled asynchronously, so its children are awaited before they are
        // searched for "Eastern Cape".
        waitFor("provinces", () -> p.list.getChildCount() > 0);
        for (int i = 0; i < p.list.getChildCount(); i++)
            if (((TextView) p.list.getChildAt(i)).getText().toString().equals("Eastern Cape"))
                p.list.getChildAt(i).performClick();
        // Runs the navigation posted by the click, so that pick reads the city list and not the
        // province screen.
        shadowOf(Looper.getMainLooper()).idle();
        pick(a, "Port Elizabeth");
        pick(a, "Summerstrand");
        // After the city and suburb picks, the current screen is the suburb's station map.
        final Fragment map = a.getNavigationController().currentView();
        waitFor("stations", () -> !markers(map).isEmpty());
        assertEquals("Summerstrand Primary School", markers(map).get(0).getTitle());
        assertTrue(markers(map).get(0).getSnippet().contains("96 Victoria Street"));

        // the screen's view made again (a new map) is filled again
        a.getSupportFragmentManager().beginTransaction().detach(map).commitNow();
        // commitNow runs each transaction at once; detaching and attaching again gives the
        // fragment a new view, and the markers must be found on that new map.
        a.getSupportFragmentManager().beginTransaction().attach(map).commitNow();
        waitFor("stations on the new map", () -> !markers(map).isEmpty());

        go(a, "where_to_vote", null);
        // A suburb with no stations opens the map directly from its builder bundle; its feedback
        // view must settle on Empty rather than stay loading.
        final VotingStationMap none = (VotingStationMap) go(a, "votinstations/map",
                new VotingStationMap.Builder().city("Port Elizabeth").suburb("Nowhere").bundle());
        waitFor("empty state", () -> none.getAsyncFeedback().getState() == FeedbackState.Empty);
    }

    @Test
    public void findNearestUsesTheDevicesLocationAndListsTheNearestStationFirst() throws Exception {
        // Permission, provider and fix are all set before main() starts the activity, so the app
        // finds a usable location when it asks.
        shadowOf(App.instance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) App.instance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.9290);
        here.setLongitude(25.6360);
        here.setAccuracy(10);
        // Stamped with the current time, as a fresh fix would be.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);

        final MainActivity a = main();
        VotingStationProvince p = (VotingStationProvince) go(a, "where_to_vote", null);
        // The nearest-station button skips the drill-down and opens the map with stations ordered
        // from the simulated fix.
        p.nearestVotingStation.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment map = a.getNavigationController().currentView();
        waitFor("nearest stations", () -> !markers(map).isEmpty());
        List<Marker> m = markers(map);
        assertEquals("Walmer Community Hall", m.get(0).getTitle());
        // Checks that the markers are ordered by non-decreasing distance from the fix. last starts
        // at 0 because distances are never negative. For example, distances of 120, 450 and 450 m
        // pass, while 450 followed by 120 fails.
        float last = 0;
        for (Marker k : m) {
            float[] d = new float[1];
            Location.distanceBetween(here.getLatitude(), here.getLongitude(), k.getPosition().latitude, k.getPosition().longitude, d);
            assertTrue(d[0] >= last);
            last = d[0];
        }
    }

    /**
     * Collects the sidebar texts between the follow_start and follow_end items. in is set only
     * after the start item itself is handled, so that item is not added, and the loop breaks on
     * follow_end before adding it. Without a follow_start item the list stays empty. Every item in
     * between must be a SimpleItem, or the cast throws.
     */
    static List<String> followed(MainActivity a) {
        List<String> l = new ArrayList<>();
        boolean in = false;
        for (Sidebar.Item i : a.getSidebar().items()) {
            if ("follow_end".equals(i.getId()))
                break;
            if (in)
                l.add(((Sidebar.SimpleItem) i).getText());
            in |= "follow_start".equals(i.getId());
        }
        return l;
    }

    static void toggle(FollowedParties f, String acronym) {
        // A fresh row is built with getView and a null convertView, so the party's follow control
        // can be clicked whether or not that row is laid out on screen.
        int pos = indexOf(f.list.getAdapter(), acronym);
        f.list.getAdapter().getView(pos, null, f.list).findViewById(R.id.follow).performClick();
        // The idle lets the sidebar rebuild its followed items before followed() reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followingAddsThePartyToTheSidebarInOrderAndUnfollowingRemovesIt() throws Exception {
        MainActivity a = main();
        FollowedParties f = (FollowedParties) go(a, "followed_parties", null);
        // The list shows four parties, as the backend serves them.
        assertEquals(4, f.list.getAdapter().getCount());
        toggle(f, "EFF");
        toggle(f, "ANC");
        toggle(f, "DA");
        // The parties were followed in the order EFF, ANC, DA, yet the sidebar lists them as ANC,
        // DA, EFF, not in the order they were followed.
        assertEquals("[ANC, DA, EFF]", followed(a).toString());
        assertTrue(FollowedParties.isFollowing("DA"));
        toggle(f, "DA");
        assertEquals("[ANC, EFF]", followed(a).toString());
        assertFalse(FollowedParties.isFollowing("DA"));
        // a followed party's toggle is on, an unfollowed one's off
        View row = f.list.getAdapter().getView(indexOf(f.list.getAdapter(), "ANC"), null, f.list);
        assertTrue(((android.widget.Checkable) row.findViewById(R.id.follow)).isChecked());
        assertEquals("FOLLOWING", text(row, R.id.follow));
        row = f.list.getAdapter().getView(indexOf(f.list.getAdapter(), "DA"), null, f.list);
        assertFalse(((android.widget.Checkable) row.findViewById(R.id.follow)).isChecked());
        // the follows last: the drawer of a new start lists them too
        assertEquals("[ANC, EFF]", followed(main()).toString());
    }

    @Test
    public void thePartyPageFromItsSidebarItemLoadsNewsMembersAndHistory() throws Exception {
        final MainActivity a = main();
        go(a, "followed_parties", null);
        toggle((FollowedParties) a.getNavigationController().currentView(), "ANC");
        // Selecting the party's sidebar item is what opens its PartyView; the idle below runs that
        // navigation.
        for (Sidebar.Item i : a.getSidebar().items())
            if (i instanceof Sidebar.SimpleItem && "ANC".equals(((Sidebar.SimpleItem) i).getText()))
                a.getSidebar().setSelected(i);
        shadowOf(Looper.getMainLooper()).idle();
        final PartyView pv = (PartyView) a.getNavigationController().currentView();
        // child() is called twice because the members fragment may not exist yet, and its rows
        // load after it does.
        waitFor("members", () -> child(pv, PartyMembers.class) != null && child(pv, PartyMembers.class).list.getAdapter().getCount() > 0);
        ViewPager tabs = find(pv.getView(), ViewPager.class);
        assertEquals("NEWS MEMBERS HISTORY", tabs.getAdapter().getPageTitle(0) + " " + tabs.getAdapter().getPageTitle(1) + " " + tabs.getAdapter().getPageTitle(2));
        assertNotNull(child(pv, za.co.minotia.config.ElectionNewsCategory.class));
        // Passing false skips the smooth scroll, so the history page and its ArticleTemplateView
        // child are created without animation.
        tabs.setCurrentItem(2, false);
        waitFor("history", () -> child(pv, ArticleTemplateView.class) != null);
        assertEquals("history-anc", new ArticleWebView.Builder(child(pv, ArticleTemplateView.class).getArguments()).articleId());
        final PartyMembers members = child(pv, PartyMembers.class);
        final View member = members.list.getAdapter().getView(0, null, members.list);
        assertFalse(text(member, R.id.name).isEmpty());
        assertFalse(text(member, R.id.billboard).isEmpty());
        // The member's picture loads asynchronously, so its drawable is awaited rather than
        // checked at once.
        waitFor("picture", () -> ((android.widget.ImageView) member.findViewById(R.id.image)).getDrawable() != null);
    }

    /**
     * Returns the first child fragment that is an instance of cls, subclasses included, or null
     * while none has been added; callers wait on it for that reason.
     */
    static <T> T child(Fragment f, Class<T> cls) {
        for (Fragment c : f.getChildFragmentManager().getFragments())
            if (cls.isInstance(c))
                return cls.cast(c);
        return null;
    }

    // ---- polls

    static Adapter polls(final VoteList vl) throws Exception {
        // The data source holds the three polls; the grid adapter wraps them after a sponsor row
        // at position 0.
        waitFor("polls", () -> vl.getDataSource().size() == 3);
        GridView grid = find(vl.getView(), GridView.class);
        return grid.getAdapter();
    }

    @Test
    public void thePollListShowsTodaysPollInItsHeaderAndEachEarlierPollOnce() throws Exception {
        MainActivity a = main();
        VoteList vl = (VoteList) go(a, "vote", null);
        Adapter ad = polls(vl);
        // Four entries: the sponsor row at 0, then the three polls.
        assertEquals(4, ad.getCount());
        List<Article> data = vl.getDataSource().data();
        // Row pos shows poll pos - 1; for example, row 2 must carry the synopsis of data[1], and
        // row 1, the header, carries today's poll.
        for (int pos = 1; pos < 4; pos++) {
            View row = ad.getView(pos, null, find(vl.getView(), GridView.class));
            assertEquals(data.get(pos - 1).getSynopsis(), text(row, R.id.title));
        }
    }

    @Test
    public void aPollIsVotedOnlyOnceAChoiceIsMadeAndThenShowsItsResults() throws Exception {
        final MainActivity a = main();
        VoteList vl = (VoteList) go(a, "vote", null);
        GridView grid = find(vl.getView(), GridView.class);
        // Row 1 is the header, so its button opens the form for today's poll.
        polls(vl).getView(1, null, grid).findViewById(R.id.btnVotePrimary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final VoteForm f = (VoteForm) a.getNavigationController().currentView();
        String poll = f.article.getArticleId();
        waitFor("options", () -> f.list.getAdapter().getCount() > 1);
        // Pressing vote with no option checked must keep the form current and record no vote.
        f.footer.findViewById(R.id.btnVotePrimary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(f, a.getNavigationController().currentView());
        assertFalse(VoteList.hasVoted(poll));

        // The count is read before voting so that the results can be checked for exactly one more
        // vote.
        int before = ((VoteItem) f.list.getAdapter().getItem(1)).getVoteCount();
        f.list.setItemChecked(1, true);
        f.footer.findViewById(R.id.btnVotePrimary).performClick();
        // A vote with an option checked sends the answer; the results screen replaces the form
        // only once the reply lands.
        waitFor("results", () -> a.getNavigationController().currentView().getClass() == VoteResults.class);
        final VoteResults r = (VoteResults) a.getNavigationController().currentView();
        waitFor("counts", () -> r.adapter.getCount() > 1);
        VoteItem chosen = r.adapter.getDataSource().get(1);
        assertEquals(before + 1, (int) chosen.getVoteCount());
        View row = r.adapter.getView(1, null, r.list);
        // The indicator shows the integer part of the percentage: intValue truncates, so 33.9
        // becomes 33.
        assertEquals(chosen.getVotePercentage().intValue(), ((VoteResults.VoteIndicator) row.findViewById(R.id.image)).getPercent());
        assertTrue(VoteList.hasVoted(poll));
        assertEquals(null, r.footer.findViewById(R.id.btnVotePrimary));

        // Opening the list again, the header of a poll already voted on hides its vote button.
        VoteList again = (VoteList) go(a, "vote", null);
        View header = polls(again).getView(1, null, find(again.getView(), GridView.class));
        assertEquals(View.GONE, header.findViewById(R.id.btnVotePrimary).getVisibility());
    }

    @Test
    public void pollRowsOpenTheirOwnPollAndAVoteLeftBeforeItsAnswerStillCounts() throws Exception {
        final MainActivity a = main();
        VoteList vl = (VoteList) go(a, "vote", null);
        polls(vl);
        GridView grid = find(vl.getView(), GridView.class);
        List<Article> data = vl.getDataSource().data();
        // the sponsor row opens no poll; the header opens today's, a row below its own earlier poll
        grid.performItemClick(null, 0, 0);
        // The sponsor row at position 0 leaves the list screen in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(vl, a.getNavigationController().currentView());
        // want[0] only pads the array so that want[pos] lines up with grid positions 1 and 2.
        String[] want = {"", "TODAYS POLL", "PREVIOUS POLL"};
        for (int pos = 1; pos < 3; pos++) {
            grid.performItemClick(null, pos, 0);
            shadowOf(Looper.getMainLooper()).idle();
            VoteResults r = (VoteResults) a.getNavigationController().currentView();
            assertEquals(data.get(pos - 1).getArticleId(), r.article.getArticleId());
            assertEquals(want[pos], text(r.header.getChildAt(0), R.id.header));
            // Going back returns to the list, so the next row's click starts from it.
            a.getNavigationController().navigateBack();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // voted, then left at once: the answer finds no screen, the vote is kept
        final String poll = data.get(2).getArticleId();
        // The form for the third poll is opened directly with a builder bundle, not through its
        // row.
        final VoteForm f = (VoteForm) go(a, "vote/form", new VoteForm.Builder().article(data.get(2)).bundle());
        waitFor("options", () -> f.list.getAdapter().getCount() > 1);
        f.list.setItemChecked(1, true);
        f.footer.findViewById(R.id.btnVotePrimary).performClick();
        // Navigates away right after the click, before the vote's reply arrives.
        go(a, "where_to_vote", null);
        waitFor("vote kept", () -> VoteList.hasVoted(poll));
        shadowOf(Looper.getMainLooper()).idle();
        // The late reply must not navigate to results: the screen the user moved to stays current.
        assertTrue(a.getNavigationController().currentView() instanceof VotingStationProvince);
    }
}
