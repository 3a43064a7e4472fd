/*
 * Runs each results screen of the stats package from its navigation route against StubBackend.
 * Each test calls open, which builds a new MainActivity, waits for the home ticker, navigates to
 * the route and settles the looper with StartApp.settle. until then polls a condition, idling the
 * main looper between checks, for at most 20 s. The tests read and drive package-visible state
 * (criteria, drillStack, sections, webView, colours) to follow drill-downs, tab changes and
 * refreshes. The two tests that open live screens end with stop(), so their refreshes do not keep
 * running. The ticker-bar, metro-row and address-search tests also build their views or activities
 * directly instead of relying on open alone.
 */
package za.co.minotia.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.miritix.app.App;
import com.miritix.ui.nav.NavigationController;
import com.miritix.v1.GeoVotingStation;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import za.co.minotia.ElectionType;
import za.co.minotia.MainActivity;
import za.co.minotia.R;
import za.co.minotia.SponsoredSection;
import za.co.minotia.StartApp;
import za.co.minotia.stub.StubBackend;

/** One test per results job, each from its route with data from the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StatsJobsTest {
    /**
     * Set by open and read by bars(), so bars() is only usable after open has run; each call to
     * open replaces it.
     */
    MainActivity act;

    /**
     * Started once for the class, before any activity is built.
     */
    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /**
     * The cast is unchecked: the caller's variable type decides T, and a wrong screen type fails
     * as a ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    <T> T open(String route, Bundle args) throws Exception {
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home screen (the first route) takes in its ticker before it is left
        until("the home ticker", () -> bars().size() > 0);
        // navigateTo returns false for a route it cannot open; the route is the assertion's
        // message.
        assertTrue(route, NavigationController.from(act).navigateTo(route, args));
        // the screen loads as it is made and again as it is shown: both rounds land before a test goes on
        StartApp.settle(act);
        // Read after settling, so this is the route's screen and not the home screen.
        return (T) NavigationController.from(act).currentView();
    }

    /**
     * Every LiveResultsBar in the activity's window, depth-first in child order; index 1 is the
     * second bar, which the ticker tests treat as a metro.
     */
    java.util.List<LiveResultsBar> bars() {
        java.util.List<LiveResultsBar> out = new java.util.ArrayList<>();
        find(act.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * v is checked before its children, so a bar's own child views are searched too; a null v
     * matches neither instanceof check and adds nothing.
     */
    static void find(View v, java.util.List<LiveResultsBar> out) {
        if (v instanceof LiveResultsBar)
            out.add((LiveResultsBar) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            find(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Runs the main looper's pending work so that callbacks posted by clicks and replies land
     * before a check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition is checked before the deadline, so one that becomes true on the last round
     * still passes; an exception thrown by c propagates. The deadline is wall-clock time, and the
     * 20 ms sleep gives background request threads time to deliver.
     */
    static void until(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (c.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * True once the section's data source holds at least one row.
     */
    static boolean loaded(com.miritix.ui.sections.DataSection s) {
        return s.getDataSource().size() > 0;
    }

    @Test
    public void previousResultsDrillThroughTheMapAndBackSwitchTypeAndShare() throws Exception {
        final PreviousResultsFragment f = open("prevmap", null);
        // Nine area rows, one per province, as the later "shifts per province" wait also counts.
        until("country results", () -> f.partyResultsSection.data != null && f.areaResultsSection.getDataSource().size() == 9);
        // Previous results show seats; the live screen below does not.
        assertTrue(f.partyResultsSection.showSeats);
        // area results that arrive on another thread still reach the list and the map
        final java.util.ArrayList<com.miritix.PartyResultBase> areas = new java.util.ArrayList<>();
        for (Object r : f.areaResultsSection.getDataSource().data())
            areas.add(((PreviousResultsFragment.AreaResultsSection.AreaStatsRow) r).info);
        // A one-element array so that the thread's handler, a lambda, can record the exception.
        final Throwable[] offUi = {null};
        // onResult runs off the UI thread; join makes sure it has finished before idle delivers
        // whatever it posted to the UI.
        Thread t = new Thread(() -> f.areaResultsSection.onResult(areas));
        t.setUncaughtExceptionHandler((th, e) -> offUi[0] = e);
        t.start();
        t.join();
        idle();
        // No exception may have escaped the background call, and the list still holds all nine
        // rows.
        assertEquals(null, offUi[0]);
        assertEquals(9, f.areaResultsSection.getDataSource().size());
        ((StatsFragment.NationalElectionWebView) f.webView).onNavigate("", "mun", "Gauteng", "GT", "", "");
        // onNavigate stands for the map page's callback into Gauteng ("GT"): the zoom moves to
        // Province and the map URL gains level=mun&provid=GT.
        until("province", () -> f.criteria.zoom == ZoomLevel.Province && f.webView.url != null && f.webView.url.contains("level=mun&provid=GT"));
        until("municipalities", () -> loaded(f.areaResultsSection) && ((PreviousResultsFragment.AreaResultsSection.AreaStatsRow)
                f.areaResultsSection.getDataSource().get(0)).info instanceof com.miritix.MunicipalityPartyResult);
        ((PreviousResultsFragment.AreaResultsSection.AreaStatsRow) f.areaResultsSection.getDataSource().get(0)).onClick(null);
        // Clicking the first municipality row drills one level further, keeping the province as
        // the parent area.
        until("municipality", () -> f.criteria.zoom == ZoomLevel.Municipality);
        assertEquals("GT", f.criteria.parentAreaId);
        // The back-stack control climbs one level, to the province; the home control then clears
        // the drill stack and returns to Country.
        f.webView.backStackSelector.performClick();
        until("back to the province", () -> f.criteria.zoom == ZoomLevel.Province && "GT".equals(f.criteria.areaId));
        f.webView.backHomeSelector.performClick();
        until("home", () -> f.criteria.zoom == ZoomLevel.Country && f.drillStack.isEmpty());

        f.tabElectionTypes.getTabAt(1).select();
        idle();
        // Tab 1 selects Provincial results, and the party results section is hidden for that type.
        assertEquals(ElectionType.Provincial, f.criteria.electionType);
        assertFalse(f.partyResultsSectionCt.isVisible());

        // The share button lives in the custom action bar view, which is shown first.
        f.actionbar.toggleActionbar(true);
        act.getSupportActionBar().getCustomView().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        // The share intent travels inside the chooser's EXTRA_INTENT; its text carries the results
        // link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("results?map=previous"));
    }

    @Test
    public void liveResultsRefreshOnTheirIntervalWithTheirTimeAndInternationalTile() throws Exception {
        // Shortened so that a timed refresh happens well within until's 20 s limit.
        LiveResultsFragment.INTERVAL = 300;
        final LiveResultsFragment f = open("liveresults", null);
        until("live results", () -> f.partyResultsSection.data != null);
        assertFalse(f.partyResultsSection.showSeats);
        assertEquals("LIVE: 2014 National Election RESULTS FOR", f.webView.electionDescription.getText().toString());
        final Date first = f.lastUpdated;
        // Compared by reference: a refresh assigns a new Date object even if the time reads the
        // same.
        until("a timed refresh", () -> f.lastUpdated != first);
        final LiveResultsFragment.LiveWebView map = (LiveResultsFragment.LiveWebView) f.webView;
        // The tile is clicked again on each round until the zoom switches, since an early click
        // may be made before the map responds to it.
        until("the international tile", () -> {
            if (f.criteria.zoom != ZoomLevel.International)
                map.international.performClick();
            return f.criteria.zoom == ZoomLevel.International;
        });
        assertFalse(f.voterStatsSectionCt.isVisible());
        // Stops the refresh timer so it does not keep firing after the test.
        f.stop();
    }

    @Test
    public void votingShiftsColourEachAreaBetweenTwoYears() throws Exception {
        final ComparativeMapFragment f = open("comparitivemap", null);
        // Nine shifts and nine province colours must both have arrived.
        until("shifts per province", () -> f.lastShifts.size() == 9 && f.webView.colors != null && f.webView.colors.size() == 9);
        MapColor gt = f.webView.colors.get("GT");
        // The colour for Gauteng is one of the two shift colours, depending on the shift between
        // the two years.
        assertTrue(gt.color.equals("#339933") || gt.color.equals("#8637bc"));
        ((StatsFragment.NationalElectionWebView) f.webView).onNavigate("", "mun", "Gauteng", "GT", "", "");
        // Once inside Gauteng the colours are keyed by municipality, so the province's own key
        // "GT" is gone.
        until("shifts per municipality", () -> f.criteria.zoom == ZoomLevel.Province && f.webView.colors != null
                && !f.webView.colors.isEmpty() && !f.webView.colors.containsKey("GT"));
        until("area sentences", () -> loaded(f.areaResultsSection));
    }

    @Test
    public void partyMapFollowsTheSelectedPartyOverTheYears() throws Exception {
        final PartyMapFragment f = open("partymap", null);
        until("party years", () -> f.partyResultsSection.data != null && !f.partyResultsSection.data.isEmpty());
        // The party map starts on ANC, which also heads the party results.
        assertEquals("ANC", f.selectedParty);
        assertEquals("ANC", f.partyResultsSection.data.get(0).getPartyDisplayAbbreviation());
        until("areas", () -> f.webView.colors != null && f.webView.colors.size() == 9 && loaded(f.areaResultsSection));
        // The old first row is kept to check, by reference, that a reload really replaced it.
        final Object before = f.areaResultsSection.getDataSource().get(0);
        f.selectedParty = "DA";
        // Changing the party alone does not reload; criteriaChanged starts the reload.
        f.criteriaChanged();
        until("the other party", () -> f.partyResultsSection.data != null && !f.partyResultsSection.data.isEmpty()
                && "DA".equals(f.partyResultsSection.data.get(0).getPartyDisplayAbbreviation())
                && loaded(f.areaResultsSection) && f.areaResultsSection.getDataSource().get(0) != before);
        // down to a voting district, whose highs and lows would come from area results it doesn't have
        for (final ZoomLevel z : new ZoomLevel[]{ZoomLevel.Province, ZoomLevel.Municipality, ZoomLevel.VotingDistrict}) {
            // Each round waits until the first row's area type is z and then clicks it. Starting
            // from the country's province rows, three clicks end at a voting district.
            until(z + " rows", () -> loaded(f.areaResultsSection) && z == StatsUtils.getPartyAreaType(((PreviousResultsFragment
                    .AreaResultsSection.AreaStatsRow) f.areaResultsSection.getDataSource().get(0)).info, f.criteria.electionType));
            ((PreviousResultsFragment.AreaResultsSection.AreaStatsRow) f.areaResultsSection.getDataSource().get(0)).onClick(null);
        }
        assertEquals(ZoomLevel.VotingDistrict, f.criteria.zoom);
        // At the voting district the voter stats section is hidden.
        assertFalse(f.voterStatsSectionCt.isVisible());
    }

    @Test
    public void voterTurnoutColoursEachProvinceByItsBand() throws Exception {
        final NationalVoterTurnoutFragment f = open("national_voter_turnout", null);
        until("turnout colours", () -> f.webView.colors != null && f.webView.colors.size() == 9 && f.voterTurnoutSection.data != null);
        // Each province's map colour must be the one StatsUtils derives from its stats, found
        // under the area id StatsUtils gives for it.
        for (com.miritix.VoterStats v : f.voterTurnoutSection.data)
            assertEquals(StatsUtils.getVoterStatsHtmlColor(v), f.webView.colors.get(StatsUtils.getVoterStatsResultId(v)).color);
        assertTrue(f.webView.colors.get("GT").color.startsWith("#"));
    }

    @Test
    public void localResultsKnowMunicipalitiesWithoutWards() throws Exception {
        final LocalPreviousResultsFragment f = open("local_previous_results", null);
        until("provinces", () -> loaded(f.areaResultsSection));
        ((StatsFragment.LocalElectionWebView) f.webView).onNavigate("2006", "dc", "Northern Cape", "NC", "", "", "", "", "");
        // The simulated map callback enters the province; the year is then set and applied through
        // criteriaChanged before drilling down.
        until("province", () -> f.criteria.zoom == ZoomLevel.Province);
        f.criteria.electionYear = "2006";
        f.criteriaChanged();
        f.drillDown(ZoomLevel.Municipality, "NCDMA09", "Frances Baard DMA");
        // Waits for the municipality, flagged as having no wards, and for its rows.
        until("a municipality without wards", () -> f.criteria.zoom == ZoomLevel.Municipality && f.criteria.isMunWithNoWards && loaded(f.areaResultsSection));
        // Without wards the header names voting districts.
        assertEquals("Voting districts in Frances Baard DMA", f.areaHeader.getText());
        f.tabElectionTypes.getTabAt(2).select();
        idle();
        // Choosing the third tab here shows the no-data toast, and the type stays Municipality.
        assertEquals(f.getString(R.string.maps_no_data_for_location_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(ElectionType.Municipality, f.criteria.electionType);
        // goBack climbs one level, to the province.
        f.goBack();
        idle();
        assertEquals(ZoomLevel.Province, f.criteria.zoom);
    }

    /**
     * Casts the first row of the area section; callers wait for loaded() first, because an empty
     * source has no row 0.
     */
    static LocalPreviousResultsFragment.AreaResultsSection.AreaStatsRow firstRow(LocalPreviousResultsFragment f) {
        return (LocalPreviousResultsFragment.AreaResultsSection.AreaStatsRow) f.areaResultsSection.getDataSource().get(0);
    }

    /**
     * A large tablet screen in portrait, on which every row of the list is laid out.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-xlarge-port")
    public void localWardResultsOnATabletDrillFromAProvinceRow() throws Exception {
        final LocalPreviousResultsFragment f = open("local_previous_results", null);
        until("provinces", () -> loaded(f.areaResultsSection));
        final Object before = firstRow(f);
        f.tabElectionTypes.getTabAt(2).select();
        // Switching tabs reloads the province rows; a new first row object shows that the reload
        // landed.
        until("the provinces' ward results", () -> loaded(f.areaResultsSection) && firstRow(f) != before);
        firstRow(f).onClick(null);
        // Waits until the province's rows are no longer province results, so the click below hits
        // a municipality row.
        until("province", () -> f.criteria.zoom == ZoomLevel.Province && loaded(f.areaResultsSection)
                && !(firstRow(f).info instanceof com.miritix.ProvincePartyResult));
        // every row is laid out on this screen: the province's plain rows are bound again as the municipality loads
        firstRow(f).onClick(null);
        // Settles instead of polling, so the rebinding of the province's rows while the
        // municipality loads has run before the zoom is checked.
        StartApp.settle(act);
        assertEquals(ZoomLevel.Municipality, f.criteria.zoom);
    }

    @Test
    public void localLiveResultsOpenFromTheHomeTickersDeepLink() throws Exception {
        open("livehomeScreen", null);
        // Bar 1 is the first metro; bar 0 is awaited as the home ticker in open.
        until("a metro on the ticker", () -> bars().size() > 1);
        // The bar's click is the deep link into the metro's live results.
        bars().get(1).performClick();
        idle();
        final LocalLiveResultsFragment f = (LocalLiveResultsFragment) NavigationController.from(act).currentView();
        until("the metro's results", () -> f.criteria.zoom == ZoomLevel.Municipality && loaded(f.areaResultsSection));
        assertEquals("NMA", f.criteria.areaId);
        // The drill stack holds two entries, the second for the province "EC" that holds the
        // metro.
        assertEquals(2, f.drillStack.size());
        assertEquals("EC", f.drillStack.get(1).areaId);
        // the metro's sections replace the country's
        int sponsors = 0;
        // Exactly one sponsored section: the metro's sections replace the country's rather than
        // being added to them.
        for (Object s : f.adapter.getDataSource().data())
            sponsors += s instanceof SponsoredSection ? 1 : 0;
        assertEquals(1, sponsors);
        // Stops the live refresh started by the screen.
        f.stop();
    }

    @Test
    public void tickerBarsBindWithoutAResultOrAReadableTimeAndStayStoppedOnceDetached() throws Exception {
        open("livehomeScreen", null);
        until("a metro on the ticker", () -> bars().size() > 1);
        // Built from an attribute set alone, as inflation does, the bar must construct without a
        // result.
        new LiveResultsBar(act, Robolectric.buildAttributeSet().build()); // as a layout inflates it
        com.miritix.LiveTickerResult r = new com.miritix.LiveTickerResult();
        r.setAreaName("Cape Town");
        // "soon" is not a readable time, so the bar shows an empty last-updated text instead of
        // failing.
        r.setLastUpdated("soon");
        com.miritix.PartyResultBase w = new com.miritix.PartyResultBase(), o = new com.miritix.PartyResultBase();
        w.setPartyDisplayAbbreviation("DA");
        w.setPercOfVotes(60.0);
        w.setVotes(600);
        o.setPartyDisplayAbbreviation("ANC");
        o.setPercOfVotes(30.0);
        o.setVotes(300);
        r.setWinningParty(w);
        r.setOtherParty(o);
        assertEquals("", new LiveResultsBar(act, r, null).lastUpdated.getText().toString());

        LiveResultsBar bar = bars().get(0);
        ((ViewGroup) bar.getParent()).removeView(bar);
        bar.lifecycleListener.onResume(null);
        bar.lifecycleListener.onVisibilityChanged(null, true);
        assertEquals(null, bar.timer);
    }

    @Test
    public void aMetroWithoutLeadersIsShownAndReportedAsItselfOnARecycledRow() throws Exception {
        // Collects each metro the row reports when clicked.
        final java.util.List<com.miritix.MetroPartyResult> picked = new java.util.ArrayList<>();
        MajorMetroListener l = picked::add;
        com.miritix.MetroPartyResult led = new com.miritix.MetroPartyResult(), none = new com.miritix.MetroPartyResult();
        com.miritix.MetroLeader leader = new com.miritix.MetroLeader();
        leader.setParty("DA");
        leader.setPercOfVotes(60.0);
        led.setLeaders(new java.util.ArrayList<>(java.util.Arrays.asList(leader)));
        led.setMunicipalityId("CPT");
        led.setMunicipalityDisplayName("Cape Town");
        none.setMunicipalityId("NMA");
        none.setMunicipalityDisplayName("Nelson Mandela Bay");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // One inflated view is bound twice, as a recycled list row would be.
        View v = android.view.LayoutInflater.from(a).inflate(R.layout.stats_local_major_metro_results_row, null);
        new LocalLiveMajorMetroRow(l, led, true, a).bindView(0, v);
        new LocalLiveMajorMetroRow(l, none, false, a).bindView(1, v);
        assertEquals("Nelson Mandela Bay", ((android.widget.TextView) v.findViewById(R.id.metro_name)).getText().toString());
        // The second metro has no leaders, so the party name left by the first binding is cleared.
        assertEquals("", ((android.widget.TextView) v.findViewById(R.id.partyName)).getText().toString());
        v.performClick();
        // The click reports the metro bound last, not the first one bound to that view.
        assertEquals(java.util.Arrays.asList(none), picked);
    }

    @Test
    public void localVotingShiftsCompareWithThePreviousLocalElection() throws Exception {
        final LocalComparativeMapFragment f = open("local_comparative_map", null);
        until("local shifts", () -> !f.lastShifts.isEmpty() && loaded(f.areaResultsSection));
        // The local comparison asks the map for the 2011 proportional-representation comparison
        // without roll-up; the URL is the assertion's message.
        assertTrue(f.webView.url, f.webView.url.contains("map=compare&rollup=false&election=pr&year=2011"));
    }

    @Test
    public void findResultsByAddressOpensTheResultsAtThatVotingDistrict() throws Exception {
        // The election year is passed as an extra; the search runs for that year.
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressSearchActivity.class).putExtra("election_year", "2011");
        final AddressSearchActivity a = Robolectric.buildActivity(AddressSearchActivity.class, in).setup().get();
        idle();
        SearchView sv = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_action).getActionView();
        // Passing true submits the query, not only sets it.
        sv.setQuery("Victoria Street Summerstrand", true);
        final ListView list = (ListView) a.findViewById(R.id.address_list_view);
        until("addresses", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        // Picking an address resolves it to a station and finishes the activity with the station
        // in its result.
        until("a station", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        GeoVotingStation g = AddressSearchActivity.getGeoVotingStationFromIntent(data);
        assertEquals("NMA", g.getMunicipalityId());

        final LocalPreviousResultsFragment f = open("local_previous_results", null);
        // Hands the search result to the screen as its activity result; request code 1 is the one
        // the test passes.
        f.onActivityResult(1, Activity.RESULT_OK, data);
        until("the voting district", () -> f.criteria.zoom == ZoomLevel.VotingDistrict && f.partyResultsSection.data != null);
        assertEquals(g.getVotingDistrict().toString(), f.criteria.areaId);
        assertEquals(View.VISIBLE, f.searchResultContainer.getVisibility());
        // The third drill-stack entry has the province "EC" as its parent.
        assertEquals("EC", f.drillStack.get(2).parentAreaId);
    }

    @Test
    public void homeAddressPicksTheExactMatchOrListsTheOthers() throws Exception {
        // Two saved addresses: a partial one that matches several places and a full one that
        // matches exactly.
        for (String saved : new String[]{"Victoria Street, Summerstrand", "96 Victoria Street, Summerstrand, Port Elizabeth, South Africa"}) {
            // The saved user details are stored as JSON; the button reads the address from them.
            App.prefs().set("saved_user_details", "{\"address\":{\"formattedAddress\":\"" + saved + "\"}}");
            Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressSearchActivity.class).putExtra("election_year", "2011");
            final AddressSearchActivity a = Robolectric.buildActivity(AddressSearchActivity.class, in).setup().get();
            idle();
            a.findViewById(R.id.user_address_button).performClick();
            // The full address resolves to a station and finishes with RESULT_OK, while the
            // partial one shows the list of matches with loading hidden.
            if (saved.startsWith("96")) {
                until("the home station", a::isFinishing);
                assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            } else {
                final ListView list = (ListView) a.findViewById(R.id.address_list_view);
                until("the list of near matches", () -> list.getVisibility() == View.VISIBLE);
                assertEquals(View.GONE, a.findViewById(R.id.search_loading_container).getVisibility());
            }
        }
    }

    @Test
    public void aHomeAddressSearchThatFailsLeavesTheNextTypedSearchAList() throws Exception {
        App.prefs().set("saved_user_details", "{\"address\":{\"formattedAddress\":\"96 Victoria Street, Summerstrand, Port Elizabeth, South Africa\"}}");
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressSearchActivity.class).putExtra("election_year", "2011");
        final AddressSearchActivity a = Robolectric.buildActivity(AddressSearchActivity.class, in).setup().get();
        idle();
        // the network is down for the home address's search: its reply comes back as a network error
        java.lang.reflect.Field listener = AddressSearchActivity.class.getDeclaredField("addressResultListener");
        listener.setAccessible(true);
        @SuppressWarnings("unchecked") final retrofit.Callback<Object> real = (retrofit.Callback<Object>) listener.get(a);
        // Wraps the activity's listener so that even a successful reply reaches it as a network
        // error; failures pass through unchanged.
        listener.set(a, new retrofit.Callback<Object>() {
            @Override
            public void success(Object o, retrofit.client.Response r) {
                real.failure(retrofit.RetrofitError.networkError(r.getUrl(), new java.io.IOException("network is down")));
            }

            @Override
            public void failure(retrofit.RetrofitError e) {
                real.failure(e);
            }
        });
        a.findViewById(R.id.user_address_button).performClick();
        until("the network error", () -> a.findViewById(R.id.search_error_container).getVisibility() == View.VISIBLE);
        // The real listener is put back so that the typed search runs normally.
        listener.set(a, real);
        SearchView sv = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_action).getActionView();
        sv.setQuery("Victoria Street Summerstrand", true);
        final ListView list = (ListView) a.findViewById(R.id.address_list_view);
        until("addresses or a station", () -> list.getVisibility() == View.VISIBLE || a.isFinishing());
        // The typed search must list addresses rather than finish, so the earlier failed home
        // search leaves nothing that picks a station.
        assertFalse(a.isFinishing());
    }

    @Test
    public void appWebViewLoadsItsPageAndHidesTheSiteChrome() throws Exception {
        final AppWebView f = open("appwebview", null);
        WebView w = f.getWebView();
        // The route's page is loaded into the web view as soon as the screen opens.
        assertEquals("http://127.0.0.1:18080/elections/info", shadowOf(w).getLastLoadedUrl());
        // Calls the client's onPageFinished by hand; the client reacts with a further load whose
        // URL contains "breadcrum".
        shadowOf(w).getWebViewClient().onPageFinished(w, "http://127.0.0.1:18080/elections/info");
        assertTrue(shadowOf(w).getLastLoadedUrl().contains("breadcrum"));
    }
}
