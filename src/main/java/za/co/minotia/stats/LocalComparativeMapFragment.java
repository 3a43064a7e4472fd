/*
 * Shows how election results shifted between the selected election and the one before it, as a
 * shaded map plus sections for party results, the overall winner and sub-areas. buildUi adds the
 * sections once. onCriteriaChanged then sets which sections are visible and loads each visible
 * one. It also recolors the map from vote-shift data, fetched from ElectionsService except at
 * voting-district zoom, where it reuses lastShifts. comparativeUpdateMapColors turns each shift
 * into a color and a stepped opacity keyed by area id and gives the map to webView. The overall
 * voter stats result also fills the party header row, so the header shows party figures only after
 * that section loads.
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

/**
 * Uses criteria, webView and the section containers without declaring them here. It replaces
 * party-based map coloring with shift-based coloring.
 */
public class LocalComparativeMapFragment extends LocalPreviousResultsFragment {
    /**
     * Hex form is what MapColor.color carries to the map view.
     */
    private static final String ANC_HEX_COLOR = "#339933";
    private static final String OPPOSITION_HEX_COLOR = "#8637bc";

    /**
     * Parsed int forms of the two hex colors, used for the header's color swatches.
     */
    private static final int ANC_COLOR = Color.parseColor(ANC_HEX_COLOR);
    private static final int OPPOSITION_COLOR = Color.parseColor(OPPOSITION_HEX_COLOR);
    /**
     * Matched case-insensitively to pick the ruling party out of party results; also the fixed
     * label and icon key in the header.
     */
    private static final String ANC = "ANC";

    /**
     * Holds the last list delivered by getVotingShifts, replaced whole on each result. At
     * voting-district zoom the district is looked up here instead of calling the service, so it
     * holds whatever the last higher-zoom load returned.
     */
    public ArrayList<VoteShiftingResult> lastShifts = new ArrayList<>();

    /**
     * Filled by ComparativeVoterStatsSection.onResult through setResult, not by the party results
     * section.
     */
    private ComparativePartyHeaderRow comparativeHeader;
    private ComparativeVoterStatsSection comparativeStatsSection;

    @Override
    public String getRouteValue() {
        return Route.ROUTE;
    }

    /**
     * Ties LOCAL route string to this fragment class for navigation.
     */
    public static class Route extends LocalPreviousResultsFragment.Route {
        public static final String ROUTE = "local_comparative_map";
        public Route() {
            this.setFragmentClass(LocalComparativeMapFragment.class);
            this.setRoute(ROUTE);
        }
    }

    @Override
    public void buildUi(StatsFragment.Adapter adapter) {
        // The order of add calls is the display order. The assignments inside capture the sections
        // that onCriteriaChanged later shows, hides and loads. Header texts are formatted from
        // criteria here once and refreshed in onCriteriaChanged.
        adapter.beginUpdate()
                .add(new SponsoredSection())
                .add(this.webView)
                .add(new MapKey(R.layout.stats_mapkey_comparative))
                .add(new YearSelector(R.layout.stats_year_selector_comparative))
                .add(new ComparativeTitle())

                .add(partyResultsSectionCt = new HeaderFooterDataSection(getActivity())
                        .setHeader(comparativeHeader = new ComparativePartyHeaderRow())
                        .setData(partyResultsSection = new ComparativePartyRestultsSection(getActivity())))

                .add(this.voterStatsSectionCt = new HeaderFooterDataSection(getActivity())
                        .setHeader(voterStatsHeader = new StaticText(R.layout.stats_section_header, R.id.text, "OVERALL WINNER: <b>%s</b>", criteria.areaName.toUpperCase()))
                        .setData(comparativeStatsSection = new ComparativeVoterStatsSection(getActivity())))

                .add(this.areaResultsSectionCt = new HeaderFooterDataSection(getActivity())
                        .setHeader(areaHeader = new StaticText(R.layout.stats_section_header, R.id.text, "<b>%s</b>", criteria.subAreaName.toUpperCase()))
                        .setData(areaResultsSection = new ComparativeAreaResultsSection(getActivity())))
                .commit();
    }

    @Override
    public StatsFragment.Criteria createCriteria() {
        // Starting criteria: comparative results, municipal election, country zoom, election year
        // "2011".
        return new StatsFragment.Criteria(
                StatsType.ComparativeResults,
                ElectionType.Municipality,
                ZoomLevel.Country,
                "2011"
        );
    }

    @Override
    public void onCriteriaChanged() {
        // In this case only the overall stats container is hidden; the party container keeps
        // whatever visibility it had.
        if(criteria.zoom == ZoomLevel.Country && criteria.electionType == ElectionType.Provincial) {
            //hide overall votes
            this.voterStatsSectionCt.setVisible(false);

            this.areaResultsSectionCt.setVisible(true);
        } else {
            // StaticText is formatted once at build time, so header texts must be re-set here when
            // the area changes.
            voterStatsHeader.setText(String.format("OVERALL WINNER: <b>%s</b>", criteria.areaName.toUpperCase()));
            areaHeader.setText(String.format("<b>%s</b>", criteria.subAreaName.toUpperCase()));

            partyResultsSectionCt.setVisible(true);
            voterStatsSectionCt.setVisible(true);
            partyResultsSection.showAll = false;
            areaResultsSectionCt.setVisible(true);
        }

        // This overrides the area visibility set in both branches above: the sub-area list is
        // shown at every zoom except voting district.
        areaResultsSectionCt.setVisible(criteria.zoom != ZoomLevel.VotingDistrict);

        // At voting-district zoom no request is made. The district is matched case-insensitively
        // by id in lastShifts, and the map is colored with only that entry or cleared if none
        // matches. If lastShifts is empty the map is left untouched.
        if(criteria.zoom == ZoomLevel.VotingDistrict) {
            if(this.lastShifts.size() > 0) {
                VoteShiftingResult district = null;
                for(VoteShiftingResult r : lastShifts) {
                    if(criteria.areaId.equalsIgnoreCase(r.getId())) {
                        district = r;
                        break;
                    }
                }

                if(district != null) {
                    this.comparativeUpdateMapColors(ArrayUtils.toList(district));
                } else {
                    this.comparativeUpdateMapColors(new ArrayList<VoteShiftingResult>());
                }
            }
        } else {
            //load voting shifts
            ElectionsService.instance().getVotingShifts(criteria, new Callback<ArrayList<VoteShiftingResult>>() {
                @Override
                public void onResult(ArrayList<VoteShiftingResult> result) {
                    try {
                        LocalComparativeMapFragment.this.lastShifts = result;
                        LocalComparativeMapFragment.this.comparativeUpdateMapColors(result);
                    } catch (Exception e) {
                        onError(e);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    App.log().error(LocalComparativeMapFragment.this, error);
                    LocalComparativeMapFragment.this.comparativeUpdateMapColors(new ArrayList<VoteShiftingResult>());
                }
            });
        }

        // Loads run after visibility is settled, and only visible sections issue a request.
        if(partyResultsSectionCt.isVisible()) {
            partyResultsSection.load();
        }

        if(voterStatsSectionCt.isVisible()) {
            this.comparativeStatsSection.load();
        }

        if(areaResultsSectionCt.isVisible()) {
            areaResultsSection.load();
        }
    }

    /**
     * Left empty so party results from the base class never recolor the map; only
     * comparativeUpdateMapColors does.
     */
    @Override
    public void updateMapColors(final ArrayList<PartyResultBase> result) {
    }

    /**
     * Builds a map from area id to MapColor, one entry per shift whose color could be worked out,
     * then marks colors as loaded and hands the map to webView. An empty list still pushes an
     * empty map, which clears the colors.
     */
    public void comparativeUpdateMapColors(final ArrayList<VoteShiftingResult> votingShifts) {

        App.log().debug(this, "comparativeUpdateMapColors: %s", votingShifts.size());

        final HashMap<String, MapColor> colors = new HashMap<String, MapColor>();
        if(votingShifts.size() == 0) {
            this.colorsDataLoaded = true;
            webView.setColors(colors);
        } else {
            for(final VoteShiftingResult votingShift : votingShifts) {
                try {
                    MapColor color = new MapColor();
                    // Ruling party won now and before: the opacity is the change in its winning
                    // margin, and the sign picks the color. For example, a current margin of 12
                    // and a previous margin of 20 give -8, which becomes the opposition color at
                    // 8.
                    if(votingShift.getCurrent() != null && votingShift.getCurrent().getRulingPartyWinningMargin() > 0) {
                        if(votingShift.getPrevious() != null && votingShift.getPrevious().getRulingPartyWinningMargin() > 0) {
                            color.opacity = (float)(votingShift.getCurrent().getRulingPartyWinningMargin() - votingShift.getPrevious().getRulingPartyWinningMargin());

                            if(color.opacity > 0) {
                                color.color = ANC_HEX_COLOR;
                            } else {
                                color.color = OPPOSITION_HEX_COLOR;
                                color.opacity *= -1;
                            }
                        } else if(votingShift.getPrevious() != null) {
                            color.opacity = (float)(votingShift.getPrevious().getOppositionPartyWinningMargin() + votingShift.getCurrent().getRulingPartyWinningMargin());
                            color.color = ANC_HEX_COLOR;
                        }
                    } else if(votingShift.getCurrent() != null) {
                        if(votingShift.getPrevious() != null && votingShift.getPrevious().getOppositionPartyWinningMargin() > 0) {
                            color.opacity = (float)(votingShift.getCurrent().getOppositionPartyWinningMargin() - votingShift.getPrevious().getOppositionPartyWinningMargin());

                            // A zero change is not above zero, so it lands here and is shaded at
                            // the lowest step. For example, ruling margins of 15 and 15 give 0,
                            // then 0.2.
                            if(color.opacity > 0) {
                                color.color = OPPOSITION_HEX_COLOR;
                            } else {
                                color.color = ANC_HEX_COLOR;
                                color.opacity *= -1;
                            }
                        } else if(votingShift.getPrevious() != null) {
                            color.opacity = (float)(votingShift.getCurrent().getOppositionPartyWinningMargin() + votingShift.getPrevious().getRulingPartyWinningMargin());
                            color.color = OPPOSITION_HEX_COLOR;
                        }
                    }

                    // Raw points become opacity steps: 30 or more gives 1, 25 to under 30 gives
                    // 0.9, 20 gives 0.75, 15 gives 0.6, 10 gives 0.45, 5 gives 0.3, and below 5
                    // gives 0.2. For example, a swing of 16 becomes 0.6 and a swing of 8 becomes
                    // 0.3.
                    if(color.color != null) {
                        if(color.opacity >= 30) {
                            color.opacity = 1;
                        } else if(color.opacity >= 25 && color.opacity < 30) {
                            color.opacity = 0.9f;
                        } else if(color.opacity >= 20 && color.opacity < 25) {
                            color.opacity = 0.75f;
                        } else if(color.opacity >= 15 && color.opacity < 20) {
                            color.opacity = 0.6f;
                        } else if(color.opacity >= 10 && color.opacity < 15) {
                            color.opacity = 0.45f;
                        } else if(color.opacity >= 5 && color.opacity < 10) {
                            color.opacity = 0.3f;
                        } else if(color.opacity < 5) {
                            color.opacity = 0.2f;
                        }

                        colors.put(votingShift.getId(), color);
                    } else {
                        App.log().debug(this, "color calc failed for %s", votingShift.getId());
                    }
                } catch (Exception e) {
                    App.log().error(this, e);
                }
            }

            this.colorsDataLoaded = true;
            webView.setColors(colors);
        }
    }

    /**
     * Returns formatPerc's text unchanged for null or zero. Otherwise it wraps the text in a font
     * tag: green with an up triangle entity when positive, red with a down triangle entity when
     * negative. For example, 2.5 gives green with up and -1 gives red with down.
     */
    public static String formatPercChange(Double perc) {
        String val = StatsUtils.formatPerc(perc);

        if(perc != null && perc != 0) {
            String color = "#FF0000";

            if(perc > 0) {
                color = "#009700";
            }

            val = String.format("<font color='%s'>%s %s</font>", color, val, perc > 0 ? "&#9650;" : "&#9660;");
        }

        return val;
    }

    /**
     * Large title with the area name and a "year type Results for" subtitle; ComparativeTitle
     * replaces the subtitle.
     */
    public class Title extends SimpleSection {

        public Title() {
            super(R.layout.stats_title_large, View.NO_ID);
        }

        @Override
        public void bindView(int position, View view) {
            new ViewBinder(view)
                    .text(R.id.title, criteria.areaName.toUpperCase())
                    .text(R.id.subTitle, String.format("%s %s Results for", criteria.electionYear, criteria.electionType.name()))
                    ;
        }
    }

    /**
     * One row of the overall-winner section: year, party id, vote count and vote percentage for
     * one election.
     */
    public class ComparativeVoterStatsRow extends SimpleSection {
        private Integer year;
        private String party;
        private Integer voteCount;
        private Double perc;
        private boolean showLine;

        public ComparativeVoterStatsRow(Integer year, String party, Integer voteCount, Double perc, boolean showLine) {
            super(R.layout.stats_voterstats_comparative, View.NO_ID);

            this.year = year;
            this.party = party;
            this.voteCount = voteCount;
            this.perc = perc;
            this.showLine = showLine;
        }

        @Override
        public void bindView(int position, View view) {
            new ViewBinder(view)
                    .text(R.id.year, StatsUtils.value(year))
                    .text(R.id.party, party)
                    .text(R.id.votes, StatsUtils.format(voteCount)+" votes")
                    .text(R.id.perc, StatsUtils.formatPerc(perc))
                    .visibility(R.id.line, showLine)
                    ;
        }
    }

    /**
     * load runs the base load, then asks ElectionsService with this section as callback. onResult
     * fills the header row and this section's two rows.
     */
    public class ComparativeVoterStatsSection extends DataSection implements Callback<ComparativeResult> {

        public ComparativeVoterStatsSection(Context ctx) {
            super(ctx);
        }

        @Override
        public void load() {
            super.load();

            ElectionsService.instance().getComparativeVoterStats(criteria, this);
        }

        @Override
        public void onResult(ComparativeResult result) {
            // Called on whatever thread delivers the callback; only the list update below is
            // posted to the UI thread.
            comparativeHeader.setResult(result);

            final ArrayList<Section> items = new ArrayList<>();
            // First the current winner with a separator line, then the previous winner without
            // one.
            items.add(new ComparativeVoterStatsRow(result.getYear(), result.getOverallWinnerPartyId(), result.getOverallWinnerVoteCount(), result.getOverallWinnerVotePercentage(), true));
            items.add(new ComparativeVoterStatsRow(result.getPreviousYear(), result.getPreviousWinnerPartyId(), result.getPreviousWinnerVoteCount(), result.getPreviousWinnerVotePercentage(), false));

            Ui.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getDataSource().update(items);
                }
            });
        }
    }

    /**
     * Party row showing abbreviation, vote share, colored change with arrow, icon and party color.
     */
    public class ComparativePartyResultsRow extends SimpleSection {
        private boolean showLine;
        private PartyResultBase party;

        public ComparativePartyResultsRow(PartyResultBase party, boolean showLine) {
            super(R.layout.stats_party_results_row_comparative, View.NO_ID);
            this.party = party;
            this.setShowLine(showLine);
        }

        @Override
        public void bindView(int position, View view) {
            new ViewBinder(view)
                    .text(R.id.partyName, party.getPartyDisplayAbbreviation())
                    .text(R.id.partyResult, StatsUtils.formatPerc(party.getPercOfVotes()))
                    .html(R.id.partyPercChange, formatPercChange(party.getPercentageChange()))
                    .image(R.id.partyIcon, StatsUtils.getPartyIcon(party))
                    .bgColor(R.id.partyColor, StatsUtils.getPartyColor(party))
                    .visibility(R.id.line, this.isShowLine())
                    ;
        }

        public boolean isShowLine() {
            return showLine;
        }

        public void setShowLine(boolean showLine) {
            this.showLine = showLine;
        }
    }

    /**
     * Area list whose rows are sentences about each party's share and its change, in place of the
     * base rows.
     */
    public class ComparativeAreaResultsSection extends AreaResultsSection {

        public ComparativeAreaResultsSection(Context ctx) {
            super(ctx);
        }

        @Override
        public Section createRow(PartyResultBase info, boolean showLine) {
            return new ComparativeAreaStatsRow(info, showLine);
        }

        public class ComparativeAreaStatsRow extends AreaStatsRow {

            public ComparativeAreaStatsRow(PartyResultBase info, boolean showLine) {
                super(info, showLine);
            }

            @Override
            public void bindView(int position, View view) {
                // A null change counts as zero, so the sentence then ends with a plain period.
                Double pct = info.getPercentageChange() == null ? 0d : info.getPercentageChange();

                String part1 = String.format("The <b>%s won %s%%</b> of the %s vote in %s", StatsUtils.value(info.getPartyDisplayAbbreviation()), StatsUtils.value(info.getPercOfVotes()), criteria.electionType.name(), StatsUtils.getPartyResultDisplayName(info, criteria.electionType));
                String part2 = ".";

                if(pct != 0) {
                    // For example, a change of -3.2 reads ", a decrease from <previous year> of
                    // 3.2 percentage points"; "an" is used only with "increase".
                    part2 = String.format(", %s <b>%s</b> from %s of <b>%s percentage points</b>"
                            , pct > 0 ? "an" : "a"
                            , pct > 0 ? "increase" : "decrease"
                            , StatsUtils.prevYear(criteria.electionYear)
                            , StatsUtils.value(Math.abs(pct))
                    );
                }

                new ViewBinder(view)
                        .visibility(R.id.graph, false)
                        .text(R.id.title, StatsUtils.getPartyResultDisplayName(info, criteria.electionType))
                        .html(R.id.subtitle, part1+part2)
                        .onClick(this)
                        .visibility(R.id.line, showLine)
                        ;
            }
        }
    }

    /**
     * Party list without the ruling party, since the header row shows it. Rows carry the change
     * since the previous election.
     */
    public class ComparativePartyRestultsSection extends PartyResultsSection {

        public ComparativePartyRestultsSection(Context context) {
            super(context);
        }

        @Override
        public void onResult(ArrayList<PartyResultBase> result) {
            //remove the ruling party from the result, it is shown in the header
            PartyResultBase winningParty = null;

            // No break, so if several entries match, the last one is removed and the others stay.
            for (PartyResultBase party : result) {
                if(ANC.equalsIgnoreCase(party.getPartyDisplayAbbreviation()) || ANC.equalsIgnoreCase(party.getParty())) {
                    winningParty = party;
                }
            }

            if(winningParty != null) {
                result.remove(winningParty);
            }

            super.onResult(result);
        }

        @Override
        protected Section createRow(PartyResultBase result, boolean showLine)
        {
            return new ComparativePartyResultsRow(result, showLine);
        }

        /**
         * Empty so party results never recolor the map at voting-district zoom.
         */
        @Override
        protected void updateMapColorsForVotingDistrict(ArrayList<PartyResultBase> result)
        {
        }
    }

    /**
     * Header above the party list. Year labels are always bound, but the party figures appear only
     * after setResult has supplied a result.
     */
    public class ComparativePartyHeaderRow extends SimpleSection {
        ComparativeResult result;

        public ComparativePartyHeaderRow() {
            super(R.layout.stats_party_results_header_comparative, View.NO_ID);
        }

        @Override
        public void bindView(int position, View view) {

            ViewBinder vb = new ViewBinder(view)
                    .text(R.id.headerResult, criteria.electionYear + "\nRESULT")
                    .text(R.id.headerpercChange, "% CHANGE\nFROM " + StatsUtils.prevYear(criteria.electionYear));

            if(result != null) {

                App.log().debug(this, "winning party icon %s %s", result.getOverallWinnerPartyId(), StatsUtils.getPartyIcon(result.getOverallWinnerPartyId()));

                // Icon and name are fixed to the ruling party whatever the overall winner id is;
                // the winner id only appears in the debug log above.
                vb.image(R.id.winningPartyIcon, StatsUtils.getPartyIcon(ANC))
                .text(R.id.winningPartyName, ANC)
                .text(R.id.winningPartyResult, StatsUtils.formatPerc(result.getRulingPartyVotePercentage()))
                .html(R.id.winningPartyPercChange, formatPercChange(result.getRulingPartyPercentageChange()))
                .bgColor(R.id.winningPartyColor, ANC_COLOR)

                .text(R.id.oppositionPartyResult, StatsUtils.formatPerc(result.getOppositionVotePercentange()))
                .html(R.id.oppositionPartyPercChange, formatPercChange(result.getOppositionPercentageChange()))
                .bgColor(R.id.oppositionPartyColor, OPPOSITION_COLOR)
                ;
            }
        }

        /**
         * Stores the result and calls fireChanged so the row binds again with the new figures.
         */
        public void setResult(ComparativeResult result) {
            this.result = result;
            this.fireChanged();
        }
    }

    /**
     * Title whose subtitle names both years, such as "<year> - <previous year> <type> Results
     * shift for".
     */
    public class ComparativeTitle extends Title {

        public ComparativeTitle() {
            super();
        }

        @Override
        public void bindView(int position, View view) {
            new ViewBinder(view)
                    .text(R.id.title, criteria.areaName.toUpperCase())
                    .text(R.id.subTitle, String.format("%s - %s %s Results shift for", criteria.electionYear, StatsUtils.prevYear(criteria.electionYear), criteria.electionType.name()))
                    ;
        }
    }
}
