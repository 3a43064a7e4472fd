/*
 * Shows past election results for an area as a scrolling list: a sponsor block, the map web view,
 * a map key, a year radio group, a title, and three header-plus-data blocks for party results,
 * voter stats and per-sub-area results. The shared criteria start at national, country zoom, year
 * "2014"; after a change, onCriteriaChanged sets which blocks are visible, rewrites their headers
 * and calls load on each visible block. Each data section asks ElectionsService using the
 * criteria, with itself as the callback. Its onResult builds row sections and hands them to its
 * data source on the UI thread, and area results also recolour the map through webView.setColors.
 * Picking a year or clicking an area row changes the criteria, which starts this cycle again.
 */
package za.co.minotia.stats;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.Callback;

import com.miritix.PartyResultBase;
import com.miritix.Ui;
import com.miritix.VoterStats;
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

public class PreviousResultsFragment extends StatsFragment {
	/**
	 * Each container pairs a header with one of the data sections below it, so showing or hiding
	 * the container covers both; the headers are kept as fields so onCriteriaChanged can rewrite
	 * their text.
	 */
	protected HeaderFooterDataSection partyResultsSectionCt;
	protected HeaderFooterDataSection voterStatsSectionCt;
	protected HeaderFooterDataSection areaResultsSectionCt;
	protected PartyRestultsSection partyResultsSection;
	protected VoterStatsSection voterStatsSection;
	protected AreaResultsSection areaResultsSection;
	protected PartyHeaderRow partyHeader;
	protected StaticText voterStatsHeader;
	protected StaticText areaHeader;

	@Override
	public void buildUi(Adapter adapter) {
		 
		// The order of the add calls is the order on screen; the fields are assigned inside the
		// chain so later code can reach the same instances, and the two text headers are first
		// formatted from the current area and sub-area names.
		adapter.beginUpdate()
			   .add(new SponsoredSection())
			   .add(webView)
			   .add(new MapKey())
			   .add(new YearSelector())
			   .add(new Title())
		       .add(partyResultsSectionCt = new HeaderFooterDataSection(getActivity())
		       					.setHeader(partyHeader = new PartyHeaderRow(ParentElectionType.National))
		       					.setData(partyResultsSection = new PartyRestultsSection(getActivity()))
		       			)
		       	.add(voterStatsSectionCt = new HeaderFooterDataSection(getActivity())
		       					.setHeader(voterStatsHeader = new StaticText(R.layout.stats_section_header, R.id.text,"<font color='#000000'>VOTER STATS:</font> <b>%s</b>",criteria.areaName.toUpperCase()))
		       					.setData(voterStatsSection = new VoterStatsSection(getActivity()))
		       			)
		       	.add(areaResultsSectionCt = new HeaderFooterDataSection(getActivity())
		       					.setHeader(areaHeader = new StaticText(R.layout.stats_section_header, R.id.text, "%s: <b>%s</b>",criteria.subAreaName.toUpperCase(),criteria.areaName.toUpperCase()))
		       					.setData(areaResultsSection = new AreaResultsSection(getActivity()))
		       							)
		       	.commit();
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The parent election type is set before the superclass onCreate runs, so that call
		// already sees National.
		setParentElectionType(ParentElectionType.National);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public String getRouteValue() { 
		return Route.ROUTE;
	}
	
	public static class Route extends BaseRoute {
		public static final String ROUTE = "prevmap";
		
		public Route() {
			setFragmentClass(PreviousResultsFragment.class);
			setRoute(ROUTE);
		}
		
		/**
		 * When leaving a PreviousResultsFragment, its action bar is switched off before the base
		 * route's own leave handling decides the return value.
		 */
		@Override
		public boolean beforeLeave(NavigationController controller,
				Fragment frag, com.miritix.ui.nav.Route next,
				boolean back) {
			if (frag != null && frag instanceof PreviousResultsFragment) {
				PreviousResultsFragment f = (PreviousResultsFragment)frag;
				f.actionbar.toggleActionbar(false);
			}
			return super.beforeLeave(controller, frag, next, back);
		}
	}
	
	@Override
	public Criteria createCriteria() {
		// Default view: previous results, national election, whole-country zoom, year "2014";
		// YearSelector checks whichever radio button has a matching tag.
		return new Criteria(StatsType.PreviousResults, ElectionType.National, ZoomLevel.Country,"2014");
	}
	
	@Override
	public void onCriteriaChanged() {
		
		boolean dataAvailable = true;
		// Provincial results at country zoom hide the party and voter blocks; seats are shown only
		// for National at Country zoom, so National at a lower zoom, or any Provincial view, has
		// no seat column.
		if (criteria.zoom == ZoomLevel.Country && criteria.electionType == ElectionType.Provincial) {
			//data not available
			partyResultsSectionCt.setVisible(false);
			voterStatsSectionCt.setVisible(false);
		} else{
			//all other views
			partyHeader.setShowSeats(criteria.electionType == ElectionType.National && criteria.zoom == ZoomLevel.Country);
			voterStatsHeader.setText(String.format("<font color='#000000'>VOTER STATS:</font> <b>%s</b>",criteria.areaName.toUpperCase()));
			areaHeader.setText(String.format("%s: <b>%s</b>",criteria.subAreaName, criteria.areaName.toUpperCase()));
			
			partyResultsSectionCt.setVisible(true);
			voterStatsSectionCt.setVisible(true);
			// Resetting showAll makes fresh party data start again at the top-five view with its
			// "View Full Results" button.
			partyResultsSection.showAll = false;
			partyResultsSection.showSeats = criteria.electionType == ElectionType.National && criteria.zoom == ZoomLevel.Country;
		}
		// At voting-district zoom there are no sub-areas to list, so the area block is hidden
		// whatever dataAvailable holds.
		areaResultsSectionCt.setVisible(criteria.zoom == ZoomLevel.VotingDistrict?false:dataAvailable);
		
		// Visibility is settled first so that only the blocks on screen send a server request.
		if (partyResultsSectionCt.isVisible()) {
			partyResultsSection.load();
		}
		if (voterStatsSectionCt.isVisible()) {
			voterStatsSection.load();
		}
		if (areaResultsSectionCt.isVisible()) {
			areaResultsSection.load();
		}
	}
	
	public class MapKey extends SimpleSection {

		public MapKey() {
			super(R.layout.stats_mapkey, View.NO_ID);
		}

		public MapKey(int layout) {
			super(layout, View.NO_ID);
		}

		@Override
		public void bindView(int id, View v) {
			// The key is hidden when the web view reports that it cannot show the map.
			if (!webView.isMapSupported()) {
				new ViewBinder(v).visibility(R.id.mapKey, false);
			}
		}
		
	}
	
	public class Title extends SimpleSection {

		public Title() {
			super(R.layout.stats_title_large, View.NO_ID);
		}
		
		@Override
		public void bindView(int id, View v) {
			// For example, year "2014" with National gives the subtitle "2014 National Results
			// for", shown with the upper-cased area name as the title.
			new ViewBinder(v)
			.text(R.id.title, criteria.areaName.toUpperCase())
			.text(R.id.subTitle, String.format("%s %s Results for", criteria.electionYear, criteria.electionType.name()));
		}
	}
	
	public class YearSelector extends SimpleSection implements RadioGroup.OnCheckedChangeListener{
		Map<String, Integer> yearIndex = new HashMap<String, Integer>();
		
		public YearSelector() {
			super(R.layout.stats_year_selector, R.id.yearSelector);
		}
		
		public YearSelector(int layout) {
			super(layout, R.id.yearSelector);
		}
		
		@Override
		public void bindView(int id, View v) {
			// The listener is detached while the matching button is checked, so that setChecked
			// does not call onCheckedChanged and set off a second criteria change; it is
			// reattached afterwards. Tags are compared without regard to case.
			RadioGroup grp = (RadioGroup)v;
			grp.setOnCheckedChangeListener(null);
			for(int i = 0; i < grp.getChildCount(); i++) {
				View c = grp.getChildAt(i);
				if (c instanceof RadioButton) {
					RadioButton btn = (RadioButton)c;
					if (btn.getTag().toString().equalsIgnoreCase(criteria.electionYear)) {
						btn.setChecked(true);
					}
				}
			}
			grp.setOnCheckedChangeListener(this);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked button's tag becomes the new election year, and criteriaChanged then
			// reloads the data for that year.
			criteria.electionYear = ((RadioButton)group.findViewById(checkedId)).getTag().toString();
			criteriaChanged();
			
		}
	}
	
	public class PartyRestultsSection extends DataSection implements Callback<ArrayList<PartyResultBase>>, View.OnClickListener{
		/**
		 * data keeps the last server result, so a click on "View Full Results" can rebuild the
		 * list without asking the server again.
		 */
		boolean showAll;
		boolean showSeats = false;
		ArrayList<PartyResultBase> data;

		public PartyRestultsSection(Context context) {
			super(context);
			
		}
		
		@Override
		public void load() {
			super.load();
			callServer();
		}

		protected void callServer() {
			ElectionsService.instance().getPartyResults(criteria, this);
		}

		@Override
		public void onResult(final ArrayList<PartyResultBase> result) {
			App.log().debug(this, "onResult %s %s", result.size(), Looper.myLooper() == Looper.getMainLooper());
			data = result;
			final ArrayList<Section> items = new ArrayList<Section>();
			// For example, 8 results with showAll false give size 5: rows 0 to 4 are built, only
			// row 4 has no separator line, and the button is added because 5 differs from 8; 3
			// results give size 3 and no button.
			int size = Math.min(5, result.size());
			if (showAll) {
				size = result.size();
			}
			for(int i = 0; i< size; i++) {
				items.add(createRow(result.get(i),i<size-1));
			}
			App.log().debug(this, "showAll %s", showAll);
			if (size != result.size()) {
				items.add(new Btn(this, "View Full Results"));
			}
			// The rows are built off the UI thread and handed over here; at voting-district zoom
			// the area block is hidden, so this section colours the map itself.
			Ui.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getDataSource().update(items);
					//update colors
					if (criteria.zoom == ZoomLevel.VotingDistrict) {
						updateMapColorsForVotingDistrict(result);
					}
				}
			});
			
		}

		/**
		 * Builds a single entry keyed by the current area id at full opacity, coloured for the
		 * first party in the result, or with getPartyHtmlColor(null) when the result is empty;
		 * colorsRequested is set before the colours are passed on.
		 */
		protected void updateMapColorsForVotingDistrict(final ArrayList<PartyResultBase> result) {
			App.log().debug(this, "updating colors");
			Map<String, MapColor> colors = new HashMap<String, MapColor>();
			MapColor mc = new MapColor();
			if (result.size() > 0) {
				mc.color =  StatsUtils.getPartyHtmlColor(result.get(0));
			} else {
				mc.color =  StatsUtils.getPartyHtmlColor(null);
			}
			mc.opacity = 1.0f;
			colors.put(criteria.areaId, mc);
			
			webView.colorsRequested = true;
			webView.setColors(colors);
		}

		protected Section createRow(PartyResultBase party, boolean showLine) {
			return new PartyResultsRow(party, showSeats, showLine, ParentElectionType.National);
		}

		@Override
		public void onClick(View v) {
			// The flag is set before the stored data is replayed through onResult, so the full
			// list is built and the button is left out.
			showAll = true;
			App.log().debug(this, "showAll Click %s", showAll);
			onResult(data);
		}
	}
	
	public class AreaResultsSection extends DataSection implements Callback<ArrayList<PartyResultBase>>{
			
		public AreaResultsSection(Context context) {
			super(context);
			
		}
		
		@Override
		public void load() {
			super.load();	
			callServer();
		}
	
		protected void callServer() {
			ElectionsService.instance().getAreaStats(criteria,this);
		}
	
		@Override
		public void onResult(final ArrayList<PartyResultBase> result) {
			App.log().debug(this, "onResult %s %s", result.size(), Looper.myLooper() == Looper.getMainLooper());
			final ArrayList<Section> items = new ArrayList<Section>();
			// The last result is found by reference, so that only its row is built without a
			// separator line.
			PartyResultBase last = null;
			if (result.size() > 0) {
				last = result.get(result.size() - 1);
			}
			for(PartyResultBase r: result) {
				items.add(createRow(r, r != last));
			}
			// The map and the list are updated on the UI thread, since the server callback may
			// arrive on another thread.
			Ui.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The map is coloured before the list is refreshed, both within the same
					// UI-thread task.
					updateMapColors(result);
					getDataSource().update(items);
				}
			});
		}
	
		public Section createRow(PartyResultBase r, boolean showLine) {
			return new AreaStatsRow(r, showLine);
		}
		
		public class AreaStatsRow extends SimpleSection implements View.OnClickListener {
			PartyResultBase info;
			boolean showLine;

			public AreaStatsRow(PartyResultBase info, boolean showLine) {
				super(R.layout.stats_areastats_row, View.NO_ID);
				this.info = info;
				this.showLine = showLine;
			}

			@Override
			public void bindView(int id, View v) {
				// The subtitle reads like "The ABC received 45.2% of the National vote"; the
				// doubled percent sign in the format prints a literal percent sign.
				new ViewBinder(v)
				.onClick(this)
				.text(R.id.title, StatsUtils.getPartyResultDisplayName(info, criteria.electionType))
				.html(R.id.subtitle, 
						String.format("The <b>%s</b> received <b>%s%%</b> of the %s vote", 
								info.getPartyDisplayAbbreviation(), info.getPercOfVotes(), criteria.electionType.name()))
				.visibility(R.id.line, showLine)
				.view(R.id.graph, LineGraph.class)
					.setPercentage(info.getPercOfVotes())
					.setColor(StatsUtils.getPartyColor(info))
						;
			}

			@Override
			public void onClick(View v) {
				App.log().debug(PreviousResultsFragment.this, "area row click %s %s", criteria.areaId, criteria.zoom);
				// Drills into the area on this row, taking its area type, id and name from
				// StatsUtils for the current election type.
				drillDown(StatsUtils.getPartyAreaType(info, criteria.electionType), StatsUtils.getPartyResultId(info, criteria.electionType), StatsUtils.getPartyResultDisplayName(info, criteria.electionType));
				
			}
		}
	}
	
	public class VoterStatsSection extends DataSection implements Callback<VoterStats>{
		
		public VoterStatsSection(Context context) {
			super(context);
			
		}
		
		@Override
		public void load() {
			super.load();	
			callServer();
		}

		protected void callServer() {
			ElectionsService.instance().getVoterStats(criteria,this);
		}

		@Override
		public void onResult(final VoterStats result) {
			App.log().debug(this, "onResult %s %s", result, Looper.myLooper() == Looper.getMainLooper());
			final ArrayList<Section> items = new ArrayList<Section>();
			// An area with no registered voters counts as having no results, and then all three
			// rows show "No Data" in place of "0".
			boolean hasResults = result.getRegisteredVoters() > 0;
			String percent = hasResults?"0":"No Data";
			items.add(new VoterStatsRow("Registered Voters", result.getRegisteredVoters(), percent, true,false));
			items.add(new VoterStatsRow("Total Votes Cast", result.getVotesCast(), percent, true,false));
			items.add(new VoterStatsRow("Total Valid Votes", result.getValidVotes(), percent, false,false));
			
			
			Ui.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getDataSource().update(items);
				}
			});
		}
	}
	
	public void updateMapColors(ArrayList<PartyResultBase> result) {
		App.log().debug(this, "onAreaData: %s", result.size());
		HashMap<String, MapColor> colors = new HashMap<String, MapColor>();
		// An empty result still passes an empty colour map to the web view before returning.
		if (result.size() == 0) {
			webView.setColors(colors);
			return;
		}
		if (criteria.zoom == ZoomLevel.VotingDistrict) {
			// At voting-district zoom only the first result is used, coloured at full opacity
			// under its own result id.
			PartyResultBase district = result.get(0);
			MapColor mc = new MapColor();
			mc.color =  StatsUtils.getPartyHtmlColor(district);
			mc.opacity = 1.0f;
			colors.put(StatsUtils.getPartyResultId(district, criteria.electionType), mc);
			webView.setColors(colors);
		} else {
			//calculate a guide line of max party result percentage for all areas received.
			Map<String, Double> partyMax = new HashMap<String, Double>();
			for(PartyResultBase r: result) {
				Double max = partyMax.get(r.getPartyDisplayAbbreviation());
				if (max == null || max < r.getPercOfVotes()) {
					partyMax.put(r.getPartyDisplayAbbreviation(), r.getPercOfVotes());
				}
			}
			
			// Opacity is (area percentage + 100 - that party's highest percentage) / 100, so each
			// party's strongest area is fully opaque and the others shade down from it; with a
			// maximum of 60, an area at 45 gives (45 + 40) / 100 = 0.85.
			for(PartyResultBase r: result) {
				MapColor mc = new MapColor();
				mc.color =  StatsUtils.getPartyHtmlColor(r);
				Double increase = 100 - partyMax.get(r.getPartyDisplayAbbreviation());
				mc.opacity = (float) ((r.getPercOfVotes() + increase) / 100);
				App.log().debug(this, "color calc: party:%s perc:%s calculated:%s max:%s inc:%s",
						r.getPartyDisplayAbbreviation(),
						r.getPercOfVotes(),
						mc.opacity,
						partyMax.get(r.getPartyDisplayAbbreviation()),
						100 - partyMax.get(r.getPartyDisplayAbbreviation()));
					
				// Results sharing an id share a key, so the later one's colour replaces the
				// earlier.
				colors.put(StatsUtils.getPartyResultId(r, criteria.electionType), mc);
			}
			webView.setColors(colors);
		}
	}
}
