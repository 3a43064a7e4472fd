/*
 * A fixed header row that binds no data, using the turnout header layout unless another layout is
 * passed.
 */
package za.co.minotia.stats;

import android.view.View;

import com.miritix.ui.sections.SimpleSection;

import za.co.minotia.R;

public class VoterTurnoutHeaderRow extends SimpleSection {

	public VoterTurnoutHeaderRow() {
		this(R.layout.stats_voter_turnout_header);
	}

	public VoterTurnoutHeaderRow(int layout) {
		super(layout, View.NO_ID);
	}
}
