/*
 * Lets the user pick a voting station by address and hands it back to the launching screen as an
 * activity result. A submitted query goes to the address search service, and its results fill the
 * list; tapping a result or the cached home address starts a coordinate lookup. When that lookup
 * succeeds, the serialized station and selectedAddress go into the result intent and the activity
 * finishes. currentSearchQuery, selectedAddress and searchForUserHomeAddress are shared between
 * the click handlers and the two Retrofit callbacks. searchView only exists once
 * onCreateOptionsMenu has run, and callers read the result back through the two static helpers.
 */
package za.co.minotia.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.v1.AddressSearchResult;
import com.miritix.v1.GeoVotingStation;
import com.miritix.v1.Location;
import com.miritix.v1.VotingStation;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

import za.co.minotia.ElectionsService;
import za.co.minotia.R;
import za.co.minotia.RegistrationActivity;
import za.co.minotia.adapter.ListAdapter;

public class AddressSearchActivity extends AppCompatActivity {

	private static final String TAG = AddressSearchActivity.class.getSimpleName();

	/**
	 * Saved-state key for the serialized result list; it is written only when the adapter holds at
	 * least one item.
	 */
	private static final String SEARCH_RESULT_LIST_KEY = "search_result_list";

	/**
	 * VOTING_STATION_ADDRESS and VOTING_STATION_OBJECT are result-intent extras read by the static
	 * helpers below; VOTING_STATION_SEARCH_CRITERIA is the saved-state key for the query text.
	 */
	public static final String VOTING_STATION_ADDRESS = "voting_station_address";
	public static final String VOTING_STATION_SEARCH_CRITERIA = "voting_station_search_criteria";
	public static final String VOTING_STATION_OBJECT = "voting_station_object";
	/**
	 * Read from the launching intent in onCreate and passed to every coordinate lookup; it is null
	 * if the caller did not supply it.
	 */
	public static final String ELECTION_YEAR_SEARCH = "election_year";

	private SearchView searchView;
	/**
	 * Last submitted query, reused by the retry button and written back into the search field when
	 * the menu is built; it starts empty so the field opens blank.
	 */
	private String currentSearchQuery = "";
	/**
	 * Address returned alongside the station; it must be set before a coordinate lookup starts
	 * because the success callback reads it.
	 */
	private String selectedAddress;

	/**
	 * Set just before the home address is submitted and cleared by the next address-search
	 * response, which makes that response look for an exact match instead of only listing results.
	 */
	private boolean searchForUserHomeAddress;
	private TextView userHomeAddress;

	/**
	 * Registration details cached in preferences and deserialized in onCreate; null when nothing
	 * usable was cached.
	 */
	private RegistrationActivity.UserDetails userDetails;
	private String searchYear;

	private ListAdapter adapter;
	private ListView listView;

	private RelativeLayout searchLoadingContainer;
	private RelativeLayout searchErrorContainer;
	private TextView searchResultNoResults;

	private Toolbar toolbar;
	private Button searchRetryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTheme(R.style.ElectionsAddressSearch);
		setContentView(R.layout.activity_address_search);

		searchYear = getIntent().getStringExtra(ELECTION_YEAR_SEARCH);

		listView = findViewById(R.id.address_list_view);
		userHomeAddress = findViewById(R.id.user_address_button);

		userHomeAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A station cached with the registration details is looked up again by its
				// coordinates; without one, the home address goes through the normal address
				// search.
				VotingStation votingStation = userDetails.votingStation;
				selectedAddress = userDetails.address.getFormattedAddress();

				if (votingStation == null) {
					if (StringUtils.isNotEmpty(selectedAddress)) {
						// The flag must be set before setQuery, because passing true submits at
						// once through onQueryTextSubmit and the response handler then checks the
						// flag.
						searchForUserHomeAddress = true;
						currentSearchQuery = selectedAddress;
						searchView.setQuery(currentSearchQuery, true);
					}
				} else {

					Location location = votingStation.getLocation();

					if (location != null) {

						String latitude = location.getLatitude().toString();
						String longitude = location.getLongitude().toString();

						App.log().debug(TAG, "Fetching VotingStation using location latlng >> " + latitude + "," + longitude);

						// With stored coordinates the address search is skipped and the station is
						// fetched directly.
						ElectionsService.svc2015().GetVotingStationBasedOnCoordinates(latitude, longitude, searchYear, votingStationResultListener);

					} else {

						// No location to search with, so search by the address instead.
						App.log().debug(TAG, "Location is null for the voting station!?");
						currentSearchQuery = selectedAddress;
						searchView.setQuery(currentSearchQuery, true);
					}
				}
			}
		});

		// setStatusBarColor needs API 21, so older devices keep the theme's status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.elections_text));
		}
		toolbar = findViewById(R.id.toolbar);

		if (toolbar != null) {
			toolbar.setTitle("Find Results ");

			setSupportActionBar(toolbar);

			ActionBar ab = getSupportActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setHomeButtonEnabled(true);
			}
		}

		searchErrorContainer = findViewById(R.id.search_error_container);
		searchRetryButton = findViewById(R.id.search_address_button);
		searchLoadingContainer = findViewById(R.id.search_loading_container);
		searchResultNoResults = findViewById(R.id.search_result_no_results);

		searchRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Resends the last query with the same listener but leaves
				// searchForUserHomeAddress false, so the results are listed rather than matched.
				ElectionsService.svc2015().AddressSearch(currentSearchQuery, addressResultListener);
				showQueryLoading();
			}
		});

		// Starts empty; each address-search response or restored state replaces the data through
		// setData.
		adapter = new ListAdapter(getApplicationContext(),
				new ArrayList<AddressSearchResult>());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				
				// Guards against a tap arriving while the list is empty.
				if(adapter != null && adapter.getCount() != 0){
					AddressSearchResult item = (AddressSearchResult) adapter.getItem(position);

					//get lat and lng for the selected address
					String latitude = item.getLatitude();
					String longitude = item.getLongitude();
					selectedAddress = item.getFormattedAddress();
					
					// Now use this to fetch the correct voting station
					App.log().debug(TAG, "Fetching voting district for latlng >> " + latitude + "," + longitude);

					// On success, selectedAddress (set just above) becomes the returned address.
					ElectionsService.svc2015().GetVotingStationBasedOnCoordinates(latitude, longitude, searchYear, votingStationResultListener);
				}
			}
		});

		// After recreation the query and results are restored and shown directly, without a new
		// request.
		if (savedInstanceState != null) {

			String searchQuery = savedInstanceState.getString(VOTING_STATION_SEARCH_CRITERIA);

			if (StringUtils.isNotEmpty(searchQuery)) {
				currentSearchQuery = searchQuery;
			}

			// This key is absent when the list was empty at save time.
			String searchResultString = savedInstanceState.getString(SEARCH_RESULT_LIST_KEY);

			ArrayList<AddressSearchResult> searchResults = App.deserialize(searchResultString, new TypeReference<ArrayList<AddressSearchResult>>() {
			});

			if( searchResults != null) {
				adapter.setData(searchResults);
				showQueryResultsView(true,true);
			}
		}

		try {

			// An empty string is the default when nothing is cached; any exception is logged and
			// the home-address button is left as laid out.
			userDetails = App.deserialize(App.prefs().get(RegistrationActivity.CACHE_USER_DETAILS,""),RegistrationActivity.UserDetails.class);

			if (userDetails != null && userDetails.address != null) {

				App.log().debug(TAG, userDetails.toString());

				if (userHomeAddress != null) {

					userHomeAddress.setText(userDetails.address.getFormattedAddress());
					userHomeAddress.setVisibility(View.VISIBLE);
				}
			}

		} catch(Exception e) {
			App.log().error(this, e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The query is read from the search field itself, so unsubmitted text typed there also
		// survives recreation.
		outState.putString(VOTING_STATION_SEARCH_CRITERIA, searchView.getQuery().toString());
		if( adapter.getCount() > 0) {
			outState.putString(SEARCH_RESULT_LIST_KEY, App.serialize(adapter.getData()));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.address_search, menu);

		// This is the only place searchView is assigned.
		searchView = (SearchView) menu.findItem(R.id.search_action).getActionView();

		searchView.setQueryHint("Enter your address...");
		// Expanding the action view opens the search field immediately.
		menu.findItem(R.id.search_action).expandActionView();
		// Passing false only fills the field, so a restored query is not resent.
		searchView.setQuery(currentSearchQuery, false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextChange(String newText) {
				// Returning true consumes each change, so nothing is searched while typing.
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				currentSearchQuery	= query;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard so the loading view is not covered.
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				App.log().debug(TAG, "Address submitted >> " + query);
				ElectionsService.svc2015().AddressSearch(query, addressResultListener);
				showQueryLoading();

				return true;
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				// Collapsing the search field ends the activity without setting a result.
				finish();
				return true;
			}
		});

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {

			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Serves both typed searches and the home-address search; which path runs depends on
	 * searchForUserHomeAddress.
	 */
	private retrofit.Callback<ArrayList<AddressSearchResult>> addressResultListener = new retrofit.Callback<ArrayList<AddressSearchResult>>() {

		@Override
		public void success(ArrayList<AddressSearchResult> addressSearchResults, Response response) {
			App.log().debug(TAG, "Query success "
					+ addressSearchResults);

			if (adapter != null) {
				adapter.setData(addressSearchResults);

				// Are we searching for the user address?
				if (!searchForUserHomeAddress) {

					// A null or empty list shows the "no results" text instead of the list.
					showQueryResultsView(true, addressSearchResults != null && addressSearchResults.size() > 0);

				} else {

					// Each exact match starts its own station lookup. The first success finishes
					// the activity. Without a match the results are listed for the user to pick.
					boolean matched = false;
					// A null response is treated as an empty list, so nothing matches and the
					// results view is shown.
					for( AddressSearchResult asr : addressSearchResults != null ? addressSearchResults : new ArrayList<AddressSearchResult>()) {

						if (asr.getFormattedAddress().equals(selectedAddress)) {

							App.log().debug(TAG, "We've got a match.");
							matched = true;

							ElectionsService.svc2015().GetVotingStationBasedOnCoordinates(asr.getLatitude(), asr.getLongitude(), searchYear, votingStationResultListener);

						}
					}

					if (!matched) {
						showQueryResultsView(true, addressSearchResults != null && addressSearchResults.size() > 0);
					}
					// Cleared after each response so later typed searches are listed normally.
					searchForUserHomeAddress = false;
				}
			}
		}

		@Override
		public void failure(RetrofitError error) {
			App.log().debug(TAG, "Query failed " + error.getMessage());
			// A failed response ends the home-address search too, so the next search lists its
			// results.
			searchForUserHomeAddress = false;
			showQueryResultsView(false, false);
		}

	};

	/**
	 * Receives every coordinate lookup; a success returns RESULT_OK with the station and ends the
	 * activity.
	 */
	private retrofit.Callback<GeoVotingStation> votingStationResultListener = new retrofit.Callback<GeoVotingStation>() {

		@Override
		public void success(GeoVotingStation votingStation, Response response) {
			App.log().debug(TAG, "Query success "
					+ votingStation);

			Intent intent = new Intent();
			// The station travels as a serialized string and is read back by
			// getGeoVotingStationFromIntent.
			intent.putExtra(VOTING_STATION_OBJECT, App.serialize(votingStation));
			intent.putExtra(VOTING_STATION_ADDRESS, selectedAddress);
			setResult(Activity.RESULT_OK, intent);
			AddressSearchActivity.this.finish();

		}

		@Override
		public void failure(RetrofitError error) {

			App.log().debug(TAG, "Query failed " + error.getMessage());
			Toast.makeText(getApplicationContext(), R.string.voting_station_search_error, Toast.LENGTH_LONG).show();
			// Shows the error container; its retry button resends the address search, not this
			// coordinate lookup.
			showQueryResultsView(false, false);
		}
	};

	private void showQueryLoading() {
		searchLoadingContainer.setVisibility(View.VISIBLE);
		searchErrorContainer.setVisibility(View.GONE);
		searchResultNoResults.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Worked cases: (true, true) shows the list; (true, false) shows the no-results text; (false,
	 * either) shows the error container. The loading view is hidden in every case.
	 */
	private void showQueryResultsView(boolean wasSuccessful, boolean hasResult) {
		listView.setVisibility((wasSuccessful && hasResult) ? View.VISIBLE : View.GONE);
		searchResultNoResults.setVisibility((wasSuccessful && !hasResult) ? View.VISIBLE : View.GONE);
		searchErrorContainer.setVisibility(wasSuccessful ? View.GONE : View.VISIBLE);
		searchLoadingContainer.setVisibility(View.GONE);
	}

	public static String getAddressFromIntent(Intent intent) {
		String votingStationAddress = intent.getStringExtra(VOTING_STATION_ADDRESS);
		// A missing or empty extra yields "", so callers never receive null.
		if( StringUtils.isEmpty(votingStationAddress)) {
			votingStationAddress = "";
		}
		return votingStationAddress;
	}

	/**
	 * Returns null when the extra is missing or empty; otherwise it deserializes the string stored
	 * on success.
	 */
	public static GeoVotingStation getGeoVotingStationFromIntent(Intent intent) {
		GeoVotingStation votingStation = null;
		String votingStationData = intent.getStringExtra(VOTING_STATION_OBJECT);
		if( StringUtils.isNotEmpty(votingStationData)){
			votingStation = App.deserialize(votingStationData, GeoVotingStation.class);
		}
		return votingStation;
	}
}
