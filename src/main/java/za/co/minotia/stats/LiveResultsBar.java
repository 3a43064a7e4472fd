/*
 * Shows one live-ticker row: the winning and opposition party's vote share, vote count, logo and a
 * coloured bar each, plus a bar for everyone else. The constructor that takes a LiveTickerResult
 * stores it before init, and init then binds the data and makes the whole bar open the live
 * results screen. Bars inflated from a layout hold no result, so they get neither data nor a click
 * handler. setOwner ties a repeating timer to the owner's lifecycle; each tick only shows the
 * loading indicator and an "updating..." label. Two bars count as equal when their results have
 * the same area name.
 */
package za.co.minotia.stats;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.LiveTickerResult;
import com.miritix.PartyResultBase;
import com.miritix.app.App;
import com.miritix.cms.DateFormatting;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.nav.NavigationController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import za.co.minotia.LiveHomeScreen;
import za.co.minotia.R;

public class LiveResultsBar  extends LinearLayout {

	private static final String TAG = LiveResultsBar.class.getSimpleName();
	@InjectView(R.id.loading) View loading;
	@InjectView(R.id.area_name) TextView areaName;
	@InjectView(R.id.lastUpdated) TextView lastUpdated;
	@InjectView(R.id.winingPartyPerc) TextView winingPartyPerc;
	@InjectView(R.id.winingPartyVotes) TextView winingPartyVotes;
	@InjectView(R.id.winingPartyLine) TextView winingPartyLine;
	@InjectView(R.id.oppositionPartyPerc) TextView oppositionPartyPerc;
	@InjectView(R.id.oppositionPartyVotes) TextView oppositionPartyVotes;
	@InjectView(R.id.oppositionPartyLine) TextView oppositionPartyLine;
	@InjectView(R.id.otherPartiesLine) TextView otherPartiesLine;
	@InjectView(R.id.oppositionPartyLogo)
	ImageView oppositionPartyLogo;
	@InjectView(R.id.winingPartyLogo)
	ImageView winningPartyLogo;

	@InjectView(R.id.lineSpacer1)
	View lineSpacer1;

	@InjectView(R.id.lineSpacer2)
	View lineSpacer2;

	@InjectView(R.id.view_results)
	View viewFullResults;

	@InjectView(R.id.no_data_message)
	View tickerNoResults;


	/**
	 * Looked up by lower-case party abbreviation with spaces removed; a missing key falls back to
	 * loading the party icon.
	 */
	Map<String, Integer> nativeLogos = new HashMap<>();

	/**
	 * Formats the last-updated time as weekday, day, month abbreviation and 24-hour time.
	 */
	SimpleDateFormat df = new SimpleDateFormat("EEE dd MMM HH:mm");

	StatsFragment.Criteria criteria;
	/**
	 * In milliseconds (30 seconds), used both as the first delay and as the period of the refresh
	 * timer.
	 */
	private static final int INTERVAL = 30000;
	Timer timer;

	private Date lastUpdatedDate;
	private LiveTickerResult liveTickerResult;

	private UiLifecycleController owner;

	//region Constructor
	public LiveResultsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@TargetApi(11)
	public LiveResultsBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Optional; when null, a click only navigates.
	 */
	private LiveHomeScreen.LiveTickerClick liveTickerClick;

	/**
	 * Both fields are assigned before init runs, because init returns early when no result is set.
	 */
	public LiveResultsBar(Context context, LiveTickerResult liveTickerResult, LiveHomeScreen.LiveTickerClick liveTickerClick) {
		super(context);
		this.liveTickerResult = liveTickerResult;
		this.liveTickerClick = liveTickerClick;
		init(null);
	}
	//endregion

	//region Initializing
	private void init(AttributeSet attrs) {
		// Attaches the inflated row to this bar, so the injected views are its children.
		LayoutInflater.from(getContext()).inflate(R.layout.stats_liveresults_bar, this, true);
		// Layout previews skip injection and data binding. A bar inflated from a layout has no
		// result, so it gets no data binding or click either.
		if (!isInEditMode()) {
			InjectionUtils.injectView(this);
			if (liveTickerResult == null)
				return;

			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deepLinkToMap();
				}
			});

			// A South Africa area is a roll-up, so its name gets a suffix, e.g. "South Africa"
			// becomes "South Africa (Roll-up)".
			String areaName = this.liveTickerResult.getAreaName();
			if (StringUtils.isNotEmpty(areaName) && areaName.contains("South Africa")) {
				areaName = String.format("%s (%s)", areaName, "Roll-up");
			}

			this.areaName.setText(areaName);
			setupView();
		}
	}
	//endregion

	//region Data
	public void load() {
		loading.setVisibility(VISIBLE);
		lastUpdated.setText("updating...");
	}
	//endregion

	//region UI
	/**
	 * Redirects the user to the specified LiveTicker result
	 */
	private void deepLinkToMap() {
		App.log().debug(TAG,
		                String.format("LiveTicker item selected >> %s ", liveTickerResult.toString()));

		if (liveTickerClick != null) {
			liveTickerClick.onLiveTickerClick();
		}

		Bundle bundle = new Bundle();
		// The whole result is serialized under the criteria key for the destination screen to
		// read.
		bundle.putString(StatsFragment.BUNDLE_CRITERIA,
		                 App.serialize(liveTickerResult));
		NavigationController.from(this.getContext()).navigateTo(LocalLiveResultsFragment.Route.ROUTE, bundle);
	}

	private void setupView() {
		try {
			// If parsing fails, the stack trace is printed and lastUpdatedDate stays null, which
			// later leaves the time label blank.
			lastUpdatedDate = DateFormatting.serverDateFormat
					.parse(liveTickerResult.getLastUpdated());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		loading.setVisibility(GONE);
		winingPartyLine.setVisibility(VISIBLE);
		oppositionPartyLine.setVisibility(VISIBLE);
		otherPartiesLine.setVisibility(VISIBLE);

		otherPartiesLine.setVisibility(VISIBLE);
		winingPartyPerc.setVisibility(VISIBLE);
		oppositionPartyPerc.setVisibility(VISIBLE);
		oppositionPartyVotes.setVisibility(VISIBLE);
		winingPartyVotes.setVisibility(VISIBLE);
		oppositionPartyLogo.setVisibility(VISIBLE);
		winningPartyLogo.setVisibility(VISIBLE);
		lineSpacer1.setVisibility(VISIBLE);
		lineSpacer2.setVisibility(VISIBLE);

		PartyResultBase winner = liveTickerResult.getWinningParty();
		PartyResultBase opposition = liveTickerResult.getOtherParty();

		// Both parties are needed; otherwise the no-data message shows and the lines, already made
		// visible above, keep their layout weights.
		if (winner != null && opposition != null) {
			int winnerColor = StatsUtils.getPartyColor(winner);
			int oppositionColor = StatsUtils.getPartyColor(opposition);

			// A last-updated value that did not parse leaves the update time blank.
			lastUpdated.setText(lastUpdatedDate == null ? "" : String.format(getResources().getString(R.string.live_ticker_last_updated), df.format(lastUpdatedDate)));

			winingPartyPerc.setText(String.format(getResources().getString(R.string.percentage_votes), StatsUtils.formatPercOneDecimal(winner.getPercOfVotes())));
			winingPartyVotes.setText(String.format(getResources().getString(R.string.party_votes), StatsUtils.format(winner.getVotes())));
			winingPartyLine.setBackgroundColor(winnerColor);
			setLine(winingPartyLine, winner.getPercOfVotes());
			setPartyLogo(winner, winningPartyLogo);

			oppositionPartyPerc
					.setText(
							String.format(getResources().getString(R.string.percentage_votes),
							              StatsUtils.formatPercOneDecimal(opposition
									                                              .getPercOfVotes

											                                              ())));
			oppositionPartyVotes
					.setText(String.format(getResources().getString(R.string.party_votes),
					                       StatsUtils.format(opposition.getVotes())));
			oppositionPartyLine.setBackgroundColor(oppositionColor);
			setLine(oppositionPartyLine, opposition.getPercOfVotes());
			setPartyLogo(opposition, this.oppositionPartyLogo);

			// The rest of the bar goes to the other parties, e.g. winner 55.0 and opposition 30.0
			// leave 100 - 30.0 - 55.0 = 15.0, a weight of 0.15.
			setLine(otherPartiesLine, 100 - opposition.getPercOfVotes() - winner.getPercOfVotes());

			tickerNoResults.setVisibility(GONE);
		} else {
			tickerNoResults.setVisibility(VISIBLE);
			lastUpdated.setText("");
		}
	}
	//endregion

	//region Interacting
	public void setOwner(UiLifecycleController owner) {
		// Setting the same owner again does nothing; a new owner takes over the lifecycle listener
		// from the old one, and the timer restarts when the new owner is not null.
		if (this.owner!=owner) {
			if (this.owner!=null) {
				this.owner.removeLifecycleListener(lifecycleListener);
			}
			this.owner = owner;
			if (owner!=null) {
				owner.addLifecycleListener(lifecycleListener);
			}
			if (this.owner!=null)  {
				start();
			}

		}
	}

	/**
	 * Keeps the timer running only while the owner is visible and resumed, and the bar is in a
	 * window.
	 */
	SimpleLifecycle lifecycleListener = new SimpleLifecycle() {
		@Override
		public void onVisibilityChanged(UiLifecycleController md, boolean isVisible) {
			super.onVisibilityChanged(md, isVisible);
			if (isVisible && getWindowToken() != null) {
				start();
			} else {
				stop();
			}
		}

		@Override
		public void onPause(UiLifecycleController md) {
			super.onPause(md);
			stop();
		}

		@Override
		public void onResume(UiLifecycleController md) {
			super.onResume(md);
			if (getWindowToken() != null)
				start();
		}
	};


	/**
	 * Weight is the percentage over 100, so 42.5 percent gives 0.425 of the row.
	 */
	private void setLine(TextView line, Double amount) {
		((LinearLayout.LayoutParams) line.getLayoutParams()).weight = (float) (amount / 100);
		// Setting the changed params back makes the layout pick up the new weight.
		line.setLayoutParams(line.getLayoutParams());
	}

	private void setPartyLogo(PartyResultBase party, ImageView imageView) {
		// Prefer a logo bundled with the app, otherwise load the party icon.
		String cleanAbbr = party.getPartyDisplayAbbreviation().toLowerCase().replace(" ", "");
		if (nativeLogos.containsKey(cleanAbbr)) {
			imageView.setImageResource(nativeLogos.get(cleanAbbr));
		} else {
			new ViewBinder(imageView).image(StatsUtils.getPartyIcon(party));
		}
	}
	//endregion

	//region HouseKeeping

	public void start() {
		App.log().debug(this, "start");
		// Any running timer is cancelled first, so only one refresh timer exists at a time.
		if (timer != null)
			stop();
		timer = new Timer("liveresultbar", false);
		// The task runs on the timer's own thread, so it posts load() to the UI thread instead of
		// touching views directly.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				App.log().debug(LiveResultsBar.class, "refersh");
				post(new Runnable() {
					@Override
					public void run() {
						load();
					}
				});
			}
		}, INTERVAL, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the window stops the timer so no refresh keeps running for a detached bar.
		stop();
	}

	public void stop() {
		App.log().debug(this, "stop");

		// A cancelled Timer cannot schedule again, so the field is cleared and the next start
		// creates a new one.
		if (timer != null)
			timer.cancel();
		timer = null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		LiveResultsBar that = (LiveResultsBar) o;
		// Compares only area names, so both bars must hold a result.
		return liveTickerResult.getAreaName().equals(that.liveTickerResult.getAreaName());

	}

	@Override
	public int hashCode() {
		// Delegates to the result's own hash rather than to the area name used by equals.
		return liveTickerResult.hashCode();
	}
	//endregion
}
