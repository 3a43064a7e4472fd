/*
 * Binds one party's result into a table row: abbreviation, votes, percentage, icon, colour, seats
 * and a separator line. Two constructors pick the layout from the election type, national or
 * local, and the third takes an explicit layout, which PartyMapFragment's row uses. Subclasses
 * read the party, showSeats and showLine fields to add their own bindings.
 */
package za.co.minotia.stats;

import android.view.View;

import com.miritix.PartyResult;
import com.miritix.PartyResultBase;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;

import za.co.minotia.ParentElectionType;
import za.co.minotia.R;

public class PartyResultsRow extends SimpleSection {
	int layout;
	protected PartyResultBase party;
	boolean showSeats, showLine;

	/**
	 * The separator line is shown by default.
	 */
	public PartyResultsRow(PartyResultBase party, boolean showSeats,
			ParentElectionType parentElectionType) {
		this(party, showSeats, true, parentElectionType);
	}

	public PartyResultsRow(PartyResultBase party, boolean showSeats,
			boolean showLine, ParentElectionType parentElectionType) {
		this(
				parentElectionType == ParentElectionType.National ? R.layout.stats_party_results_row
						: R.layout.stats_local_party_results_row, party,
				showSeats, showLine);

	}

	public PartyResultsRow(int layout, PartyResultBase party,
			boolean showSeats, boolean showLine) {
		super(layout, View.NO_ID);
		this.party = party;
		this.showSeats = showSeats;
		setShowLine(showLine);

	}

	@Override
	public void bindView(int position, View convertView) {

		ViewBinder vb = new ViewBinder(convertView)
				.text(R.id.partyName, party.getPartyDisplayAbbreviation())
				.text(R.id.validVotes, StatsUtils.format(party.getVotes()))
				.text(R.id.percVotes, party.getPercOfVotes() + "%")
				.image(R.id.partyIcon, StatsUtils.getPartyIcon(party))
				.bgColor(R.id.partyColor, StatsUtils.getPartyColor(party))
				.visibility(R.id.line, isShowLine())
				.visibility(R.id.seats, showSeats);
		// Seat counts appear only when seats are wanted and the result is a PartyResult. Otherwise
		// the seats view reads "-", even while it is visible.
		if (showSeats && party instanceof PartyResult)
			vb.text(R.id.seats,
					""+ ((PartyResult) party).getSeats().getSeatsAssigned());
		else
			vb.text(R.id.seats, "-");

	}

	public boolean isShowLine() {
		return showLine;
	}

	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
	}

}
