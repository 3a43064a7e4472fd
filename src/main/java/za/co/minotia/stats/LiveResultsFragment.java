/*
 * Live election results screen that adds a one-minute automatic refresh, a refresh button and an
 * international-results tile on the map to the previous-results screen. A Timer is started on view
 * creation, on resume and when the fragment is shown again, and stopped on pause and when it is
 * hidden; each tick posts criteriaChanged to the UI thread. onCriteriaChanged stamps lastUpdated,
 * decides which sections are visible from the zoom level and election type, and loads only the
 * visible ones. At Country zoom it also fetches international votes and hands the first party to
 * the map view, which colours its international tile with it. The title and the voter stats rows
 * both read the shared lastUpdated time.
 */
package za.co.minotia.stats;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.PartyResultBase;
import com.miritix.Ui;
import com.miritix.VoterStats;
import com.miritix.app.App;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.StaticText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import za.co.minotia.ElectionType;
import za.co.minotia.ElectionsService;
import za.co.minotia.ParentElectionType;
import za.co.minotia.R;
import za.co.minotia.SponsoredSection;

@Layout(R.layout.elections_stats_live)
public class LiveResultsFragment extends PreviousResultsFragment {
	/**
	 * Null means no refresh is scheduled; start and stop keep this true, so onCriteriaChanged can
	 * tell when it needs to restart polling.
	 */
	Timer timer;
	/**
	 * Milliseconds between refreshes: 1000 * 60 = 60000, one minute, used as both the first delay
	 * and the period. It is read only when start schedules a timer, so changing it affects only
	 * timers started afterwards.
	 */
	public static int INTERVAL = 1000 * 60;
	/**
	 * Time of the latest criteria refresh, shown in the title and the valid-votes row; it holds
	 * the construction time until the first refresh.
	 */
	Date lastUpdated = Calendar.getInstance().getTime();
	/**
	 * Assigned in buildUi and read in onCriteriaChanged, so buildUi must run before any criteria
	 * change.
	 */
	private MapKey mapKey;

	/**
	 * Locale.ENGLISH keeps day and month names in English whatever the device locale, e.g. "Wed, 7
	 * May 03:15 PM".
	 */
	static SimpleDateFormat displayDate = new SimpleDateFormat("EEE, d MMM hh:mm a", Locale.ENGLISH);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected WebViewSection createWebViewSection() {
		// onCriteriaChanged casts webView to LiveWebView, so this override must keep returning
		// that type.
		return new LiveWebView();
	}

	@Override
	protected void initActionBar(View view) {
		// Shows the refresh button, which reloads right away through the same criteriaChanged path
		// the timer uses.
		new ViewBinder(view).child(R.id.refresh).visibility(true).onClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				criteriaChanged();
			}
		});
	}

	/**
	 * Stops any running timer first, so the repeated calls from afterViewCreated, onResume and
	 * onHiddenChanged never leave two timers firing.
	 */
	public void start() {
		App.log().debug(this, "start");
		if (timer != null)
			stop();
		timer = new Timer("livefrag", false);
		// The first refresh comes after one full interval, not at once. At a fixed rate, ticks
		// delayed by a busy thread are run in quick succession to catch up.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				App.log().debug(LiveResultsFragment.class, "refersh");
				// The timer thread is not the UI thread, and criteriaChanged updates views, so the
				// call is posted.
				Ui.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						criteriaChanged();
					}
				});
			}
		}, INTERVAL, INTERVAL);
	}

	/**
	 * Works when no timer runs. A cancelled Timer cannot be reused, so the reference is dropped
	 * and start creates a new one.
	 */
	public void stop() {
		App.log().debug(this, "stop");
		if (timer != null)
			timer.cancel();
		timer = null;
	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		start();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (hidden)
			stop();
		else
			start();
	}

	@Override
	public void onResume() {
		super.onResume();
		start();
	}

	@Override
	public void onPause() {
		super.onPause();
		stop();
	}

	@Override
	public void buildUi(Adapter adapter) {
		// The order of the adds sets the on-screen order. The inline field assignments create the
		// sections that onCriteriaChanged shows, hides and loads.
		adapter.beginUpdate()//
				.add(new SponsoredSection())//
				.add(webView)//
				.add(mapKey = new MapKey())//
				.add(new LiveTitle())//
				.add(partyResultsSectionCt = new HeaderFooterDataSection(getActivity())//
						.setHeader(partyHeader = new PartyHeaderRow(ParentElectionType.National))//
						.setData(partyResultsSection = new LivePartyRestultsSection(getActivity()))//
				)//
				.add(voterStatsSectionCt = new HeaderFooterDataSection(getActivity())//
						.setHeader(voterStatsHeader = new StaticText(R.layout.stats_section_header, R.id.text, //
								"VOTER STATS: <b>%s</b>", new Object[] { criteria.areaName.toUpperCase() })//
						)//
						.setData(voterStatsSection = new LiveVoterStatsSection(getActivity())))//

				.add(areaResultsSectionCt = new HeaderFooterDataSection(getActivity())//
						.setHeader(areaHeader = new StaticText(R.layout.stats_section_header, R.id.text, "%s: <b>%s</b>", //
								new Object[] { criteria.subAreaName.toUpperCase(), criteria.areaName.toUpperCase() }))//
						.setData(areaResultsSection = new AreaResultsSection(getActivity())))//
		.commit();
	}

	@Override
	public Criteria createCriteria() {
		// Initial view: national live results at country zoom for "2014".
		return new Criteria(StatsType.LiveResults, ElectionType.National, ZoomLevel.Country, "2014");
	}

	@Override
	public void onCriteriaChanged() {
		// A criteria change that arrives while polling is stopped starts it again.
		if (timer == null) {
			start();
		}
		// Stamped before the sections load, so the title and the voter rows show this refresh
		// time.
		lastUpdated = Calendar.getInstance().getTime();

		mapKey.setVisible(criteria.zoom != ZoomLevel.International);
		// International zoom shows all party results without seats and hides voter stats;
		// Provincial at Country zoom shows only the area list; every other case shows party, voter
		// and area sections and updates their headers.
		if (criteria.zoom == ZoomLevel.International) {
			partyResultsSectionCt.setVisible(true);
			partyResultsSection.showAll = true;

			partyHeader.setShowSeats(false);
			partyResultsSection.showSeats = false;

			voterStatsSectionCt.setVisible(false);
		} else if (criteria.zoom == ZoomLevel.Country && criteria.electionType == ElectionType.Provincial) {
			partyResultsSectionCt.setVisible(false);

			voterStatsSectionCt.setVisible(false);
			areaResultsSectionCt.setVisible(true);
		} else {
			partyHeader.setShowSeats(false);
			voterStatsHeader.setText(String.format("VOTER STATS: <b>%s</b>", criteria.areaName.toUpperCase()));
			areaHeader.setText(String.format("%s: <b>%s</b>", criteria.subAreaName, criteria.areaName.toUpperCase()));

			partyResultsSectionCt.setVisible(true);
			voterStatsSectionCt.setVisible(true);
			partyResultsSection.showAll = false;

			areaResultsSectionCt.setVisible(true);
			partyResultsSection.showSeats = false;
		}

		// This overrides the branches above: at VotingDistrict or International zoom the area list
		// is hidden, even where a branch set it visible.
		areaResultsSectionCt.setVisible(criteria.zoom != ZoomLevel.VotingDistrict && criteria.zoom != ZoomLevel.International);

		// Only visible sections load, so hidden ones make no server calls.
		if (partyResultsSectionCt.isVisible()) {
			partyResultsSection.load();
		}

		if (voterStatsSectionCt.isVisible()) {
			voterStatsSection.load();
		}

		if (areaResultsSectionCt.isVisible()) {
			areaResultsSection.load();
		}

		if (criteria.zoom == ZoomLevel.Country) {
			// Errors are ignored, so the tile keeps its previous party. An empty result passes
			// null, which keeps drill-down disabled.
			ElectionsService.instance().getInternationalVotes(new Callback<ArrayList<PartyResultBase>>() {
				@Override
				public void onError(Throwable error) {
				}

				@Override
				public void onResult(ArrayList<PartyResultBase> result) {
					((LiveWebView) webView).setInternaltional(result.size() > 0 ? result.get(0) : null);
				};
			});
		}
	}

	public String displayDate(Date lastUpdated) {
		return displayDate.format(lastUpdated);
	}

	public class LiveTitle extends PreviousResultsFragment.Title {
		@Override
		public void bindView(int position, View v) {
			// Produces a subtitle such as "National Results as at Wed, 7 May 03:15 PM".
			new ViewBinder(v)//
					.text(R.id.title, criteria.areaName.toUpperCase())//
					.text(R.id.subTitle, //
							String.format("%s Results as at %s", criteria.electionType.name(), displayDate(lastUpdated))); //
		}
	}

	public class LivePartyRestultsSection extends PartyRestultsSection {

		public LivePartyRestultsSection(Context context) {
			super(context);
		}

		@Override
		protected void callServer() {
			// At International zoom this section loads international votes and serves as its own
			// callback; every other zoom uses the parent's request.
			if (criteria.zoom == ZoomLevel.International) {
				ElectionsService.instance().getInternationalVotes(this);
			} else
				super.callServer();
		}
	}

	public class LiveWebView extends NationalElectionWebView {

		@InjectView(R.id.international)
		protected View international;

		@InjectView(R.id.internationalView)
		protected View internationalView;
		private PartyResultBase internationalParty;

		/**
		 * Drill-down works only once a party has arrived through setInternaltional.
		 */
		private View.OnClickListener onInternationalClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (internationalParty != null)
					drillDown(ZoomLevel.International, "international", "International");
			}
		};

		public LiveWebView() {
			super(R.layout.stats_mapview_live);
		}

		// no loading feedback while showing international results
		@Override
		public void onLoadingChange(boolean loading) {
			if (criteria.zoom == ZoomLevel.International) {
				this.setState(AsyncFeedbackView.FeedbackState.Hidden);
			} else
				super.onLoadingChange(loading);
		}

		@Override
		protected void onViewCreated(View v) {
			super.onViewCreated(v);
			// Colours the tile now if the party is already known; otherwise setInternaltional
			// colours it when the party arrives.
			international.setVisibility(View.VISIBLE);
			if (internationalParty != null)
				international.setBackgroundColor(StatsUtils.getPartyColor(internationalParty));
			international.setOnClickListener(onInternationalClick);

			// Gives the international panel the same height as the map web view, so switching
			// between them keeps the layout steady.
			if (internationalView.getLayoutParams() != null && webView.getLayoutParams() != null) {
				internationalView.getLayoutParams().height = webView.getLayoutParams().height;
			}
		}

		@Override
		public void onCriteriaChanged() {
			// The field is null until views are injected. The panel is shown only at International
			// zoom.
			if (internationalView != null)
				internationalView.setVisibility(criteria.zoom == ZoomLevel.International ? View.VISIBLE : View.GONE);

			super.onCriteriaChanged();
			// Runs after the parent's handling, so the loading feedback always ends up hidden
			// here.
			this.setState(AsyncFeedbackView.FeedbackState.Hidden);
		}

		/**
		 * The party is stored even before the views exist, so onViewCreated can apply its colour
		 * later. The colour is applied on the UI thread because the service callback may run
		 * elsewhere.
		 */
		public void setInternaltional(final PartyResultBase party) {
			internationalParty = party;
			if (international != null) {
				Ui.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ct.requestLayout();
						// Reads the field, not the parameter, so the most recent call's party is
						// the one drawn.
						int color = StatsUtils.getPartyColor(internationalParty);
						international.setBackgroundColor(color);
						internationalView.setBackgroundColor(color);
					}
				});
			}
		}

	}

	public class LiveVoterStatsSection extends PreviousResultsFragment.VoterStatsSection {
		public LiveVoterStatsSection(Context context) {
			super(context);
		}

		@Override
		public void onResult(VoterStats result) {
			App.log().debug(this, "onResult %s %s", result, Looper.myLooper() == Looper.getMainLooper());
			final ArrayList<Section> items = new ArrayList<Section>();
			// With zero registered voters, display becomes "No Data"; otherwise it is "0". Both
			// rows receive this as their display text.
			boolean hasResults = result.getRegisteredVoters().intValue() > 0;
			String display = hasResults ? "0" : "No Data";

			items.add(new VoterStatsRow("Registered Voters", result.getRegisteredVoters(), display, true, false));
			// The label carries the refresh time as small grey HTML under "Valid Votes".
			items.add(new VoterStatsRow("Valid Votes<br/><font color='#868686'><small>" + "as at " + displayDate(lastUpdated) //
					+ "</small></font>", result.getValidVotes(), display, false, false));
			// The data source is updated on the UI thread because this callback may run off the
			// main looper, as the log line checks.
			Ui.runOnUiThread(new Runnable() {
				public void run() {
					getDataSource().update(items);
				}
			});
		}
	}

	@Override
	public String getRouteValue() {
		return Route.ROUTE;
	}

	public static class Route extends PreviousResultsFragment.Route {
		public static final String ROUTE = "liveresults";

		/**
		 * Maps the "liveresults" route to this fragment class.
		 */
		public Route() {
			setFragmentClass(LiveResultsFragment.class);
			setRoute(ROUTE);
		}
	}

}
