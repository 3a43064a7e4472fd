/*
 * Shows previous local-election results as a stack of sections: a map web view, a roll-up toggle,
 * a year selector, party results with a map key, voter stats, an address search button and a list
 * of sub-areas. buildUi adds the sections once. Each change to the shared criteria then runs
 * onCriteriaChanged, which sets which sections show from the zoom level, election type and roll-up
 * state, and loads each visible data section from ElectionsService. Area results color the map
 * through updateMapColors. At voting-district zoom, party results color it instead. Row clicks
 * drill down. The year buttons, roll-up checkbox and address search change criteria,
 * isRollupActive or drillStack and then ask for a reload.
 */
package za.co.minotia.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.Callback;
import app.StringUtils;

import com.miritix.PartyResultBase;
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
import com.miritix.ui.sections.SimpleSection;
import com.miritix.ui.sections.StaticText;
import com.miritix.v1.GeoVotingStation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import za.co.minotia.ElectionType;
import za.co.minotia.ElectionsApp;
import za.co.minotia.ElectionsService;
import za.co.minotia.ParentElectionType;
import za.co.minotia.R;

/**
 * Local-election version of the stats screen. Its inner sections read and change the outer
 * criteria, isRollupActive and drillStack directly, so they only work as inner classes of an
 * attached instance.
 */
public class LocalPreviousResultsFragment extends StatsFragment {
    private static final String TAG = LocalPreviousResultsFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the Local parent type is already in place while the base
        // creation runs.
        this.setParentElectionType(ParentElectionType.Local);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getRouteValue() {
        // Key for this screen's route; the nested Route class registers the same constant.
        return Route.ROUTE;
    }

    /**
     * Every section field below is assigned inside buildUi, so doVisibilityWork and
     * onCriteriaChanged must not run before buildUi.
     */
    protected YearSelector yearSelector;

    /**
     * Container fields ending in Ct wrap a header and a data section; visibility is toggled on the
     * container, while loading happens on the data section inside it.
     */
    protected HeaderFooterDataSection partyResultsSectionCt;

    protected SearchView filterResultsSearchView;

    protected PartyResultsSection partyResultsSection;

    protected HeaderFooterDataSection voterStatsSectionCt;
    protected StaticText voterStatsHeader;
    protected VoterStatsSection voterStatsSection;

    protected HeaderFooterDataSection areaResultsSectionCt;
    protected StaticText areaHeader;
    protected AreaResultsSection areaResultsSection;

    protected MapKey mapKey;

    /**
     * Header row of the party results container, built for the Local parent type.
     */
    protected PartyHeaderRow partyHeader;


    @Override
    public void buildUi(Adapter adapter) {

        // Upper-cased only when non-empty, so a null or empty area name is passed through
        // unchanged to the header formats below.
        String areaName = StringUtils.isNotEmpty(criteria.areaName) ? criteria.areaName.toUpperCase() : criteria.areaName;

        // Adding in this order sets the on-screen order of the sections. The fields are assigned
        // inline so that later visibility and loading code can reach each section. The area header
        // first shows the area name twice; getAreaHeaderText replaces it on each criteria change.
        adapter.beginUpdate()
                .add(webView)
                .add(rollupSection = new RollupSection())
                .add(yearSelector = new YearSelector(ParentElectionType.Local))
                .add(partyResultsSectionCt = new HeaderFooterDataSection(getActivity())
                        .setHeader(partyHeader = new PartyHeaderRow((ParentElectionType.Local)))
                        .setData(partyResultsSection = new PartyResultsSection(getActivity())))
                .add(mapKey = new MapKey())
                .add(voterStatsSectionCt = new HeaderFooterDataSection(getActivity())
                        .setHeader(voterStatsHeader = new StaticText(R.layout.stats_section_header_local, R.id.text, "<font color='#000000'>VOTER STATS:</font> <b>%s</b>", new Object[]{areaName}))
                        .setData(voterStatsSection = new VoterStatsSection(getActivity())))
                .add(new SearchFilterSection())
                .add(areaResultsSectionCt = new HeaderFooterDataSection(getActivity())
                        .setHeader(areaHeader = new StaticText(R.layout.stats_section_header_local, R.id.text, "%s: <b>%s</b>", new Object[]{areaName, areaName}))
                        .setData(areaResultsSection = new AreaResultsSection(getActivity())))
                .commit();
    }

    /**
     * check if all the conditions are met so we reset the colors
     *
     * @return true at country zoom when roll-up is not active
     */
    private boolean shouldResetColors() {
        // Example: zoom Country with the roll-up checkbox unticked gives true, so updateMapColors
        // sends an empty color map and the map shows no party colors.
        return (criteria.zoom == ZoomLevel.Country) && (!isRollupActive);
    }

    /**
     * Colors the map from area results in one of three ways. An empty result or a reset condition
     * sends an empty map. Voting-district zoom colors only the first result at full opacity. Any
     * other case colors every result with opacity scaled per party. Every branch sets
     * colorsDataLoaded before handing the map to the web view.
     */
    public void updateMapColors(ArrayList<PartyResultBase> result) {
        App.log().debug(this, "onAreaData: %s", result.size());
        HashMap<String, MapColor> colors = new HashMap<>();

        if (result.size() == 0 || shouldResetColors()) {
            // reset the map colors
            colorsDataLoaded = true;
            webView.setColors(colors);
        } else if (criteria.zoom == ZoomLevel.VotingDistrict) {

            // Only the first entry is used at this zoom, and its area gets opacity 1.
            PartyResultBase district = result.get(0);

            MapColor mc = new MapColor();

            mc.color = StatsUtils.getPartyHtmlColor(district);
            mc.opacity = 1f;

            colors.put(StatsUtils.getPartyResultId(district, criteria.electionType), mc);
            colorsDataLoaded = true;
            webView.setColors(colors);

        } else {
            /**
             * Find the highest percentage per party so the opacity can be scaled against it
             */
            Map<String, Double> partyMax = new HashMap<String, Double>();
            // The maximum is kept per display abbreviation, so results sharing an abbreviation
            // share one maximum. A null entry means the abbreviation has not been seen yet.
            for (PartyResultBase r : result) {
                Double max = partyMax.get(r.getPartyDisplayAbbreviation());
                if (max == null || max < r.getPercOfVotes()) {
                    partyMax.put(r.getPartyDisplayAbbreviation(), r.getPercOfVotes());
                }
            }

            for (PartyResultBase r : result) {
                MapColor mc = new MapColor();

                mc.color = StatsUtils.getPartyHtmlColor(r);

                // Never null here, because the first loop stored a maximum for every abbreviation
                // in the result.
                Double increase = 100 - partyMax.get(r.getPartyDisplayAbbreviation());

                // Shifts each value so the party's strongest area gets opacity 1.0. Example: with
                // a party maximum of 60, increase is 40; an area at 45 gets (45+40)/100 = 0.85 and
                // the area at 60 gets 1.0.
                mc.opacity = (float) ((r.getPercOfVotes() + increase) / 100.0);

                App.log().debug(this, "color calc: party:%s perc:%s calculated:%s max:%s inc:%s", r.getPartyDisplayAbbreviation(), r.getPercOfVotes(), mc.opacity, partyMax.get(r.getPartyDisplayAbbreviation()), 100 - partyMax.get(r.getPartyDisplayAbbreviation()));


                // Keyed by area id derived from the result and election type; a second result with
                // the same id overwrites the first.
                colors.put(StatsUtils.getPartyResultId(r, criteria.electionType), mc);
            }

            colorsDataLoaded = true;
            webView.setColors(colors);

        }
    }

    @Override
    public Criteria createCriteria() {
        // Starting view: previous results for municipal elections at country zoom. The year is
        // "2016" when the map config enables it, otherwise "2011".
        return new Criteria(StatsType.PreviousResults, ElectionType.Municipality, ZoomLevel.Country, ElectionsApp.config().getMapConfig().isYear2016Enabled() ? "2016" : "2011");
    }

    /**
     * Country and Province zoom show the roll-up toggle and show party results, key and voter
     * stats only while roll-up is active. Municipality zoom hides the roll-up and hides those
     * three for ward elections. Other zoom levels show all three without the roll-up. setHasData
     * picks the row layout for the next area load.
     */
    private void doVisibilityWork() {
        if (criteria.zoom == ZoomLevel.Country) {
            rollupSection.setVisible(true);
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
            // At province zoom the detailed area row layout is used for every election type except
            // Ward.
            areaResultsSection.setHasData(!isWardElection);
        } else if (criteria.zoom == ZoomLevel.Municipality) {

            boolean isNotWard = criteria.electionType != ElectionType.Ward;
            partyResultsSectionCt.setVisible(isNotWard);
            mapKey.setVisible(isNotWard);
            rollupSection.setVisible(false);
            voterStatsSectionCt.setVisible(isNotWard);
            areaResultsSection.setHasData(true);
        } else {
            partyResultsSectionCt.setVisible(true);
            mapKey.setVisible(true);
            rollupSection.setVisible(false);
            voterStatsSectionCt.setVisible(true);
            areaResultsSection.setHasData(true);
        }

        // Sub-areas are listed at every zoom except VotingDistrict, the lowest level, where the
        // area container is hidden and its header and load are skipped.
        if (criteria.zoom == ZoomLevel.VotingDistrict) {
            areaResultsSectionCt.setVisible(false);
        } else {
            areaResultsSectionCt.setVisible(true);
        }

    }

    @Override
    public void onCriteriaChanged() {
        // Cleared first so the flag stays false until one of the loads below sends new colors to
        // the map.
        colorsDataLoaded = false;

        // Must run before the checks below, because each load is gated on the visibility it sets;
        // hidden sections are not fetched at all.
        doVisibilityWork();

        if (partyResultsSectionCt.isVisible()) {
            partyResultsSection.load();
        }

        if (voterStatsSectionCt.isVisible()) {
            // Rebuilt from the current area name on every change, because the header made in
            // buildUi holds the name from when the screen was built.
            voterStatsHeader.setText(String.format(" <b><font color='#000000'>VOTER STATS:</font></b> <b>%s</b>", StringUtils.isNotEmpty(criteria.areaName) ? criteria.areaName.toUpperCase() : criteria.areaName));
            voterStatsSection.load();
        }

        if (areaResultsSectionCt.isVisible()) {
            areaHeader.setText(getAreaHeaderText());
            // At country zoom without roll-up this load still runs, and its result makes
            // updateMapColors clear the map.
            areaResultsSection.load();
        }

    }

    /**
     * Picks a resource string by the first matching case. Example: Municipality zoom with a Ward
     * election gives the select-ward text with "ward". The same zoom with a municipality that has
     * no wards lists voting districts in that municipality. Otherwise it lists its wards.
     */
    private String getAreaHeaderText() {
        String headerText;

        if (isRollupActive && criteria.zoom == ZoomLevel.Country) {
            headerText =  String.format(getString(R.string.area_text_rollup_results), criteria.electionType.toString().toLowerCase(), criteria.subAreaName.toLowerCase());
        } else if (criteria.zoom == ZoomLevel.District && criteria.electionType == ElectionType.District) {
            headerText = String.format(getString(R.string.area_text_locals_for_district), criteria.areaName);
        } else if (criteria.zoom == ZoomLevel.Municipality) {
            if (criteria.electionType == ElectionType.Ward) {
                headerText = String.format(getString(R.string.area_text_select_ward), criteria.electionType.toString().toLowerCase());
            } else if (criteria.isMunWithNoWards) {
                headerText = String.format(getString(R.string.area_text_vds_in_municipality), criteria.areaName);
            } else {
                headerText = String.format(getString(R.string.area_text_wards_in), criteria.areaName);
            }
        } else if (criteria.zoom == ZoomLevel.Ward) {
            if (criteria.electionType == ElectionType.Ward) {
                headerText = String.format(getString(R.string.area_text_vd_for_ward_type_ward), criteria.areaName);
            } else {
                headerText = String.format(getString(R.string.area_text_vd_for_ward), criteria.areaName);
            }
        } else {
            // Fallback for any case not matched above, such as Country without roll-up, Province,
            // or District zoom with a non-District election type.
            headerText = String.format(getString(R.string.area_text_select_for_results), criteria.subAreaName.toLowerCase(), criteria.electionType.toString().toLowerCase());
        }

        return headerText;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the address-search request code is handled; other request codes are left to the
        // base class.
        if (requestCode == SearchFilterSection.VOTING_DISTRICT_BY_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                isSearchResult = true;
                // The search-result bar is shown on any OK result, but the text and criteria are
                // only updated when the intent holds a voting station.
                searchResultContainer.setVisibility(View.VISIBLE);
                GeoVotingStation geoVotingStation = AddressSearchActivity.getGeoVotingStationFromIntent(data);
                String votingStationAddress = AddressSearchActivity.getAddressFromIntent(data);
                if (geoVotingStation != null) {
                    searchResultView.setText(votingStationAddress);
                    App.log().debug(TAG, geoVotingStation.toString());
                    setupStackAndCriteria(geoVotingStation, this.criteria);
                }
            }
        }
    }

    /**
     * StatsUtils rebuilds drillStack and updates criteria for the found station; the District and
     * Ward flags are then read back from that new stack.
     */
    private void setupStackAndCriteria(GeoVotingStation geoVotingStation, Criteria criteria) {
        StatsUtils.createSearchResultBackStackAndUpdateCriteria(getContext(), geoVotingStation, criteria, drillStack);
        isDistrictOnStack = StatsUtils.isZoomLevelOnStack(ZoomLevel.District, drillStack);
        isWardOnStack = StatsUtils.isZoomLevelOnStack(ZoomLevel.Ward, drillStack);
        // A District election cannot be shown without a district level on the stack, so the type
        // switches to Municipality and the tab at index 1 is selected. This branch does not call
        // criteriaChanged itself.
        if (!isDistrictOnStack && criteria.electionType == ElectionType.District) {
            criteria.electionType = ElectionType.Municipality;
            TabLayout.Tab localElectionTab = tabElectionTypes.getTabAt(1);
            if (localElectionTab != null) {
                localElectionTab.select();
                tabElectionTypes.setScrollPosition(1, 0f, true);
            }

        } else {
            criteriaChanged();
        }
    }


    /**
     * Checkbox that turns roll-up mode on or off. The mode is stored in the outer isRollupActive
     * and drives visibility, the area header and map coloring.
     */
    public class RollupSection extends SimpleSection implements CompoundButton.OnCheckedChangeListener {

        private TextView rollUpMessage;

        public RollupSection() {
            super(R.layout.stats_roll_up_key, View.NO_ID);
        }


        public RollupSection(int layoutId) {
            super(layoutId, View.NO_ID);
        }

        @Override
        public void bindView(int position, View view) {

            mapRollUpCheckBox = view.findViewById(R.id.rollup_checkbox);
            // The listener is detached while the box is set from isRollupActive, so rebinding a
            // row does not fire onCheckedChanged and reload. It is reattached afterwards.
            mapRollUpCheckBox.setOnCheckedChangeListener(null);
            mapRollUpCheckBox.setChecked(isRollupActive);
            mapRollUpCheckBox.setOnCheckedChangeListener(this);

            rollUpMessage = view.findViewById(R.id.roll_up_active_warning);

            rollUpMessage.setVisibility(isRollupActive ? View.VISIBLE : View.GONE);

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            App.log().debug("CheckBox", "Changed");

            // Changes are ignored until bindView has found the warning text. Turning roll-up on
            // clears the drill stack and resets criteria to country zoom, keeping the stats type,
            // election type and year. Turning it off keeps the criteria, and both ways reload.
            if (rollUpMessage != null) {
                isRollupActive = isChecked;
                rollUpMessage.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isRollupActive){
                    drillStack.clear();
                    criteria = new Criteria(criteria.type, criteria.electionType, ZoomLevel.Country, criteria.electionYear);
                }

                criteriaChanged();


            }

        }
    }

    /**
     * Legend for the map colors; its contents are hidden when the web view reports that the map is
     * not supported.
     */
    public class MapKey extends SimpleSection {
        public MapKey() {
            super(R.layout.stats_local_mapkey, View.NO_ID);
        }

        public MapKey(int layoutId) {
            super(layoutId, View.NO_ID);
        }

        public void bindView(int position, View view) {
            if (!webView.isMapSupported()) {
                new ViewBinder(view).visibility(R.id.mapKey, false);
            }
        }
    }


    /**
     * Lists the sub-areas for the current criteria and feeds the same results to the map colors.
     * hasData chooses between the detailed row layout and the plain one.
     */
    public class AreaResultsSection extends DataSection implements Callback<ArrayList<PartyResultBase>> {

        private boolean hasData = false;

        public AreaResultsSection(Context context) {
            super(context);
        }


        /**
         * super.load runs before the request so the base section's loading state is set before the
         * callback can arrive.
         */
        public void load() {
            super.load();

            callServer();
        }

        public void setHasData(boolean hasData) {
            this.hasData = hasData;
        }

        protected void callServer() {

            ElectionsService.instance().getAreaStats(criteria, this);
            App.log().debug("Criteria", criteria.toString());
        }

        @Override
        public void onResult(ArrayList<PartyResultBase> result) {

            App.log().debug(this, "onResult %s %s", result.size(), (Looper.myLooper() == Looper.getMainLooper()));

            // The map is colored before the rows are built, from the same list.
            updateMapColors(result);

            ArrayList<Section> items = new ArrayList<Section>();

            PartyResultBase last;

            // The last entry is remembered so every row except it gets a divider. Example: three
            // results give lines under the first two rows only. The check compares by reference.
            if (result.size() > 0) {
                last = result.get(result.size() - 1);
            } else {
                last = null;
            }

            for (PartyResultBase r : result) {
                items.add(createRow(r, r != last));
            }

            getDataSource().update(items);
        }

        /**
         * Row factory; subclasses can override it to build a different row for each result.
         */
        public Section createRow(PartyResultBase r, boolean showLine) {
            return new AreaStatsRow(r, showLine);
        }

        public class AreaStatsRow extends SimpleSection implements View.OnClickListener {

            PartyResultBase info;
            boolean showLine;

            public AreaStatsRow(PartyResultBase info, boolean showLine) {
                // The layout is chosen once, when the row is built. Rows created before a later
                // setHasData call keep their old layout, and bindView follows it.
                super(hasData ? R.layout.stats_areastats_row : R.layout.stats_sub_area_row, View.NO_ID);
                this.info = info;
                this.showLine = showLine;
            }

            /**
             * A row with no party or a zero percentage shows the no-results string. Otherwise it
             * shows a sentence naming the party, its percentage (the %% prints a literal percent
             * sign) and the election type name.
             */
            private String getRowDetailText() {
                String rowText;

                if (StringUtils.isEmpty(info.getParty()) || info.getPercOfVotes() == 0) {
                    rowText = getString(R.string.no_results_received);
                } else {
                    rowText = String.format("The <b>%s</b> received <b>%s%%</b> of the %s vote", info.getPartyDisplayAbbreviation(), info.getPercOfVotes(), criteria.electionType.name());
                }
                return rowText;
            }


            public void bindView(int position, View view) {
                // The detailed layout shows title, HTML subtitle, divider and a line graph in the
                // party color. The plain layout shows only title and divider. Both are clickable.
                if (layout() == R.layout.stats_areastats_row) {
                    new ViewBinder(view)
                            .onClick(this)
                            .text(R.id.title, StatsUtils.getPartyResultDisplayName(info, criteria.electionType))
                            .html(R.id.subtitle, getRowDetailText())
                            .visibility(R.id.line, showLine)
                            .view(R.id.graph, LineGraph.class)
                            .setPercentage(info.getPercOfVotes())
                            .setColor(StatsUtils.getPartyColor(info));
                } else {
                    new ViewBinder(view).onClick(this)
                            .text(R.id.title, StatsUtils.getPartyResultDisplayName(info, criteria.electionType))
                            .visibility(R.id.line, showLine);
                }
            }

            /**
             * Drills into the area this row stands for, using the area type, id and name derived
             * from the result and the current election type.
             */
            @Override
            public void onClick(View view) {
                App.log().debug(LocalPreviousResultsFragment.this, "area row click %s %s", criteria.areaId, criteria.zoom);

                drillDown(StatsUtils.getPartyAreaType(info, criteria.electionType), StatsUtils.getPartyResultId(info, criteria.electionType), StatsUtils.getPartyResultDisplayName(info, criteria.electionType));
            }
        }
    }

    /**
     * Party results for the current criteria, limited to five rows until the show-all button is
     * pressed. data keeps the last result so the button can redraw without a new request.
     */
    public class PartyResultsSection extends DataSection implements Callback<ArrayList<PartyResultBase>>, View.OnClickListener {
        ArrayList<PartyResultBase> data;
        /**
         * Only ever set to true, so after one show-all click every later load shows the full list.
         */
        boolean showAll;

        public PartyResultsSection(Context context) {
            super(context);
        }

        public void load() {
            super.load();

            callServer();
        }

        protected void callServer() {

            ElectionsService.instance().getPartyResults(criteria, this);
        }

        @Override
        public void onResult(final ArrayList<PartyResultBase> result) {
            App.log().debug(this, "onResult %s %s", result.size(), (Looper.myLooper() == Looper.getMainLooper()));

            data = result;

            ArrayList<Section> items = new ArrayList<Section>();

            // Example: eight results give five rows, the fifth without a divider, plus the
            // show-all button. Three results give three rows and no button.
            int size = Math.min(5, result.size());

            if (showAll) {
                size = result.size();
            }

            for (int i = 0; i < size; i++) {
                items.add(createRow(result.get(i), i < size - 1));
            }

            App.log().debug(this, "showAll %s", showAll);

            if (size != result.size()) {
                items.add(new Btn(this, getString(R.string.show_all_results).toUpperCase()));
            }

            // The list update and the voting-district coloring are posted to the UI thread. items
            // and result are captured by the runnable.
            Ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getDataSource().update(items);
                    if (criteria.zoom == ZoomLevel.VotingDistrict) {
                        // The area container is hidden at this zoom, so the map color for a single
                        // voting district comes from the party results here.
                        updateMapColorsForVotingDistrict(result);
                    }
                }
            });
        }

        /**
         * Colors only the current area id, with the first result's party color at full opacity. An
         * empty result passes null to get the color.
         */
        protected void updateMapColorsForVotingDistrict(ArrayList<PartyResultBase> result) {
            App.log().debug(this, "updating colors");
            Map<String, MapColor> colors = new HashMap<String, MapColor>();

            MapColor mc = new MapColor();

            if (result.size() > 0) {
                mc.color = StatsUtils.getPartyHtmlColor(result.get(0));
            } else {
                mc.color = StatsUtils.getPartyHtmlColor(null);
            }

            mc.opacity = 1;

            colors.put(criteria.areaId, mc);

            colorsDataLoaded = true;
            webView.setColors(colors);
        }

        protected Section createRow(PartyResultBase party, boolean showLine) {
            return new PartyResultsRow(party, false, showLine, ParentElectionType.Local);
        }

        /**
         * Handles the show-all button: redraws from the cached data instead of calling the server
         * again.
         */
        public void onClick(View view) {
            showAll = true;
            App.log().debug(this, "showAll Click %s", showAll);
            onResult(data);
        }
    }

    /**
     * Shows registered voters, votes cast and valid votes for the current criteria as three rows.
     */
    public class VoterStatsSection extends DataSection implements Callback<VoterStats> {

        public VoterStatsSection(Context context) {
            super(context);
        }

        @Override
        public void load() {
            super.load();
            callServer();
        }

        protected void callServer() {
            ElectionsService.instance().getVoterStats(criteria, this);
        }

        @Override
        public void onResult(VoterStats result) {

            App.log().debug(this, "onResult %s %s", result, (Looper.myLooper() == Looper.getMainLooper()));

            final ArrayList<Section> items = new ArrayList<Section>();

            // Registered voters above zero count as having results. The text passed as each row's
            // third argument is "0" in that case and "No Data" otherwise.
            boolean hasResults = result.getRegisteredVoters() > 0;

            String rowValue = hasResults ? "0" : "No Data";

            items.add(new VoterStatsRow("Registered Voters", result.getRegisteredVoters(), rowValue, true, false));
            items.add(new VoterStatsRow("Total Votes Cast", result.getVotesCast(), rowValue, true, false));
            items.add(new VoterStatsRow("Total Valid Votes", result.getValidVotes(), rowValue, false, false));

            // Posted to the UI thread, as the party results update is.
            Ui.runOnUiThread(new Runnable() {
                public void run() {
                    getDataSource().update(items);
                }
            });
        }
    }

    /**
     * Radio group whose button tags hold election years; a checked button sets
     * criteria.electionYear.
     */
    public class YearSelector extends SimpleSection implements RadioGroup.OnCheckedChangeListener {
        Map<String, Integer> yearIndex = new HashMap<String, Integer>();

        public YearSelector(int layout) {
            super(layout, R.id.yearSelector);
        }

        public YearSelector(ParentElectionType parentElectionType) {
            // The National parent type uses the national layout; any other type uses the local
            // one.
            super(parentElectionType == ParentElectionType.National ? R.layout.stats_year_selector : R.layout.stats_local_year_selector, R.id.yearSelector);
        }

        public void bindView(int position, View view) {
            RadioGroup grp = (RadioGroup) view;

            // The listener is detached while buttons are checked from criteria, so binding does
            // not call criteriaChanged. It is reattached at the end.
            grp.setOnCheckedChangeListener(null);

            for (int i = 0; i < grp.getChildCount(); i++) {
                View v = grp.getChildAt(i);

                // Every RadioButton child needs a tag, because the tag's toString is called on
                // each one.
                if (v instanceof RadioButton) {
                    RadioButton btn = (RadioButton) v;
                    // The "2016" button is shown only when the map config enables that year. The
                    // button matching criteria.electionYear is checked, compared without case. The
                    // "2000" button is kept in localYear2000Button.
                    if (btn.getTag().toString().equalsIgnoreCase("2016")) {
                        btn.setVisibility(ElectionsApp.config().getMapConfig().isYear2016Enabled() ? View.VISIBLE : View.GONE);
                    }

                    if (btn.getTag().toString().equalsIgnoreCase(criteria.electionYear)) {
                        btn.setChecked(true);
                    }
                    if (btn.getTag().toString().equalsIgnoreCase("2000")){
                        localYear2000Button = btn;
                    }
                }
            }

            grp.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The checked button's tag becomes the election year, then the whole screen reloads.
            criteria.electionYear = ((RadioButton) group.findViewById(checkedId)).getTag().toString();
            criteriaChanged();
        }
    }

    /**
     * Navigation entry that maps the route key to this fragment class.
     */
    public static class Route extends StatsRoute {
        public static final String ROUTE = "local_previous_results";

        public Route() {
            setFragmentClass(LocalPreviousResultsFragment.class);
            setRoute(ROUTE);
        }

        @Override
        public boolean beforeLeave(NavigationController controller, Fragment frag, com.miritix.ui.nav.Route next, boolean back) {
            if (frag != null) {
                if (frag instanceof LocalPreviousResultsFragment) {
                    ((LocalPreviousResultsFragment) frag).actionbar.toggleActionbar(false);
                }

            }

            return super.beforeLeave(controller, frag, next, back);
        }
    }

    /**
     * Row with a button that opens address search for the current election year.
     */
    public class SearchFilterSection extends SimpleSection {

        /**
         * Request code that onActivityResult matches to handle the returned voting station.
         */
        public static final int VOTING_DISTRICT_BY_ADDRESS = 1;

        public SearchFilterSection() {
            super(R.layout.stats_local_search_area, R.id.search_container);
        }

        public SearchFilterSection(int layout) {
            super(layout, R.id.search_container);
        }

        public void bindView(int position, View view) {

            Button searchButton = view.findViewById(R.id.search_address_button);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getActivity is null once the fragment is detached, and then the click does
                    // nothing. startActivityForResult is called on the fragment so the result
                    // comes back to its onActivityResult.
                    FragmentActivity act = LocalPreviousResultsFragment.this.getActivity();
                    if (act != null) {
                        Intent intent = new Intent(act, AddressSearchActivity.class);
                        intent.putExtra(AddressSearchActivity.ELECTION_YEAR_SEARCH, criteria.electionYear);
                        LocalPreviousResultsFragment.this.startActivityForResult(intent, VOTING_DISTRICT_BY_ADDRESS);
                    }
                }
            });

        }
    }


}
