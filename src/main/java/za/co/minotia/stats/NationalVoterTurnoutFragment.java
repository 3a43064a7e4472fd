/*
 * Builds a national voter-turnout stats screen as a stack of sections: sponsor, map web view, map
 * key, year selector, title, a turnout results list and a voter totals block. buildUi creates the
 * sections and stores them in fields. onCriteriaChanged reads those fields, so buildUi must run
 * before it. Each data section's load starts an ElectionsService request. The answer comes back
 * through the section's onResult, which builds row sections and pushes them to the data source on
 * the UI thread. Results also colour map areas through the shared webView. At voting-district
 * zoom, the turnout section makes no request of its own: VoterStatsSection turns its single result
 * into a one-item list and feeds it to the turnout section.
 */
package za.co.minotia.stats;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.Callback;

import com.miritix.Ui;
import com.miritix.VoterStats;
import com.miritix.VotingDistrictVoterStats;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.sections.Btn;
import com.miritix.ui.sections.DataSection;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SimpleSection;
import com.miritix.ui.sections.StaticText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import za.co.minotia.ElectionType;
import za.co.minotia.ElectionsService;
import za.co.minotia.ParentElectionType;
import za.co.minotia.R;
import za.co.minotia.SponsoredSection;

public class NationalVoterTurnoutFragment extends StatsFragment
{
	protected VoterTurnoutResultsSection voterTurnoutSection;
	protected VoterTurnoutHeaderRow voterTurnoutHeader;
	protected HeaderFooterDataSection voteResultSection; // see onCriteriaChanged
	protected HeaderFooterDataSection voterStatsSectionContainer;
	protected VoterStatsSection voterStatsSection;
	protected StaticText voterStatsHeader;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Set before super.onCreate so that the election type is already in place when the
		// inherited creation steps run.
		setParentElectionType( ParentElectionType.National );

		super.onCreate( savedInstanceState );
	}

	@Override
	public String getRouteValue()
	{
		return Route.ROUTE;
	}

	/**
	 * Creates default criteria
	 */
	@Override
	public Criteria createCriteria()
	{
		// Default view: turnout stats for the national election, zoomed to the whole country, for
		// the year string "2014".
		return new Criteria( StatsType.VoterTurnoutResults, ElectionType.National, ZoomLevel.Country, "2014" );
	}

	@Override
	public void onCriteriaChanged()
	{
		// Rebuilds the header text from the new area name, using the same format string that
		// buildUi uses for the first header.
		voterStatsHeader.setText( String.format( "<font color='#000000'>VOTER STATS:</font> <b>%s</b>", criteria.areaName.toUpperCase() ) );
		// set default visibilities
		voteResultSection.setVisible( true );
		voterStatsSectionContainer.setVisible( true );
		
		// Every criteria change collapses the turnout list back to its short form of at most five
		// rows.
		voterTurnoutSection.showAll = false;
		
		// reload sections if visible
		if( voteResultSection.isVisible() )
		{
			voterTurnoutSection.load();
		}
		if( voterStatsSectionContainer.isVisible() )
		{
			voterStatsSection.load();
		}
		// special visibilities.
		if( criteria.zoom == ZoomLevel.Country && criteria.electionType == ElectionType.Provincial )
		{
			// Applied after the loads, so it overrides the default visibility set above for this
			// one combination.
			voteResultSection.setVisible( false );// no results to show for country level provincial election
		}
	}

	@Override
	public void buildUi( Adapter adapter )
	{
		// Sections show in the order they are added. The assignments inside the chain fill the
		// fields that onCriteriaChanged and the result callbacks later use.
		adapter.beginUpdate()//
					 .add( new SponsoredSection() )//
					 .add( webView )//
					 .add( new MapKey() )//
					 .add( new YearSelector() )//
					 .add( new Title() )//
					 .add( voteResultSection = new HeaderFooterDataSection( getActivity() )//
							   .setHeader( voterTurnoutHeader = new VoterTurnoutHeaderRow() )//
							   .setData( voterTurnoutSection = new VoterTurnoutResultsSection( getActivity() )) )//
					 .add(//
					 voterStatsSectionContainer = new HeaderFooterDataSection( getActivity() )//
							 .setHeader( voterStatsHeader = new StaticText( R.layout.stats_section_header, R.id.text,
									 "<font color='#000000'>VOTER STATS:</font> <b>%s</b>", criteria.areaName.toUpperCase() ) )//
							 .setData( voterStatsSection = new VoterStatsSection( getActivity() ) ) )//
					 .commit();
	}

	/**
	 * Maps each result's area id to a fully opaque MapColor and hands the map to webView. For
	 * example, three VoterStats with distinct ids give three entries. Two results with the same id
	 * leave only the later one, because of HashMap.put.
	 */
	public void updateMapColors( ArrayList<VoterStats> result )
	{
		App.log().debug( this, "VotingTurnoutStatsData: %s", result.size() );
		HashMap<String, MapColor> colors = new HashMap<String, MapColor>();
		if( result.size() == 0 )
		{
			// An empty result still sends an empty colour map to the web view.
			webView.setColors( colors );
		}
		else if( criteria.zoom == ZoomLevel.VotingDistrict )
		{
			// a voting district only has a single result
			VoterStats voterStat = result.get( 0 );
			// Only the first element is coloured at this zoom, even if the list holds more.
			MapColor mc = new MapColor();
			mc.color = StatsUtils.getVoterStatsHtmlColor( voterStat );
			mc.opacity = 1.0f;
			colors.put( StatsUtils.getVoterStatsResultId( voterStat ), mc );
			webView.setColors( colors );
		}
		else
		{
			for( VoterStats voterStats : result )
			{
				MapColor mc = new MapColor();
				mc.color = StatsUtils.getVoterStatsHtmlColor( voterStats );
				mc.opacity = 1.0f;
				App.log().debug( this, "Color calculated: %s", mc.color );
				colors.put( StatsUtils.getVoterStatsResultId( voterStats ), mc );
			}
			App.log().debug( this, "COLORS - service call finished colors == " + colors.toString() );
			webView.setColors( colors );
		}
	}

	/**
	 * Fetches one VoterStats total for the current criteria and shows it as four rows. At
	 * voting-district zoom it also supplies the data for the turnout list.
	 */
	public class VoterStatsSection extends DataSection implements Callback<VoterStats>
	{
		public VoterStatsSection( Context context )
		{
			super( context );
		}

		@Override
		public void load()
		{
			super.load();
			// start server call
			callServer();
		}

		/**
		 * Runs at every zoom level, unlike the turnout section's request.
		 */
		protected void callServer()
		{
			ElectionsService.instance().getVoterStats( criteria, this );
		}

		@Override
		public void onResult( VoterStats result )
		{
			App.log().debug( this, "onResult %s %s", result, Looper.myLooper() == Looper.getMainLooper() );
			// create a list of sections using response entities.
			// use the list of sections to update this section's data source.
			boolean voterStatsDataAvailable = result.getRegisteredVoters() > 0;
			
			// Every row gets "No Data" as its hint when registered voters is zero or less, and "0"
			// otherwise. For example, 0 registered voters makes all four rows show "No Data".
			String voterResultHintText = voterStatsDataAvailable ? "0" : "No Data";
			
			// Rows are added in a fixed order: registered, valid, spoilt, then turnout percentage.
			// The percentage is cast to int, so a value of 73.9 shows as 73.
			ArrayList<Section> items = new ArrayList<Section>();
			
			//total registered voters
			items.add( new VoterStatsRow( getString( R.string.registered_voters ), result.getRegisteredVoters(), voterResultHintText, true, false 
				) );
			
			//valid votes
			items.add( new VoterStatsRow( getString( R.string.valid_votes ), result.getValidVotes(), voterResultHintText, true, false
				) );
			
			//spoilt votes
			items.add( new VoterStatsRow( getString( R.string.spoilt_votes ), result.getSpoiltVotes(), voterResultHintText, true, false
				) );
			
			//percentage
			items.add( new VoterStatsRow( getString( R.string.percentage_turn_out ), (int) StatsUtils.getVoterStatsPercentage( result ), voterResultHintText, true, true
				) );
			//update ui
			Ui.runOnUiThread( new Runnable()
			{
				public void run()
				{
					// The callback does not assume it runs on the main thread, so the data source
					// is only updated inside this UI-thread runnable.
					getDataSource().update( items );
				}
			} );
			
			// The turnout section skips its own request at this zoom. Its onResult is fed here
			// instead, which builds its rows and colours the map.
			if( criteria.zoom == ZoomLevel.VotingDistrict )
			{
				ArrayList<VoterStats> voterStatsList = new ArrayList<VoterStats>();
				voterStatsList.add( generateVoterDistrictStatsItem( result ) );
				voterTurnoutSection.onResult( voterStatsList );
			}
		}
		
		/**
		 * Copies the counts into a VotingDistrictVoterStats tagged with the criteria's area name
		 * and id, so the turnout row and the map colour have a district to refer to.
		 */
		private VoterStats generateVoterDistrictStatsItem( VoterStats voterStats )
		{
			VotingDistrictVoterStats votingDistrictVoterStats = new VotingDistrictVoterStats();
			votingDistrictVoterStats.setSuburbDisplayName( criteria.areaName );
			votingDistrictVoterStats.setVotingDistrictId( criteria.areaId );
			votingDistrictVoterStats.setRegisteredVoters( voterStats.getRegisteredVoters() );
			votingDistrictVoterStats.setValidVotes( voterStats.getValidVotes() );
			votingDistrictVoterStats.setSpoiltVotes( voterStats.getSpoiltVotes() );
			votingDistrictVoterStats.setVotesCast( voterStats.getVotesCast() );
			return votingDistrictVoterStats;
		}
	}

	/**
	 * Shows per-area turnout rows: the first five by default, or all of them once showAll is set.
	 * data keeps the last result so that onClick can redraw the list without a new request.
	 */
	public class VoterTurnoutResultsSection extends DataSection implements Callback<ArrayList<VoterStats>>, View.OnClickListener
	{
		ArrayList<VoterStats> data;

		boolean showAll;

		public VoterTurnoutResultsSection( Context context )
		{
			super( context );
		}

		@Override
		public void load()
		{
			super.load();
			// start server call
			callServer();
		}

		protected void callServer()
		{
			// At voting-district zoom no request is made; the data arrives from
			// VoterStatsSection.onResult instead.
			if( criteria.zoom != ZoomLevel.VotingDistrict )
			{
				ElectionsService.instance().getVoterStatsTurnout( criteria, this );
			}
		}

		@Override
		public void onResult( final ArrayList<VoterStats> result )
		{
			App.log().debug( this, "onResult %s %s", result.toString(), Looper.myLooper() == Looper.getMainLooper() );
			
			//update iframe with colors and update view with result
			updateMapColors( result );
			
			data = result;
			// create a list of sections using response entities.
			final ArrayList<Section> items = new ArrayList<Section>();
			// Example: 12 results with showAll false give size 5, so rows 0 to 4 are built and the
			// button is added, since 5 != 12. With showAll true there are 12 rows and no button.
			// With 3 results there are 3 rows and no button.
			int size = Math.min( 5, result.size() );
			if( showAll )
				size = result.size();
			for( int i = 0; i < size; i++ )
			{
				// showLine is false only for the last row shown, so no separator follows it.
				items.add( createRow( result.get( i ), i < size - 1 ) );
			}
			App.log().debug( this, "showAll %s", showAll );
			// add the see all button (if needed)
			if( size != result.size() )
			{
				items.add( new Btn( this, "View Full Results" ) );
			}
			// update ui
			Ui.runOnUiThread( new Runnable()
			{
				public void run()
				{
					getDataSource().update( items );
					
					if( criteria.zoom == ZoomLevel.VotingDistrict )
					{
						updateMapColorsForVotingDistrict( result );
					}
				}
			} );
		}
		
		/**
		 * Colours only the current district, keyed by criteria.areaId, at full opacity. An empty
		 * result passes null to getVoterStatsHtmlColor to get the colour.
		 */
		protected void updateMapColorsForVotingDistrict( ArrayList<VoterStats> result )
		{
			App.log().debug( this, "updating colors" );
			Map<String, MapColor> colors = new HashMap<String, MapColor>();
			MapColor mc = new MapColor();
			
			
			if( result.size() > 0 )
			{
				//request color based on result
				mc.color = StatsUtils.getVoterStatsHtmlColor( result.get( 0 ) );
			}
			else
			{
				mc.color = StatsUtils.getVoterStatsHtmlColor( null );
			}
			mc.opacity = 1.0f;
			colors.put( criteria.areaId, mc );
			webView.colorsRequested = true;
			
			webView.setColors( colors );
		}
		
		protected Section createRow( VoterStats voterStats, boolean showLine )
		{
			return new VotingTurnoutResultsRow( voterStats, showLine );
		}

		@Override
		public void onClick( View v )
		{
			// Redisplays the cached data with showAll set, which re-runs map colouring as well.
			// showAll is cleared again on the next criteria change.
			showAll = true;
			App.log().debug( this, "showAll Click %s", showAll );
			onResult( data );
		}
	}

	/**
	 * A radio group whose buttons carry their election year as a tag. Checking a button changes
	 * criteria.electionYear.
	 */
	public class YearSelector extends SimpleSection implements RadioGroup.OnCheckedChangeListener
	{
		Map<String, Integer> yearIndex = new HashMap<String, Integer>();

		public YearSelector()
		{
			super( R.layout.stats_year_selector, R.id.yearSelector );
		}

		public YearSelector( int layoutResourceId )
		{
			super( layoutResourceId, R.id.yearSelector );
		}

		public void bindView( int index, View view )
		{
			RadioGroup grp = (RadioGroup) view;
			// Removes the listener while the button matching the current year is checked in code.
			// Without this, setChecked would call onCheckedChanged and trigger criteriaChanged
			// again. The listener is attached again afterwards.
			grp.setOnCheckedChangeListener( null );
			for( int i = 0; i < grp.getChildCount(); i++ )
			{
				View v = grp.getChildAt( i );
				if( v instanceof RadioButton )
				{
					RadioButton btn = (RadioButton) v;
					// The tag match ignores case. Each RadioButton child needs a non-null tag. If
					// no tag matches, this loop checks no button.
					if( btn.getTag().toString().equalsIgnoreCase( criteria.electionYear ) )
					{
						btn.setChecked( true );
					}
				}
			}
			grp.setOnCheckedChangeListener( this );
		}

		public void onCheckedChanged( RadioGroup group, int checkedId )
		{
			// The checked button's tag becomes the year, and criteriaChanged is then called to
			// apply the new criteria.
			criteria.electionYear = ( (RadioButton) group.findViewById( checkedId ) ).getTag().toString();
			criteriaChanged();
		}
	}

	public class MapKey extends SimpleSection
	{
		public MapKey()
		{
			super( R.layout.stats_mapkey_national_voter_turnout, View.NO_ID );
		}

		public MapKey( int layoutResourceId )
		{
			super( layoutResourceId, View.NO_ID );
		}

		@Override
		public void bindView( int index, View view )
		{
			// The key is hidden only when the map is unsupported; otherwise the layout's own
			// visibility stands.
			if( !webView.isMapSupported() )
				new ViewBinder( view ).visibility( R.id.mapKey, false );
		}
	}

	public class Title extends SimpleSection
	{
		public Title()
		{
			super( R.layout.stats_title_large, View.NO_ID );
		}

		@Override
		public void bindView( int index, View view )
		{
			// The title is the upper-cased area name. The subtitle combines year and type, for
			// example year "2014" and type National give "2014 National Results for".
			new ViewBinder( view ).text( R.id.title, criteria.areaName.toUpperCase() ).text( R.id.subTitle,
					String.format( "%s %s Results for", criteria.electionYear, criteria.electionType.name() ) );
		}
	}

	/**
	 * Links the route name "national_voter_turnout" to this fragment class.
	 */
	public static class Route extends BaseRoute
	{
		public static final String ROUTE = "national_voter_turnout";

		public Route()
		{
			setFragmentClass( NationalVoterTurnoutFragment.class );
			setRoute( ROUTE );
		}

		@Override
		public boolean beforeLeave( NavigationController controller, Fragment frag, com.miritix.ui.nav.Route next, boolean back )
		{
			// When leaving this fragment, calls toggleActionbar(false) on its action bar before
			// the default leave handling decides the result.
			if( frag != null && frag instanceof NationalVoterTurnoutFragment )
			{
				( (NationalVoterTurnoutFragment) frag ).actionbar.toggleActionbar( false );
			}
			return super.beforeLeave( controller, frag, next, back );
		}
	}
}
