/*
 * The header row of a party results table. The National parent type gets one layout and every
 * other type gets the local layout. bindView shows the seats column only when showSeats is true,
 * which is false by default. setShowSeats calls fireChanged only when the value actually changes.
 */
package za.co.minotia.stats;

import android.view.View;

import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;

import za.co.minotia.ParentElectionType;
import za.co.minotia.R;

public class PartyHeaderRow extends SimpleSection
{

	private boolean showSeats;

	public PartyHeaderRow( ParentElectionType parentElectionType )
	{
		super( parentElectionType == ParentElectionType.National ? R.layout.stats_party_results_header : R.layout.stats_local_party_results_header,
				View.NO_ID );
	}

	public PartyHeaderRow( int layoutResourceId )
	{
		super( layoutResourceId, View.NO_ID );
	}

	@Override
	public void bindView( int index, View view )
	{
		// The seats view stays hidden until setShowSeats(true) is called.
		new ViewBinder( view ).visibility( R.id.seats, isShowSeats() );
	}

	/**
	 * @return the showSeats
	 */
	public boolean isShowSeats()
	{
		return showSeats;
	}

	/**
	 * @param showSeats the showSeats to set
	 */
	public void setShowSeats( boolean showSeats )
	{
		// The old value is kept so it can be compared with the new one after assignment.
		boolean oldShowSeats = this.showSeats;
		this.showSeats = showSeats;
		// only fire if there is a change
		if( oldShowSeats != showSeats )
			fireChanged();
	}
}
