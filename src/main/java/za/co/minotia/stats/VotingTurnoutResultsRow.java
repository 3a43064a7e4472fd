/*
 * A list row showing one area's turnout: registered voters, valid and spoilt votes, turnout
 * percentage and area name, with an optional divider line. The shorter constructors default to the
 * standard turnout row layout and show the line unless told otherwise. bindView fills the numbers,
 * then setAreaText picks the name by stats subclass.
 */
package za.co.minotia.stats;

import android.view.View;

import app.StringUtils;

import com.miritix.MunicipalityVoterStats;
import com.miritix.ProvinceVoterStats;
import com.miritix.VoterStats;
import com.miritix.VotingDistrictVoterStats;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;

import za.co.minotia.R;

public class VotingTurnoutResultsRow extends SimpleSection {

    protected VoterStats voterStats;
    boolean showLine;

    public VotingTurnoutResultsRow(VoterStats voterStats) {
        this(voterStats, true);
    }

    public VotingTurnoutResultsRow(VoterStats voterStats, boolean showLine) {
        this(R.layout.stats_voter_turnout_row, voterStats, showLine);
    }

    public VotingTurnoutResultsRow(int layout, VoterStats voterStats, boolean showLine) {
        super(layout, View.NO_ID);
        this.voterStats = voterStats;
        this.showLine = showLine;
    }

    @Override
    public void bindView(int index, View view) {
        // Registered and valid counts show "-" unless positive, while spoilt votes show zero as
        // "0".
        ViewBinder vb = new ViewBinder(view)
                .text(R.id.registered_voters, (voterStats.getRegisteredVoters() > 0 ? StatsUtils.format(voterStats.getRegisteredVoters()) : "-"))
                .text(R.id.valid_votes, (voterStats.getValidVotes() > 0 ? StatsUtils.format(voterStats.getValidVotes()) : "-"))
                .text(R.id.spoilt_votes, (voterStats.getSpoiltVotes() >= 0 ? StatsUtils.format(voterStats.getSpoiltVotes()) : "-"))
                .text(R.id.percentage_votes, getFormattedPercentage(voterStats))
                .visibility(R.id.line, showLine) ;

        setAreaText(vb);
    }

    /**
     * The name comes from the subclass's own getter, with voting districts using the suburb name;
     * unknown subclasses or an empty name show "-".
     */
    private void setAreaText(ViewBinder vb) {
        String areaName = "";
        if(voterStats instanceof ProvinceVoterStats){
            areaName = ((ProvinceVoterStats) voterStats).getProvinceDisplayName();
        }else if (voterStats instanceof MunicipalityVoterStats){
            areaName = ((MunicipalityVoterStats) voterStats).getMunicipalityDisplayName();
        }else if(voterStats instanceof VotingDistrictVoterStats){
            areaName = ((VotingDistrictVoterStats) voterStats).getSuburbDisplayName();
        }

        if(StringUtils.isEmpty(areaName))
            areaName = "-";
        vb.text(R.id.area_name,areaName);
    }

    /**
     * Shows two decimals, in the default locale, only when valid votes, votes cast and registered
     * voters are each at least one, which keeps the zero-division results out of view; 610 of 1000
     * prints "61.00%".
     */
    public String getFormattedPercentage(VoterStats voterStats) {
        return (voterStats.getValidVotes() >= 1 && voterStats.getVotesCast() >= 1 && voterStats.getRegisteredVoters() >=1) ?
                String.format("%.2f%%", StatsUtils.getVoterStatsPercentage(voterStats)) :
                "-";
    }


}
