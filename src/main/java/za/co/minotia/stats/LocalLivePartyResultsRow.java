/*
 * Renders one party's row in the live results list: the party name looked up from its acronym, its
 * icon and colour, an optional divider line, and then one inflated entry per election-year
 * summary. Each entry shows the year, the vote percentage and a percentage bar. The constructors
 * only store the collection, the line flag and a weak reference to the context. bindView does all
 * the drawing on every bind, clearing and refilling the entry container. The first summary is
 * drawn in black and every later one in medium grey.
 */
package za.co.minotia.stats;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.StringUtils;

import com.miritix.PartyResultCollection;
import com.miritix.PartyResultSummary;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import za.co.minotia.ElectionsApp;
import za.co.minotia.Party;
import za.co.minotia.R;

public class LocalLivePartyResultsRow extends SimpleSection {

    protected PartyResultCollection partyResultCollection;

    /**
     * Held weakly so the row does not keep the Context alive; once it has been collected, bindView
     * draws only the name, icon, colour and line, and skips the year entries.
     */
    private WeakReference<Context> contextRef;
    boolean showLine;
    int layout;

    public LocalLivePartyResultsRow(PartyResultCollection party, boolean showLine, Context ctx) {
        this(R.layout.stats_live_party_results_row, party, showLine, ctx);
    }

    /**
     * Passes View.NO_ID with the layout to super; the three-argument constructor delegates here
     * with the default row layout.
     */
    public LocalLivePartyResultsRow(int layout, PartyResultCollection partyResultCollection, boolean showLine, Context ctx) {
        super(layout, View.NO_ID);
        this.partyResultCollection = partyResultCollection;
        setShowLine(showLine);
        this.contextRef= new WeakReference<>(ctx);
    }

    @Override
    public void bindView(int index, View view) {
        // The header fields are bound first and do not depend on the context, so they are drawn
        // even when the per-year entries below are skipped.
        ViewBinder vb = new ViewBinder(view)
                .text(R.id.party_name, getPartyNameForAcronym(partyResultCollection.getParty()))
                .image(R.id.partyIcon, StatsUtils.getPartyIcon(partyResultCollection.getParty()))
                .bgColor(R.id.partyColor, StatsUtils.getPartyColor(partyResultCollection.getParty()))
                .visibility(R.id.line, isShowLine());

        if (this.contextRef != null) {
            Context context = this.contextRef.get();
            if(context!= null && vb.view() != null){
                LinearLayout yearRowEntryParentContainer = vb.view().findViewById(R.id.row_entry_holder);

                if (yearRowEntryParentContainer != null) {
                    // The view may be bound more than once, so old entries are removed first;
                    // without this each bind would append another full set of year entries.
                    yearRowEntryParentContainer.removeAllViews();
                    LayoutInflater layoutInflater =
                            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    ArrayList<PartyResultSummary> summaryItems = partyResultCollection.getElectionResults();
                    for (int i=0; i< summaryItems.size(); i++) {
                        PartyResultSummary partyResultSummary = summaryItems.get(i);

                        // Only index 0 is treated as the latest year, so the highlight depends on
                        // getElectionResults returning the newest summary first.
                        boolean isLatestYear = i == 0;

                        RelativeLayout yearRowEntry = (RelativeLayout)
                                layoutInflater.inflate(R.layout.stats_live_party_results_row_year_entry, yearRowEntryParentContainer, false);
                        ViewBinder vbYearRowEntryRow = new ViewBinder(yearRowEntry);
                        vbYearRowEntryRow.text(R.id.year_text, Integer.toString(partyResultSummary.getElectionYear()))
                                .textColor(R.id.year_text, isLatestYear ? Color.BLACK : ContextCompat.getColor(context, R.color.med_grey))
                                .text(R.id.percentage_text, StatsUtils.formatPerc(partyResultSummary.getVotesPercentage()))
                                .textColor(R.id.percentage_text, isLatestYear ? Color.BLACK : ContextCompat.getColor(context, R.color.med_grey))
                                .bgColor(R.id.percentage_bar, ContextCompat.getColor(context, R.color.lightgrey))
                                .view(R.id.percentage_bar, LineGraph.class).setColor(isLatestYear ? Color.BLACK : ContextCompat.getColor(context, R.color.med_grey))
                                .setPercentage(partyResultSummary.getVotesPercentage());

                        yearRowEntryParentContainer.addView(yearRowEntry);
                    }
                }
            }
        }
    }

    /**
     * Returns "-" when the acronym is empty. Otherwise it returns the name of the first configured
     * party whose non-empty acronym matches exactly, case-sensitively. If no party matches, it
     * returns the acronym itself, so an unconfigured "XYZ" is shown as "XYZ".
     */
    public String getPartyNameForAcronym (String partyAcronym) {
        String partyName = "-";
        if (!StringUtils.isEmpty(partyAcronym)) {
            partyName = partyAcronym;
            ArrayList<Party> parties = ElectionsApp.config().getParties();
            for (Party p : parties) {
                if (StringUtils.isNotEmpty(p.getAcronym())) {
                    if (p.getAcronym().equals(partyAcronym)) {
                        partyName = p.getName();
                        break;
                    }
                }
            }
        }

        return partyName;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }
}
