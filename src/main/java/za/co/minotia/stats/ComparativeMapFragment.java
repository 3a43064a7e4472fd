/*
 * Shows how votes shifted between an election year and the one before it. buildUi stacks the
 * sponsor, map, key, year selector, title and three header-plus-data sections, and stores those
 * sections in fields that onCriteriaChanged later relies on, so buildUi must run first. On each
 * criteria change the fragment fetches vote-shift results, or reuses the cached lastShifts at
 * voting-district zoom. It turns each area's change in winning margin into a map colour and
 * opacity keyed by area id, then loads whichever sections are visible. The voter-stats section
 * also pushes its result into the party header row, so both fill from one request.
 */
package za.co.minotia.stats;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.Callback;

import com.miritix.ArrayUtils;
import com.miritix.ComparativeResult;
import com.miritix.PartyResultBase;
import com.miritix.Ui;
import com.miritix.VoteShiftingResult;
import com.miritix.app.App;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.DataSection;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SimpleSection;
import com.miritix.ui.sections.StaticText;

import java.util.ArrayList;
import java.util.HashMap;

import za.co.minotia.ElectionType;
import za.co.minotia.ElectionsService;
import za.co.minotia.R;
import za.co.minotia.SponsoredSection;

public class ComparativeMapFragment extends PreviousResultsFragment {

	 /**
	  * Assigned in buildUi and filled by ComparativeVoterStatsSection.onResult, so the header's
	  * party figures appear only after that section has loaded.
	  */
	 private ComparativePartyHeaderRow comparativeHeader;
	    private ComparativeVoterStatsSection comparativeStatsSection;
	    /**
	     * Replaced as a whole on every successful shift fetch and read at voting-district zoom. It
	     * starts empty, so zooming to a district before any fetch leaves the map colours
	     * unchanged.
	     */
	    public ArrayList<VoteShiftingResult> lastShifts = new ArrayList<>();

	    /**
	     * Matched case-insensitively against party abbreviations and names to pull this party out
	     * of the party list, and always shown in the header's winning slot.
	     */
	    private static final String ANC = "ANC";
	    private static final String ANC_HEX_COLOR = "#339933";
	    private static final String OPPOSITION_HEX_COLOR = "#8637bc";
	    /**
	     * Parsed once into ints for the row backgrounds, while MapColor.color takes the hex string
	     * form.
	     */
	    private static final int ANC_COLOR = Color.parseColor(ANC_HEX_COLOR);
	    private static final int OPPOSITION_COLOR = Color.parseColor(OPPOSITION_HEX_COLOR);

	    @Override
	    public void buildUi(Adapter adapter) {
	        // The add order sets the on-screen order. The inline assignments store the containers,
	        // sections and headers that onCriteriaChanged and the nested classes use. Header texts
	        // are formatted from the criteria here and formatted again in onCriteriaChanged.
	        adapter.beginUpdate()
	                .add(new SponsoredSection())
	                .add(webView)
	                .add(new MapKey(R.layout.stats_mapkey_comparative))
	                .add(new YearSelector(R.layout.stats_year_selector_comparative))
	                .add(new ComparativeTitle())
	                .add(partyResultsSectionCt = new HeaderFooterDataSection(getActivity()).setHeader(comparativeHeader = new ComparativePartyHeaderRow()).setData(partyResultsSection = new ComparativePartyRestultsSection(getActivity())))
	                .add(voterStatsSectionCt = new HeaderFooterDataSection(getActivity()).setHeader(voterStatsHeader = new StaticText(R.layout.stats_section_header, R.id.text, "OVERALL WINNER: <b>%s</b>", criteria.areaName.toUpperCase())).setData(comparativeStatsSection = new ComparativeVoterStatsSection(getActivity())))
	                .add(areaResultsSectionCt = new HeaderFooterDataSection(getActivity()).setHeader(areaHeader = new StaticText(R.layout.stats_section_header, R.id.text, "<b>%s</b>", criteria.subAreaName.toUpperCase())).setData(areaResultsSection = new ComparativeAreaResultsSection(getActivity())))
	                .commit();
	    }

	    @Override
	    public Criteria createCriteria() {
	        // Default criteria: comparative results for the national election at country zoom for
	        // year "2014".
	        return new Criteria(StatsType.ComparativeResults, ElectionType.National, ZoomLevel.Country, "2014");
	    }

	    @Override
	    public void onCriteriaChanged() {

	    	  // For provincial elections at country zoom the winner section is hidden, and the
	    	  // party section's visibility and both header texts are left as they were.
	    	  if (criteria.zoom == ZoomLevel.Country && criteria.electionType == ElectionType.Provincial) {
	              voterStatsSectionCt.setVisible(false);
	              areaResultsSectionCt.setVisible(true);
	          } else {
	              voterStatsHeader.setText(String.format("OVERALL WINNER: <b>%s</b>", criteria.areaName.toUpperCase()));
	              areaHeader.setText(String.format("<b>%s</b>", criteria.subAreaName.toUpperCase()));
	              partyResultsSectionCt.setVisible(true);
	              voterStatsSectionCt.setVisible(true);
	              partyResultsSection.showAll = false;
	              areaResultsSectionCt.setVisible(true);
	          }

	        // This overrides the area visibility set in either branch above: the sub-area list is
	        // hidden only at voting-district zoom.
	        areaResultsSectionCt.setVisible(criteria.zoom != ZoomLevel.VotingDistrict);

	        // At district zoom there is no network call. The first cached shift whose id matches
	        // areaId, ignoring case, is painted alone, or the map is cleared if none match. If the
	        // cache is empty, nothing is repainted.
	        if (criteria.zoom == ZoomLevel.VotingDistrict) {
	            if (lastShifts.size() > 0) {
	                VoteShiftingResult district = null;
	                for (VoteShiftingResult r : lastShifts) {
	                    if (criteria.areaId.equalsIgnoreCase(r.getId())) {
	                        district = r;
	                        break;
	                    }
	                }
	                if (district != null)
	                    comparativeUpdateMapColors(ArrayUtils.toList(new VoteShiftingResult[]{district}));
	                else
	                    comparativeUpdateMapColors(new ArrayList<>());
	            }

	        } else {

	            // At any other zoom shifts are fetched asynchronously. On success they are cached,
	            // then painted. An exception while painting is sent to onError, which logs it and
	            // clears the map.
	            ElectionsService.instance().getVotingShifts(criteria, new Callback<ArrayList<VoteShiftingResult>>() {
	                @Override
	                public void onResult(ArrayList<VoteShiftingResult> result) {
	                    try {
	                        lastShifts = result;
	                        comparativeUpdateMapColors(result);
	                    } catch (Exception e) {
	                        onError(e);
	                    }
	                }

	                @Override
	                public void onError(Throwable error) {
	                    App.log().error(ComparativeMapFragment.this, error);
	                    comparativeUpdateMapColors(new ArrayList<>());
	                }
	            });
	        }

	        // Each section loads only if visible, so this must run after the visibility changes
	        // above. A hidden section keeps its previous data.
	        if (partyResultsSectionCt.isVisible())
	            partyResultsSection.load();

	        if (voterStatsSectionCt.isVisible())
	            comparativeStatsSection.load();

	        if (areaResultsSectionCt.isVisible())
	            areaResultsSection.load();

	    }

	    /**
	     * The inherited party-based colouring is disabled, so only comparativeUpdateMapColors sets
	     * map colours in this fragment.
	     */
	    @Override
	    public void updateMapColors(ArrayList<PartyResultBase> result) {
	        // Do Nothing
	    }

	    /**
	     * Builds one MapColor per shift, keyed by its id, and hands the whole map to the web view
	     * in a single setColors call. An empty list still calls setColors with an empty map, which
	     * clears every area.
	     */
	    public void comparativeUpdateMapColors(ArrayList<VoteShiftingResult> votingShifts) {
	        App.log().debug(this, "comparativeUpdateMapColors: %s", votingShifts.size());
	        HashMap<String, MapColor> colors = new HashMap<>();
	        if (votingShifts.size() == 0) {
	            webView.setColors(colors);
	            return;
	        }

	        for (VoteShiftingResult votingShift : votingShifts) {
	            try {
	                MapColor color = new MapColor();
	                // A positive current ruling-party margin means that party leads now. If it
	                // also led before, the opacity is the change in margin and its sign picks the
	                // colour. For example, 12 now against 20 before gives -8, which becomes the
	                // opposition colour at 8. If the previous winner was the opposition, the swing
	                // is the previous opposition margin plus the current ruling margin.
	                if (votingShift.getCurrent() != null && votingShift.getCurrent().getRulingPartyWinningMargin() > 0) {

	                    // had an ANC Vote shift
	                    if (votingShift.getPrevious() != null && votingShift.getPrevious().getRulingPartyWinningMargin() > 0) {
	                        // anc vote shift from last year to this year
	                        color.opacity = (float) (votingShift.getCurrent().getRulingPartyWinningMargin() - votingShift.getPrevious().getRulingPartyWinningMargin());
	                        // Zero also falls into the else branch, giving the opposition colour
	                        // at zero strength. That is later bucketed to 0.2.
	                        if (color.opacity > 0) {
	                            color.color = ANC_HEX_COLOR;
	                        } else {
	                            color.color = OPPOSITION_HEX_COLOR;
	                            color.opacity *= -1;
	                        }
	                    } else if (votingShift.getPrevious() != null) {
	                        // got this year
	                        color.opacity = (float) (votingShift.getPrevious().getOppositionPartyWinningMargin() + votingShift.getCurrent().getRulingPartyWinningMargin());
	                        // With no previous result, neither branch runs, color stays null, and
	                        // the area is logged and skipped below.
	                        color.color = ANC_HEX_COLOR;
	                    }

	                } else if (votingShift.getCurrent() != null) {

	                    // had an opposition shift
	                    if (votingShift.getPrevious() != null && votingShift.getPrevious().getOppositionPartyWinningMargin() > 0) {
	                        // opposition vote shift from last year
	                        color.opacity = (float) (votingShift.getCurrent().getOppositionPartyWinningMargin() - votingShift.getPrevious().getOppositionPartyWinningMargin());
	                        // Mirrors the ruling-party case. A growing opposition margin keeps the
	                        // opposition colour, and a shrinking one flips to the ruling colour
	                        // with its sign made positive.
	                        if (color.opacity > 0) {
	                            color.color = OPPOSITION_HEX_COLOR;
	                        } else {
	                            color.color = ANC_HEX_COLOR;
	                            color.opacity *= -1;
	                        }
	                    } else if (votingShift.getPrevious() != null) {
	                        // got this year
	                        color.opacity = (float) (votingShift.getCurrent().getOppositionPartyWinningMargin() + votingShift.getPrevious().getRulingPartyWinningMargin());
	                        // Reached when the opposition leads now but did not lead before. The
	                        // swing adds the current opposition margin to the previous ruling
	                        // margin. A null current result skips both branches and leaves color
	                        // null.
	                        color.color = OPPOSITION_HEX_COLOR;
	                    }
	                }

	                // Raw margin points are bucketed into fixed opacities: 30 or more gives 1.0,
	                // 25 to under 30 gives 0.9, 20 gives 0.75, 15 gives 0.6, 10 gives 0.45, 5
	                // gives 0.3, and anything under 5 gives 0.2. For example, a swing of 8 becomes
	                // 0.3 and one of 27 becomes 0.9.
	                if (color.color != null) {
	                    if (color.opacity >= 30)
	                        color.opacity = 1.0f;
	                    else if (color.opacity >= 25 && color.opacity < 30)
	                        color.opacity = 0.9f;
	                    else if (color.opacity >= 20 && color.opacity < 25)
	                        color.opacity = 0.75f;
	                    else if (color.opacity >= 15 && color.opacity < 20)
	                        color.opacity = 0.6f;
	                    else if (color.opacity >= 10 && color.opacity < 15)
	                        color.opacity = 0.45f;
	                    else if (color.opacity >= 5 && color.opacity < 10)
	                        color.opacity = 0.3f;
	                    else if (color.opacity < 5)
	                        color.opacity = 0.2f;

	                    // Keyed by shift id, so a repeated id overwrites the earlier entry.
	                    colors.put(votingShift.getId(), color);
	                } else {
	                    App.log().debug(this, "color calc failed for %s", votingShift.getId());
	                }

	            } catch (Exception e) {
	                // A failure on one shift is logged and that area is dropped, while the loop
	                // goes on colouring the rest.
	                App.log().error(this, e);
	            }
	        }

	        // Only the areas that got a colour are in the map passed here.
	        webView.setColors(colors);
	    }


	    /**
	     * A null or zero change returns the plain formatted percentage. A positive change is
	     * wrapped in HTML font markup with one colour and entity, and a negative change with
	     * another. The null check comes first so that the zero and sign comparisons never unbox
	     * null.
	     */
	    public static String formatPercChange(Double perc) {
	        String val = StatsUtils.formatPerc(perc);
	        if (perc != null && perc != 0)
	            val = String.format("<font color='%s'>%s %s</font>", perc > 0 ? "#009700" : "#FF0000", val, perc > 0 ? "&#9650;" : "&#9660;");
	        return val;
	    }


	    public class ComparativePartyHeaderRow extends SimpleSection {

	        /**
	         * Null until setResult is called, and while null bindView sets only the two column
	         * labels.
	         */
	        ComparativeResult result;

	        public ComparativePartyHeaderRow() {
	            super(R.layout.stats_party_results_header_comparative, View.NO_ID);
	        }

	        @Override
	        public void bindView(int index, View view) {
	            // The column labels come from criteria.electionYear and StatsUtils.prevYear, so
	            // they follow year changes on each rebind.
	            ViewBinder vb = new ViewBinder(view).text(R.id.headerResult, criteria.electionYear + "\nRESULT")
	                    .text(R.id.headerpercChange, "% CHANGE\nFROM " + StatsUtils.prevYear(criteria.electionYear));

	            if (result != null) {
	                App.log().debug(this, "winning party icon %s %s", result.getOverallWinnerPartyId(), StatsUtils.getPartyIcon(result.getOverallWinnerPartyId()));
	                // The winning slot always shows the ANC icon and name. The overall winner id
	                // from the result is only logged here.
	                vb.image(R.id.winningPartyIcon, StatsUtils.getPartyIcon(ANC)).text(R.id.winningPartyName, ANC).text(R.id.winningPartyResult, StatsUtils.formatPerc(result.getRulingPartyVotePercentage()))
	                        .html(R.id.winningPartyPercChange, formatPercChange(result.getRulingPartyPercentageChange()))
	                        .bgColor(R.id.winningPartyColor, ANC_COLOR)
	                        .text(R.id.oppositionPartyResult, StatsUtils.formatPerc(result.getOppositionVotePercentange()))
	                        .html(R.id.oppositionPartyPercChange, formatPercChange(result.getOppositionPercentageChange()))
	                        .bgColor(R.id.oppositionPartyColor, OPPOSITION_COLOR);
	            }
	        }

	        /**
	         * fireChanged makes the section rebind, so the new figures replace the label-only
	         * view.
	         */
	        public void setResult(ComparativeResult result) {
	            this.result = result;
	            fireChanged();
	        }
	    }

	    public class ComparativePartyRestultsSection extends PartyRestultsSection {

	        public ComparativePartyRestultsSection(Context context) {
	            super(context);
	        }

	        @Override
	        public void onResult(ArrayList<PartyResultBase> result) {
	            // Removes the ANC row from the list because the header row already shows that
	            // party. A party matches on its display abbreviation or name, ignoring case. If
	            // several match, only the last one is removed. The caller's list is changed in
	            // place before it is passed to the base class.
	            PartyResultBase winningParty = null;
	            for (PartyResultBase party : result) {
	                if (ANC.equalsIgnoreCase(party.getPartyDisplayAbbreviation()) || ANC.equalsIgnoreCase(party.getParty()))
	                    winningParty = party;
	            }
	            if (winningParty != null)
	                result.remove(winningParty);
	            super.onResult(result);
	        }

	        @Override
	        protected Section createRow(PartyResultBase party, boolean showLine) {
	            // Rows are built as ComparativePartyResultsRow, which adds the percentage-change
	            // column.
	            return new ComparativePartyResultsRow(party, showLine);
	        }

	        /**
	         * Left empty so the base section does not recolour the map at voting-district zoom.
	         * District colouring comes from lastShifts instead.
	         */
	        @Override
	        protected void updateMapColorsForVotingDistrict(ArrayList<PartyResultBase> result) {

	        }
	    }

	    public class ComparativePartyResultsRow extends SimpleSection {

	        private PartyResultBase party;
	        private boolean showLine;

	        public ComparativePartyResultsRow(PartyResultBase party, boolean showLine) {
	            super(R.layout.stats_party_results_row_comparative, View.NO_ID);
	            this.party = party;
	            // showLine toggles the divider view in bindView.
	            setShowLine(showLine);
	        }

	        @Override
	        public void bindView(int index, View view) {
	            // The change column uses formatPercChange, so it is HTML-coloured, while the share
	            // uses plain formatPerc.
	            new ViewBinder(view).text(R.id.partyName, party.getPartyDisplayAbbreviation())
	                    .text(R.id.partyResult, StatsUtils.formatPerc(party.getPercOfVotes()))
	                    .html(R.id.partyPercChange, formatPercChange(party.getPercentageChange()))
	                    .image(R.id.partyIcon, StatsUtils.getPartyIcon(party))
	                    .bgColor(R.id.partyColor, StatsUtils.getPartyColor(party))
	                    .visibility(R.id.line, isShowLine());
	        }

	        public boolean isShowLine() {
	            return showLine;
	        }

	        public void setShowLine(boolean showLine) {
	            this.showLine = showLine;
	        }
	    }

	    public class ComparativeAreaResultsSection extends AreaResultsSection {


	        public ComparativeAreaResultsSection(Context context) {
	            super(context);
	        }

	        @Override
	        public Section createRow(PartyResultBase r, boolean showLine) {
	            return new ComparativeAreaStatsRow(r, showLine);
	        }

	        public class ComparativeAreaStatsRow extends AreaStatsRow {

	            public ComparativeAreaStatsRow(PartyResultBase info, boolean showLine) {
	                super(info, showLine);
	            }

	            @Override
	            public void bindView(int index, View view) {

	                // A null change counts as zero, and then the sentence ends with a full stop.
	                // For example, -3.2 appends ", a decrease from" plus the previous year and "of
	                // 3.2 percentage points", with the sign dropped through Math.abs. The %% in
	                // part1 prints a literal percent sign.
	                Double pct = info.getPercentageChange() == null ? 0 : info.getPercentageChange();
	                String part1 = String.format("The <b>%s won %s%%</b> of the %s vote in %s", StatsUtils.value(info.getPartyDisplayAbbreviation()),
	                        StatsUtils.value(info.getPercOfVotes()),
	                        criteria.electionType.name(),
	                        StatsUtils.getPartyResultDisplayName(info, criteria.electionType));
	                String part2 = ".";

	                if (pct != 0) {

	                    part2 = String.format(", %s <b>%s</b> from %s of <b>%s percentage points</b>",
	                            pct > 0 ? "an" : "a",
	                            pct > 0 ? "increase" : "decrease", StatsUtils.prevYear(criteria.electionYear),
	                            StatsUtils.value(Math.abs(pct)));
	                }

	                // The base row's graph is hidden and the sentence is rendered as HTML. Clicks
	                // go to this row through onClick(this).
	                new ViewBinder(view)
	                        .visibility(R.id.graph, false)
	                        .text(R.id.title, StatsUtils.getPartyResultDisplayName(info, criteria.electionType))
	                        .html(R.id.subtitle, part1 + part2)
	                        .onClick(this)
	                        .visibility(R.id.line, showLine);
	            }
	        }

	    }

	    /**
	     * Loads the current and previous overall winners. It also acts as its own callback for
	     * getComparativeVoterStats.
	     */
	    public class ComparativeVoterStatsSection extends DataSection implements Callback<ComparativeResult> {

	        public ComparativeVoterStatsSection(Context context) {
	            super(context);
	        }

	        @Override
	        public void load() {
	            // The base load runs before the service request, which then reports back through
	            // onResult.
	            super.load();
	            ElectionsService.instance().getComparativeVoterStats(criteria, this);
	        }

	        @Override
	        public void onResult(ComparativeResult result) {
	            // The header is updated before the rows are built. The current year's row gets a
	            // divider and the previous year's row does not.
	            comparativeHeader.setResult(result);

	            final ArrayList<Section> items = new ArrayList<>();
	            items.add(new ComparativeVoterStatsRow(result.getYear(), result.getOverallWinnerPartyId(), result.getOverallWinnerVoteCount(), result.getOverallWinnerVotePercentage(), true));
	            items.add(new ComparativeVoterStatsRow(result.getPreviousYear(), result.getPreviousWinnerPartyId(), result.getPreviousWinnerVoteCount(), result.getPreviousWinnerVotePercentage(), false));

	            // The data source update is posted through Ui.runOnUiThread. items is final so the
	            // Runnable can capture it.
	            Ui.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    getDataSource().update(items);
	                }
	            });
	        }
	    }

	    public class ComparativeVoterStatsRow extends SimpleSection {


	        private Integer year;
	        private String party;
	        private Integer voteCount;
	        private Double perc;
	        private boolean showLine;

	        public ComparativeVoterStatsRow(Integer year, String party, Integer voteCount, Double perc,
	                                        boolean showLine) {
	            super(R.layout.stats_voterstats_comparative, View.NO_ID);
	            this.year = year;
	            this.party = party;
	            this.voteCount = voteCount;
	            this.perc = perc;
	            this.showLine = showLine;
	        }

	        @Override
	        public void bindView(int index, View view) {
	            // The vote count is formatted by StatsUtils.format and followed by " votes". The
	            // party is shown as the raw id given to the constructor.
	            new ViewBinder(view).text(R.id.year, StatsUtils.value(year)).text(R.id.party, party).text(R.id.votes, StatsUtils.format(voteCount) + " votes")
	                    .text(R.id.perc, StatsUtils.formatPerc(perc)).visibility(R.id.line, showLine);
	        }
	    }

	    public class ComparativeTitle extends Title {
	        @Override
	        public void bindView(int index, View view) {
	            // The title is the upper-cased area name. The subtitle joins the election year,
	            // the previous year from StatsUtils.prevYear and the election type's enum name.
	            new ViewBinder(view).text(R.id.title, criteria.areaName.toUpperCase())
	                    .text(R.id.subTitle, String.format("%s - %s %s Results shift for", criteria.electionYear, StatsUtils.prevYear(criteria.electionYear), criteria.electionType.name()));
	        }
	    }

	    @Override
	    public String getRouteValue() {
	        // Returns the same constant that Route registers, so the router and this fragment
	        // agree on the route.
	        return Route.ROUTE;
	    }

	    /**
	     * Registers ComparativeMapFragment under the ROUTE value, reusing the parent route's
	     * setup.
	     */
	    public static class Route extends PreviousResultsFragment.Route {
	        public final static String ROUTE = "comparitivemap";

	        public Route() {
	            setFragmentClass(ComparativeMapFragment.class);
	            setRoute(ROUTE);
	        }
	    }
	
}
