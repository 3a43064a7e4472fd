/*
 * Shows one selected party's results over several elections, with a map shaded by that party's
 * strength in each area. The party and year spinners change selectedParty or criteria.electionYear
 * and call criteriaChanged. onCriteriaChanged then picks which sections are visible and loads
 * those that are. Party results are fetched per year and sorted newest first. Area results are
 * fetched for the party and handed to HighsAndLowsSection, which makes no call of its own.
 * onCriteriaChanged and updateMapColors use section and header fields that buildUi assigns.
 */
package za.co.minotia.stats;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.miritix.ArrayUtils;
import com.miritix.PartyResultBase;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SimpleSection;
import com.miritix.ui.sections.StaticText;
import com.miritix.widgets.DataSourceAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import za.co.minotia.ElectionType;
import za.co.minotia.ElectionsService;
import za.co.minotia.R;
import za.co.minotia.SponsoredSection;

public class PartyMapFragment extends PreviousResultsFragment {
	/**
	 * Returns the nested Route's constant, so the route reported here matches the one the Route
	 * registers.
	 */
	@Override
	public String getRouteValue() {
		return Route.ROUTE;
	}

	/**
	 * Registers PartyMapFragment under the "partymap" route.
	 */
	public static class Route extends PreviousResultsFragment.Route {
		public static final String ROUTE = "partymap";

		public Route() {
			setFragmentClass(PartyMapFragment.class);
			setRoute(ROUTE);
		}

	}

	/**
	 * Spelt as in the party selector's list, so the selector's lookup finds it.
	 */
	public String selectedParty = "ANC";

	/**
	 * Shades each area by its share relative to the party's best area. With an empty list the map
	 * gets an empty colour map. Otherwise a first pass finds the highest percentage, and a second
	 * divides each area's percentage by it: with a best of 60%, an area at 30% gets opacity 0.5
	 * and the best area gets 1.0.
	 */
	@Override
	public void updateMapColors(ArrayList<PartyResultBase> result) {
		App.log().debug(this, "updateMapColors: %s", result.size());
		HashMap<String, MapColor> colors = new HashMap<String, MapColor>();
		if (result.size() == 0) {
			webView.setColors(colors);
		} else {
			// max starts at zero, so every percentage is compared against zero first.
			double max = 0.0;
			double min = 0.0;
			for (PartyResultBase item : result) {
				if (max < item.getPercOfVotes()) {
					max = item.getPercOfVotes();
				} else if (min > item.getPercOfVotes()) {
					min = item.getVotes().intValue();
				}
			}
			// boost is added unchanged to every ratio; at 0.0 the opacity is just the ratio.
			double boost = 0.0;
			for (PartyResultBase item : result) {
				// A failure on one item is logged and leaves only that area uncoloured; the loop
				// goes on with the rest.
				try {
					MapColor color = new MapColor();
					color.color = StatsUtils.getPartyHtmlColor(item);
					// opacity relative to the party's best result
					color.opacity = (float) (item.getPercOfVotes() / max + boost);
					// The map key comes from StatsUtils.getPartyResultId using the current
					// election type.
					colors.put(StatsUtils.getPartyResultId(item, criteria.electionType), color);
				} catch (Exception e) {
					App.log().error(this, e);
				}
			}
			webView.setColors(colors);
		}
	}

	/**
	 * Starts on national, country-wide party results for 2014. This is the year selector's first
	 * entry and the one year in which PartyAdapter keeps every party.
	 */
	@Override
	public Criteria createCriteria() {
		return new Criteria(StatsType.PartyResults,
				ElectionType.National, ZoomLevel.Country,
				"2014");
	}

	/**
	 * For provincial results at country level, only the area results are shown, and the party
	 * results and headers keep their earlier state. Otherwise seats are shown only for national
	 * results at country level, and both headers are rebuilt from the area names. The names must
	 * be non-null because they are upper-cased.
	 */
	@Override
	public void onCriteriaChanged() {
        boolean isVisible = true;
		if (criteria.zoom == ZoomLevel.Country
				&& criteria.electionType == ElectionType.Provincial) {
			voterStatsSectionCt.setVisible(false);
			areaResultsSectionCt.setVisible(true);
		} else {

			
			partyHeader.setShowSeats(criteria.electionType == ElectionType.National
                    && criteria.zoom == ZoomLevel.Country);
			partyResultsSection.showSeats = criteria.electionType == ElectionType.National
                    && criteria.zoom == ZoomLevel.Country;
			
			// Uses the same formats as the StaticText headers built in buildUi, so refreshed
			// headers look like the first ones.
			voterStatsHeader.setText(String.format("HIGHS & LOWS: <b>%s</b>", criteria.areaName.toUpperCase()));
			areaHeader.setText(String.format("<b>%s</b>",
					criteria.subAreaName.toUpperCase()));

			partyResultsSectionCt.setVisible(true);
			// The highs and lows come from the area results, which a voting district doesn't have.
			voterStatsSectionCt.setVisible(criteria.zoom != ZoomLevel.VotingDistrict);
			partyResultsSection.showAll = false;
			areaResultsSectionCt.setVisible(true);

		}
		// Gives the final say on area results for both branches: hidden at voting district level,
		// shown otherwise.
		areaResultsSectionCt.setVisible(criteria.zoom == ZoomLevel.VotingDistrict ? false : isVisible);
		// Only visible sections load. At voting district level both the area results and the highs
		// and lows are hidden, so the highs and lows never wait on a fetch that was not made.
		if (partyResultsSectionCt.isVisible())
			partyResultsSection.load();
		if (voterStatsSectionCt.isVisible())
			voterStatsSection.load();
		if (areaResultsSectionCt.isVisible())
			areaResultsSection.load();

	}

	/**
	 * Adds sections in screen order: sponsor, map, map key, selectors, title, then three header
	 * and data containers. The container, header and section fields assigned here are used later
	 * by onCriteriaChanged. The headers take their first text from criteria, so criteria must
	 * already hold the area names.
	 */
	@Override
	public void buildUi(Adapter adapter) {
		adapter.beginUpdate()
				.add(new SponsoredSection())
				.add(webView)
				.add(new MapKey() {

					// Hides the key view inside this map key.
					@Override
					public void bindView(int position, View convertView) {
						new ViewBinder(convertView).visibility(R.id.mapKey,
								false);
					}

				})
				.add(new PartySelectorSection())
				.add(new Title())
				.add(partyResultsSectionCt = new HeaderFooterDataSection(
						getActivity())
						.setHeader(
								partyHeader = new PartyHeaderRow(
										R.layout.stats_party_results_header_perparty))
						.setData(partyResultsSection = new PartyRestultsSection(
								getActivity())))
				.add(voterStatsSectionCt = new HeaderFooterDataSection(
						getActivity())
						.setHeader(
								voterStatsHeader = new StaticText(
										R.layout.stats_section_header,
										R.id.text,
										"HIGHS & LOWS: <b>%s</b>",
										new Object[] { criteria.areaName.toUpperCase() }))
						.setData(voterStatsSection = new HighsAndLowsSection(
								getActivity())))
				.add(areaResultsSectionCt = new HeaderFooterDataSection(
						getActivity())
						.setHeader(
								areaHeader = new StaticText(
										R.layout.stats_section_header,
										R.id.text, "<b>%s</b>",
										new Object[] { criteria.subAreaName.toUpperCase() }))
						.setData(areaResultsSection = new AreaResultsSection(
								getActivity()))).commit();
	}

	/**
	 * One row per election year. The row whose year matches the selected year gets a black
	 * background, white text and no separator line.
	 */
	public class PartyResultsRow extends za.co.minotia.stats.PartyResultsRow {

		public PartyResultsRow(PartyResultBase party, boolean showSeats,
				boolean showLine) {
			super(R.layout.stats_party_results_row_perparty, party, showSeats, showLine);
		}

		@Override
		public void bindView(int position, View convertView) {
			super.bindView(position, convertView);
			ViewBinder vb = new ViewBinder(convertView)
					.html(R.id.growth,
							StatsUtils.formatPercChange(party
									.getPercentageChange()))
					.html(R.id.year, StatsUtils.value(party.getElectionYear()));

			// With the year "2009" selected and a row for 2009, "" + 2009 gives "2009", which
			// matches case-insensitively, so that row turns white-on-black.
			final int textColor = criteria.electionYear
					.equalsIgnoreCase("" + party.getElectionYear()) ? R.color.white
					: R.color.black;
			vb.visibility(R.id.line, showLine
					&& !criteria.electionYear.equalsIgnoreCase(""
							+ party.getElectionYear()));

			vb.bgColorRes(criteria.electionYear
							.equalsIgnoreCase("" + party.getElectionYear()) ? R.color.black : R.color.white);
			// Only these five text views are recoloured; other views keep their layout colours.
			for (int id : new int[] { R.id.year, R.id.growth, R.id.validVotes,
					R.id.seats, R.id.percVotes }) {
				vb.textColorRes(id, textColor);
			}
		}

	}

	/**
	 * Fetches every year's result for selectedParty. Rows take this section's showSeats, which
	 * onCriteriaChanged sets.
	 */
	public class PartyRestultsSection extends
			PreviousResultsFragment.PartyRestultsSection {

		public PartyRestultsSection(Context context) {
			super(context);
		}

		@Override
		protected void callServer() {
			ElectionsService.instance().getPartyYearlyResults(selectedParty,
					criteria, this);
		}

		@Override
		protected Section createRow(PartyResultBase party, boolean showLine) {
			return new PartyResultsRow(party, this.showSeats, showLine);
		}

		@Override
		public void onResult(ArrayList<PartyResultBase> result) {

			// Comparing rhs to lhs reverses the natural order, so 2014 comes before 2009. The list
			// is sorted in place before super.onResult receives it.
			Collections.sort(result, new Comparator<PartyResultBase>() {

				@Override
				public int compare(PartyResultBase lhs, PartyResultBase rhs) {
					return rhs.getElectionYear().compareTo(
							lhs.getElectionYear());
				}
			});
			super.onResult(result);
		}
	}

	/**
	 * One fetch feeds two sections: the same list goes to the highs and lows before this section
	 * shows it. The cast relies on buildUi having created voterStatsSection as a
	 * HighsAndLowsSection.
	 */
	public class AreaResultsSection extends
			PreviousResultsFragment.AreaResultsSection {

		public AreaResultsSection(Context context) {
			super(context);
		}

		@Override
		protected void callServer() {
			ElectionsService.instance().getAreaStatsForParty(selectedParty,
					criteria, this);
		}

		@Override
		public void onResult(ArrayList<PartyResultBase> result) {
			((HighsAndLowsSection) voterStatsSection).setResults(result);
			super.onResult(result);
		}
	}

	public class HighsAndLowsSection extends
			PreviousResultsFragment.VoterStatsSection {

		public HighsAndLowsSection(Context context) {
			super(context);
		}

		// results are supplied by AreaResultsSection via setResults
		@Override
		protected void callServer() {
		}

		/**
		 * Shows one extreme area with an arrow icon. With no item, the value reads "--".
		 */
		public class Row extends SimpleSection {

			private int icon;
			private PartyResultBase item;
			private boolean showLine;

			public Row(int icon, PartyResultBase item, boolean showLine) {
				super(R.layout.stats_voterstats_item, View.NO_ID);
				this.icon = icon;
				this.item = item;
				this.showLine = showLine;
			}

			@Override
			public void bindView(int position, View convertView) {
				new ViewBinder(convertView)
						.html(R.id.label, 
								StatsUtils.getPartyResultDisplayName(item, criteria.electionType))
						.iconLeft(R.id.label, icon)
						.html(R.id.value,
								this.item == null ? "--" : String.format(
										"<b>%s of the vote</b>",
										StatsUtils.formatPerc(this.item
												.getPercOfVotes())))
						.visibility(R.id.line, showLine);

			}
		}

		/**
		 * Finds the highest and lowest percentages in one pass, with the first item seeding both.
		 * Because the comparisons are strict, ties keep the earlier item. For 40, 55 and 30, highs
		 * is 55 and lows is 30. An empty list leaves both null, so both rows show "--". The update
		 * is posted to the UI thread because this may run on the fetch's callback thread, as the
		 * log line checks.
		 */
		public void setResults(final ArrayList<PartyResultBase> result) {
			App.log().debug(this, "onResult %s %s", result,
                    Looper.myLooper() == Looper.getMainLooper());
			final ArrayList<Section> items = new ArrayList<Section>();

			PartyResultBase lows = null;
			PartyResultBase highs = null;
			for (PartyResultBase item : result) {
				if (highs == null) {
					highs = item;
					lows = item;
				} else {
					if (item.getPercOfVotes() > highs.getPercOfVotes())
						highs = item;
					else if (item.getPercOfVotes() < lows.getPercOfVotes())
						lows = item;
				}
			}

			// The highs row has a separator line and the lows row, the last one, does not.
			items.add(new Row(R.drawable.arrow_highs, highs, true));
			items.add(new Row(R.drawable.arrow_lows, lows, false));
			Ui.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getDataSource().update(items);
				}
			});
		}

	}

	public class PartySelectorSection extends SimpleSection {
		private PartyAdapter partyAdapter = new PartyAdapter();
		private YearAdapter yearAdapter = new YearAdapter();

		public PartySelectorSection() {
			super(R.layout.stats_party_selector, View.NO_ID);
		}

		public class PartyAdapter extends DataSourceAdapter<String> implements
				AdapterView.OnItemSelectedListener {
			/**
			 * Eleven party codes, spelt the way selectedParty holds them.
			 */
			String[] all_parties = "ACDP,AGANG SA,ANC,COPE,DA,EFF,ID,IFP,NNP,UDM,VF Plus"
					.split(",");

			public PartyAdapter() {
				super(PartyMapFragment.this.getActivity(),
						R.layout.stats_party_selector_party_row);
				update();
			}

			/**
			 * Rebuilds from the full list each time. Any year other than 2014 drops AGANG SA and
			 * EFF, so 2009 lists nine parties.
			 */
			public void update() {
				ArrayList<String> parties = ArrayUtils.toList(all_parties);
				if (!"2014".equals(criteria.electionYear)){
					parties.remove("AGANG SA");
					parties.remove("EFF");
				}
				getDataSource().update(parties);
			}

			@Override
			public void bindView(int position, View convertView,
					String partyId) {
				new ViewBinder(convertView)
						.image(R.id.logo, StatsUtils.getPartyIcon(partyId))
						.visibility(R.id.title, !isDropdownView())
						.visibility(R.id.dropdownIndicator, !isDropdownView())
						.text(R.id.title, "SELECT A PARTY").text(R.id.text,
								partyId);
			}

			/**
			 * Only a real change of party triggers criteriaChanged. Re-reporting the current
			 * party, as happens after bindView sets the selection, causes no reload.
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String partyId = getDataSource().get(position);
				if (!selectedParty.equalsIgnoreCase(partyId)) {
					selectedParty = partyId;
					criteriaChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		}

		/**
		 * A fixed list of election years, newest first.
		 */
		public class YearAdapter extends DataSourceAdapter<String> implements
				AdapterView.OnItemSelectedListener {

			public YearAdapter() {
				super(PartyMapFragment.this.getActivity(),
						R.layout.stats_party_selector_party_row);

				ArrayList<String> years = ArrayUtils
						.toList(new String[] { "2014", "2009", "2004", "1999",
								"1994" });
				getDataSource().update(years);
			}

			@Override
			public void bindView(int position, View convertView, String year) {
				new ViewBinder(convertView)
				.visibility(R.id.logo, false)
						.visibility(R.id.title, !isDropdownView())
						.visibility(R.id.dropdownIndicator, !isDropdownView())
						.text(R.id.title, "SELECT A YEAR").text(R.id.text, year);

			}

			/**
			 * As with parties, only a different year triggers criteriaChanged.
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String year = getDataSource().get(position);
				if (!criteria.electionYear.equalsIgnoreCase(year)) {
					criteria.electionYear = year;
					criteriaChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		}

		/**
		 * Refreshes the party list first, so the selected party's index is looked up in the list
		 * for the current year.
		 */
		@Override
		public void bindView(int position, View convertView) {
			partyAdapter.update();
			new ViewBinder(convertView)
					.adapterView(R.id.partySelector)
					.adapter(partyAdapter)
					.selection(partyAdapter.indexOf(selectedParty)).onItemSelected(partyAdapter).end()

					.adapterView(R.id.yearSelector).adapter(yearAdapter)
					.onItemSelected(yearAdapter)
					.selection(yearAdapter.indexOf(criteria.electionYear)).end();
		}

	}

}
