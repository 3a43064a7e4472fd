/*
 * Shows live local election results in a list of sections and refreshes them on a timer. buildUi
 * assembles, in order, a sponsor slot, the web view, the rollup, the party results with their map
 * key, the major metros, the voter stats, the search filters and the area results.
 * onCriteriaChanged restarts the timer, stamps lastUpdated, rebuilds the sections, sets visibility
 * from zoom level, rollup state and election type, and then loads only the visible sections. The
 * timer runs while the fragment is shown: it starts on view creation, resume and unhide, and stops
 * on pause and hide. The nested sections query ElectionsService and rebuild their rows in result
 * callbacks.
 */
package za.co.minotia.stats;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.Callback;

import com.miritix.MetroPartyResult;
import com.miritix.PartyResultCollection;
import com.miritix.PartyResultEntity;
import com.miritix.Ui;
import com.miritix.VoterStats;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.sections.Btn;
import com.miritix.ui.sections.DataSection;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.StaticText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import za.co.minotia.ElectionType;
import za.co.minotia.ElectionsService;
import za.co.minotia.R;
import za.co.minotia.SponsoredSection;

public class LocalLiveResultsFragment extends LocalPreviousResultsFragment {
    private static final String TAG = LocalLiveResultsFragment.class.getName();
    private static final String ELECTIONS_YEAR_2016 = "2016";
    private static final String ELECTIONS_YEAR_2011 = "2011";
    private LivePartyResultsSection livePartyResultsSection;
    private Timer timer;
    /**
     * Milliseconds, so 30000 is 30 seconds. It is both the initial delay and the period, so the
     * first timed refresh comes a full interval after start. It is non-final, so a new value
     * applies only to timers started afterwards.
     */
    public static int INTERVAL = 30000;
    /**
     * Stamped on every criteria change (and so on every refresh); the voter stats "as at" stamp
     * displays this value.
     */
    private Date lastUpdated = Calendar.getInstance().getTime();
    private MajorMetroSection majorMetroSection;
    protected MajorMetroHeaderRow majorMetroHeader;
    protected HeaderFooterDataSection majorMetroSectionCt;
    /**
     * Recreated by createPartyResultsSection on every buildUi, together with the party results
     * container it sits under.
     */
    private LocalPreviousResultsFragment.MapKey mapKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getRouteValue() {
        return Route.ROUTE;
    }

    @Override
    protected void initActionBar(View root) {
        super.initActionBar(root);
        App.log().debug(TAG, "initActionBar");

        // The refresh button goes through criteriaChanged, the same call the timer makes, so a
        // manual refresh reloads exactly what a timed one does.
        new ViewBinder(root)
                .child(R.id.refresh)
                .visibility(true)
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        criteriaChanged();
                    }
                });

        View liveTicker = root.findViewById(R.id.live_ticker);
        View liveTickerDot = root.findViewById(R.id.block);

        if (liveTicker != null) {
            liveTicker.setVisibility(View.VISIBLE);

            // The blink needs both a context and the dot view; the ticker itself is shown even
            // when the dot cannot be animated.
            if (getContext() != null && liveTickerDot != null) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
                liveTickerDot.startAnimation(animation);
            }
        }
    }

    /**
     * Any existing timer is cancelled first, so repeated calls leave exactly one timer running.
     * That matters because afterViewCreated, onResume and every criteria change all call start.
     */
    public void start() {
        App.log().debug(this, "start");
        if (timer != null) {
            stop();
        }

        // The non-daemon thread runs the TimerTask off the main thread; the task posts to the UI
        // thread because criteriaChanged rebuilds and reloads views.
        timer = new Timer("local_live_fragment", false);
        App.log().debug(LocalLiveResultsFragment.class, "Refreshing LocalLiveResults Timer Started");
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        App.log().debug(LocalLiveResultsFragment.class, "Refreshing LocalLiveResults FROM TIMER");
                        criteriaChanged();
                    }
                });
            }
        }, INTERVAL, INTERVAL);
    }

    /**
     * Safe to call when no timer exists. The reference is cleared because a cancelled
     * java.util.Timer cannot be scheduled again, so the next start has to build a new one.
     */
    public void stop() {
        App.log().debug(this, "stop");
        if (timer != null) {
            timer.cancel();
        }

        App.log().debug(LocalLiveResultsFragment.class, "Refreshing LocalLiveResults Timer Cancelled");
        timer = null;
    }

    @Override
    public void afterViewCreated(View v) {
        // super runs first so the view and sections exist before the timer can trigger a refresh.
        super.afterViewCreated(v);
        start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stop();
        } else {
            start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        start();
    }

    @Override
    public void onPause() {
        super.onPause();
        stop();
    }

    /**
     * The order of the add calls is the on-screen order. At Country zoom, the party results and
     * map key follow the rollup when the rollup is active, and the metros take that place
     * otherwise. At every other zoom, the party results follow the rollup and the metros go last.
     * Fields are reassigned here so that doVisibilityWork and the loads act on the new instances.
     */
    @Override
    public void buildUi(StatsFragment.Adapter adapter) {
        createPartyResultsSection();
        createMajorMetroSection();

        // at voting district level the party results are loaded directly
        if (criteria.zoom == ZoomLevel.VotingDistrict) {
            // At voting district level a separate previous-results PartyResultsSection is created
            // and loaded straight away.
            partyResultsSection = new LocalPreviousResultsFragment.PartyResultsSection(getActivity());
            partyResultsSection.load();
        }

        SectionAdapter.AdapterTransaction transaction = adapter.beginUpdate();
        transaction.add(new SponsoredSection());
        transaction.add(webView);
        transaction.add(rollupSection = new LocalPreviousResultsFragment.RollupSection());

        if (criteria.zoom == ZoomLevel.Country) {
            if (isRollupActive) {
                transaction.add(partyResultsSectionCt);
                transaction.add(mapKey);
            } else {
                transaction.add(majorMetroSectionCt);
            }
        }

        if (criteria.zoom != ZoomLevel.Country) {
            transaction.add(partyResultsSectionCt);
            transaction.add(mapKey);
        }

        //voter stats
        transaction.add(voterStatsSectionCt = new HeaderFooterDataSection(getActivity())
                .setHeader(voterStatsHeader = new StaticText(R.layout.stats_section_header_local, R.id.text, "VOTER STATS: <b>%s</b>", new Object[]{criteria.areaName.toUpperCase()}))
                .setData(voterStatsSection = new LiveVoterStatsSection(getActivity())));

        //search filters
        transaction.add(new LocalPreviousResultsFragment.SearchFilterSection());

        //area results
        transaction.add(areaResultsSectionCt = new HeaderFooterDataSection(getActivity())
                .setHeader(areaHeader = new StaticText(R.layout.stats_section_header_local, R.id.text, "%s: <b>%s</b>", new Object[]{criteria.subAreaName.toUpperCase(), criteria.areaName.toUpperCase()}))
                .setData(areaResultsSection = new LocalPreviousResultsFragment.AreaResultsSection(getActivity()))
        );

        //bottom section

        if (criteria.zoom != ZoomLevel.Country) {
            transaction.add(majorMetroSectionCt);
        }

        transaction.commit();
    }

    private void createMajorMetroSection() {
        majorMetroSectionCt = new HeaderFooterDataSection(getActivity())
                .setHeader(majorMetroHeader = new MajorMetroHeaderRow())
                .setData(majorMetroSection = new MajorMetroSection(getActivity()));
    }

    private void createPartyResultsSection() {
        partyResultsSectionCt = new HeaderFooterDataSection(getActivity())
                .setData(livePartyResultsSection = new LivePartyResultsSection(getActivity()));
        mapKey = new LocalPreviousResultsFragment.MapKey();
    }

    /**
     * Builds the default criteria only once: live results, municipality elections, Country zoom
     * and the 2016 year constant. An existing criteria object is returned unchanged.
     */
    @Override
    public StatsFragment.Criteria createCriteria() {
        if (criteria == null) {
            criteria = new StatsFragment.Criteria(StatsType.LiveResults, ElectionType.Municipality, ZoomLevel.Country, ELECTIONS_YEAR_2016);
        }
        return criteria;
    }

    /**
     * Country zoom shows the rollup; the party results, map key and voter stats follow the rollup
     * flag; area results have data only when the rollup is active. Province differs only in giving
     * area results data unless it is a Ward election. Municipality hides the rollup and hides
     * party results, key and voter stats for Ward elections. Every other zoom shows everything but
     * the rollup. In each case the metros are hidden for District elections. This must run after
     * buildUi, because it acts on the sections buildUi just created.
     */
    private void doVisibilityWork() {
        if (criteria.zoom == ZoomLevel.Country) {
            rollupSection.setVisible(true);
            majorMetroSectionCt.setVisible(!isRollupActive && criteria.electionType != ElectionType.District);
            partyResultsSectionCt.setVisible(isRollupActive);
            mapKey.setVisible(isRollupActive);
            areaResultsSection.setHasData(isRollupActive);
            voterStatsSectionCt.setVisible(isRollupActive);
        } else if (criteria.zoom == ZoomLevel.Province) {
            boolean isWardElection = criteria.electionType == ElectionType.Ward;
            rollupSection.setVisible(true);
            partyResultsSectionCt.setVisible(isRollupActive);
            mapKey.setVisible(isRollupActive);
            voterStatsSectionCt.setVisible(isRollupActive);
            areaResultsSection.setHasData(!isWardElection);
            majorMetroSectionCt.setVisible(!isRollupActive && criteria.electionType != ElectionType.District);
        } else if (criteria.zoom == ZoomLevel.Municipality) {
            boolean isNotWard = criteria.electionType != ElectionType.Ward;
            partyResultsSectionCt.setVisible(isNotWard);
            mapKey.setVisible(isNotWard);
            rollupSection.setVisible(false);
            voterStatsSectionCt.setVisible(isNotWard);
            areaResultsSection.setHasData(true);
            majorMetroSectionCt.setVisible(criteria.electionType != ElectionType.District);
        } else {
            partyResultsSectionCt.setVisible(true);
            mapKey.setVisible(true);
            rollupSection.setVisible(false);
            voterStatsSectionCt.setVisible(true);
            areaResultsSection.setHasData(true);
            majorMetroSectionCt.setVisible(criteria.electionType != ElectionType.District);
        }

        areaResultsSectionCt.setVisible(criteria.zoom != ZoomLevel.VotingDistrict);
    }

    @Override
    public void onCriteriaChanged() {
        // Restarting here puts the next timed refresh a full interval after this one, whether the
        // change came from the button, a metro selection or the timer.
        start();
        // Stamped before the voter stats load, so the "as at" text shows when the refresh was
        // requested, not when the data arrived.
        lastUpdated = Calendar.getInstance().getTime();

        App.log().debug(LocalLiveResultsFragment.class, "Refreshing LocalLiveResults map");

        //rebuild ui
        if (adapter != null) {
            buildUi(adapter);
        }

        // Visibility has to be set before the isVisible checks below, because those checks decide
        // which sections make a server call.
        doVisibilityWork();

        //reload visible sections
        if (majorMetroSectionCt.isVisible()) {
            majorMetroSection.load();
            majorMetroHeader.setText(getString(R.string.major_metros_header, criteria.electionType.toString()));
        }
        if (partyResultsSectionCt.isVisible()) {
            livePartyResultsSection.load();
        }
        if (voterStatsSectionCt.isVisible()) {
            voterStatsHeader.setText(String.format("<b><font color='#000000'>VOTER STATS:</font></b> <b>%s</b>", criteria.areaName.toUpperCase()));
            voterStatsSection.load();
        }
        if (areaResultsSectionCt.isVisible()) {
            areaHeader.setText(getAreaHeaderText());
            areaResultsSection.load();
        }
    }

    /**
     * The nested choice picks the area header. An active rollup at Country zoom gives the rollup
     * text with election type and sub-area. Municipality zoom gives the ward-selection text for
     * Ward elections and the "wards in" area text otherwise. Ward zoom gives the voting-districts
     * text for the area. Anything else, for example Province zoom, gives the select-for-results
     * text with sub-area and type.
     */
    private String getAreaHeaderText() {
        return ((isRollupActive) && criteria.zoom == ZoomLevel.Country) ?
                String.format(getString(R.string.area_text_rollup_results), criteria.electionType, criteria.subAreaName) :
                criteria.zoom == ZoomLevel.Municipality ?
                        criteria.electionType == ElectionType.Ward ?
                                String.format(getString(R.string.area_text_select_ward), criteria.electionType) :
                                String.format(getString(R.string.area_text_wards_in), criteria.areaName) :
                        criteria.zoom == ZoomLevel.Ward ?
                                String.format(getString(R.string.area_text_vd_for_ward), criteria.areaName)
                                : String.format(getString(R.string.area_text_select_for_results), criteria.subAreaName, criteria.electionType);
    }

    /**
     * Shared by every call through displayDate. The English locale fixes the day and month names,
     * and hh is a 12-hour field with no AM/PM marker.
     */
    static SimpleDateFormat displayDate = new SimpleDateFormat("EEE, d MMM hh:mm", Locale.ENGLISH);


    public String displayDate(Date lastUpdated) {
        return displayDate.format(lastUpdated);
    }

    /**
     * Fetches grouped party results and shows at most five rows, followed by a show-all button
     * when more results exist. Clicking the button re-renders the cached data without a new server
     * call.
     */
    public class LivePartyResultsSection extends DataSection implements Callback<PartyResultEntity<PartyResultCollection>>, View.OnClickListener {
        PartyResultEntity<PartyResultCollection> data;
        boolean showAll;

        public LivePartyResultsSection(Context context) {
            super(context);
        }

        @Override
        public void load() {
            super.load();
            callServer();
        }

        protected void callServer() {
            Log.d(LocalLiveResultsFragment.TAG, "Fetching data for the party result area.");

            // This writes to the shared criteria object, so every section that reads criteria
            // after this fetch sees this year constant.
            criteria.electionYear = ELECTIONS_YEAR_2016;
            ElectionsService.instance().getGroupedPartyResults(criteria, this);
        }

        protected Section createRow(PartyResultCollection result, boolean showLine) {
            return new LocalLivePartyResultsRow(result, showLine, getContext());
        }

        @Override
        public void onClick(View v) {
            // showAll is never set back to false; only a fresh section instance created by buildUi
            // starts again at five rows.
            showAll = true;
            App.log().debug(this, "showAll Click %s", showAll);
            onResult(data);
        }

        @Override
        public void onResult(PartyResultEntity<PartyResultCollection> result) {
            Log.d(LocalLiveResultsFragment.TAG, "Data retrieved...");
            Log.d(LocalLiveResultsFragment.TAG, result.toString());

            data = result;

            ArrayList<PartyResultCollection> results = result.getResults();

            App.log().debug(this, "onResult %s %s", results.size(), Looper.myLooper() == Looper.getMainLooper());

            ArrayList<Section> rows = new ArrayList<>();
            // With 8 results: 5 rows, where only the fifth has no line because i < 4, plus the
            // button. With 3 results: 3 rows and no button. With showAll set, size equals the
            // result count, so no button is added.
            int size = Math.min(5, results.size());
            if (showAll) {
                size = results.size();
            }

            for (int i = 0; i < size; i++) {
                rows.add(createRow(results.get(i), i < size - 1));
            }

            App.log().debug(this, "showAll %s", showAll);
            if (size != results.size()) {
                // add "Show All" button
                rows.add(new Btn(this, LocalLiveResultsFragment.this.getString(R.string.show_all_results).toUpperCase()));
            }

            getDataSource().update(rows);
        }
    }

    public class LiveVoterStatsSection extends LocalPreviousResultsFragment.VoterStatsSection {

        public LiveVoterStatsSection(Context context) {
            super(context);
        }

        @Override
        public void onResult(VoterStats result) {
            // Builds three rows. The percentage text is "0" when registered voters are above zero
            // and "No Data" otherwise. The third label embeds the lastUpdated stamp. The update is
            // posted to the UI thread because this callback may run on another thread.
            App.log().debug(this, "onResult %s %s", result, Looper.myLooper() == Looper.getMainLooper());

            final ArrayList<Section> items = new ArrayList<>();

            boolean hasResults = result.getRegisteredVoters() > 0;
            String percTxt = hasResults ? "0" : "No Data";

            items.add(new VoterStatsRow("Registered Voters", result.getRegisteredVoters(), percTxt, true, false));
            items.add(new VoterStatsRow("Total Votes Cast", result.getVotesCast(), percTxt, true, false));
            items.add(new VoterStatsRow("Total Valid Votes<br/><font color='#868686'><small>as at " + displayDate(lastUpdated) + "</small></font>", result.getValidVotes(), percTxt, false, false));

            Ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getDataSource().update(items);
                }
            });
        }
    }

    /**
     * Lists one row per metro. Each row gets this section as its listener, so selecting a row
     * drills into that metro.
     */
    public class MajorMetroSection extends DataSection implements Callback<PartyResultEntity<MetroPartyResult>>, MajorMetroListener {
        PartyResultEntity<MetroPartyResult> data;

        public MajorMetroSection(Context context) {
            super(context);
        }

        @Override
        public void load() {
            super.load();
            callServer();
        }

        protected void callServer() {
            Log.d(TAG, "Fetching data for major metros section.");
            ElectionsService.instance().getMajorMetros(criteria, this);
        }

        protected Section createRow(MetroPartyResult result, boolean showLine) {
            return new LocalLiveMajorMetroRow(this, result, showLine, getContext());
        }

        @Override
        public void onResult(PartyResultEntity<MetroPartyResult> result) {
            // A null result clears the rows instead of leaving the previous metros on screen.
            if (result == null) {
                getDataSource().update(new ArrayList<Section>());
            } else {
                Log.d(TAG, "Data retrieved...");
                Log.d(TAG, result.toString());

                ArrayList<MetroPartyResult> results = result.getResults();
                App.log().debug(this, "onResult %s %s", results.size(), Looper.myLooper() == Looper.getMainLooper());
                data = result;
                ArrayList<Section> rows = new ArrayList<>();
                int size = results.size();

                for (int i = 0; i < size; i++)
                    rows.add(createRow(results.get(i), i < size - 1));

                getDataSource().update(rows);
            }
        }

        @Override
        public void onMajorMetroSelected(MetroPartyResult result) {
            App.log().debug(this, "Major Metro selected %s", result);

            setupStackAndCriteria(result);
        }

        /**
         * StatsUtils fills the drill stack and updates the criteria for the chosen metro. The
         * district and ward flags are reset, and then criteriaChanged reloads every section for
         * the new area.
         */
        private void setupStackAndCriteria(MetroPartyResult result) {
            StatsUtils.createMajorMetrosStackAndUpdateCriteria(getContext(), result, criteria, drillStack);

            isDistrictOnStack = false;
            isWardOnStack = false;
            criteriaChanged();
        }
    }

    /**
     * Registers this fragment under its own route. beforeLeave turns off the live fragment's
     * action bar before the inherited leave logic runs.
     */
    public static class Route extends LocalPreviousResultsFragment.Route {
        public static final String ROUTE = "local_live_results";

        public Route() {
            setFragmentClass(LocalLiveResultsFragment.class);
            setRoute(ROUTE);
        }

        @Override
        public boolean beforeLeave(NavigationController controller, Fragment frag, com.miritix.ui.nav.Route next, boolean afterHistory) {
            if (frag != null && frag instanceof LocalLiveResultsFragment) {
                ((LocalLiveResultsFragment) frag).actionbar.toggleActionbar(false);
            }

            return super.beforeLeave(controller, frag, next, afterHistory);
        }
    }
}
