/*
 * Finds voting stations and shows them on a Google map, which is built in code inside ct, or in a
 * full-size list when no map can be had. The mode in the fragment arguments picks the search: by
 * city and suburb, by a given LatLng, or nearest to the device. In nearest mode a GoogleApiClient
 * connects in onStart. Once it is connected and location permission is granted, fixes are gathered
 * until one is accurate enough, and then ElectionsService is asked for stations near it. Every
 * search ends in onResult, which places markers and moves the camera, or fills the list.
 * dataLoaded and bestLocation are shared by these steps and are reset for each new view.
 */
package za.co.minotia;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.LParams;
import com.miritix.Layout;
import com.miritix.Units;
import com.miritix.VotingStation;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.widgets.DataSourceAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

@Layout(R.layout.votingstation_map)
public class VotingStationMap extends AsyncFeedbackFragment implements Callback<ArrayList<VotingStation>>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Route under which this screen is opened; VotingStationProvince navigates to it with mode
	 * MODE_NEAREST.
	 */
	public static final String ROUTE = "votinstations/map";

	/**
	 * Same value as Activity.RESULT_CANCELED, so onActivityResult can spot a cancelled Play
	 * Services dialog.
	 */
	public static final int RESULT_CANCELED = 0;
	/**
	 * Mode values are stored in the arguments. A bundle with no mode reads back as 0, which
	 * selects MODE_CITY_SUBURB. loadData treats any value other than 0 or 1 as nearest.
	 */
	public static final int MODE_CITY_SUBURB = 0;
	public static final int MODE_LAT_LNG = 1;
	protected static final int MODE_NEAREST = 2;
	/**
	 * Camera target for the new map view, shown at zoom 5 until results arrive.
	 */
	private static final LatLng LATLNG_SA = new LatLng(-30.58, 25.20);

	/**
	 * Typed view of the fragment's argument bundle. Setters return this so calls can be chained,
	 * and Builder(Bundle) reads arguments back in afterViewCreated.
	 */
	public static class Builder extends Fragment.Builder<VotingStationMap> {
		private static final String KEY_CITY = "city";
		private static final String KEY_SUBURB = "suburb";
		private static final String KEY_MODE = "mode";
		private static final String KEY_LATLNG = null;

		public String suburb() {
			return bundle.getString(KEY_SUBURB);
		}

		public Builder suburb(String suburb) {
			bundle.putString(KEY_SUBURB, suburb);
			return this;
		}

		public String city() {
			return bundle.getString(KEY_CITY);
		}

		public Builder city(String city) {
			bundle.putString(KEY_CITY, city);
			return this;
		}

		/**
		 * Bundle.getInt gives 0 for a missing key, so an unset mode means MODE_CITY_SUBURB.
		 */
		public int mode() {
			return bundle.getInt(KEY_MODE);
		}

		public Builder mode(int mode) {
			bundle.putInt(KEY_MODE, mode);
			return this;
		}

		public LatLng latLng() {
			return bundle.getParcelable(KEY_LATLNG);
		}

		public Builder latLng(LatLng latLng) {
			bundle.putParcelable(KEY_LATLNG, latLng);
			return this;
		}

		public Builder() {
			super();
		}

		public Builder(Bundle arguments) {
			super(arguments);
		}
	}

	/**
	 * Created in afterViewCreated, so it is null before that; each lifecycle forwarder checks it
	 * first.
	 */
	private MapView mapView;
	private Builder args;
	private GoogleMap map;
	/**
	 * Chooses between markers and the list in onResult. It is false until setupMap finds a map, so
	 * a missing map view also leads to the list.
	 */
	private boolean mapSupported;
	/**
	 * Made only when there is no map; onResult binds the stations to it.
	 */
	private ListView list;
	/**
	 * Kept from onCreate because the map view is built later, in afterViewCreated, and needs it
	 * for mapView.onCreate.
	 */
	private Bundle savedInstanceState;
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Container that holds either the map view or the fallback list.
	 */
	@InjectView(R.id.ct)
	ViewGroup ct;
	
	/**
	 * Request codes that tell apart the Play Services dialog result and the location permission
	 * result.
	 */
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	static final int REQUEST_CODE_LOCATION = 1002;
	/**
	 * Makes locationAllowed ask for the permission at most once per fragment instance.
	 */
	private boolean locationAsked;
	/**
	 * Set true in onConnected and false in onStop or onConnectionFailed. getCurrentLocation does
	 * nothing while it is false.
	 */
	private boolean googleClientConnected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client is built here but only connects in onStart.
		buildGoogleApiClient();
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		args = new Builder(getArguments());
		
		// Initialises the maps library before the map view is made and before CameraUpdateFactory
		// is used in onResult.
		MapsInitializer.initialize(getActivity());
		// Normal map type, camera at LATLNG_SA with zoom 5, tilt 0 and bearing 0.
		mapView = new MapView(getActivity(), new GoogleMapOptions().mapType(GoogleMap.MAP_TYPE_NORMAL).camera(new CameraPosition(LATLNG_SA , 5, 0, 0)));
		ct.addView(mapView);
		// A MapView needs every lifecycle call forwarded to it; this one restores any saved map
		// state.
		mapView.onCreate(savedInstanceState);
		// A new view has a new, empty map or list, so the next resume searches again.
		dataLoaded = false;
		// Cleared so that onConnected will request a fresh fix for the new view.
		bestLocation = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Play Services recovery result is handled here, and it returns without calling
		// super. Other codes go to super.
		switch (requestCode) {
		case REQUEST_CODE_RECOVER_PLAY_SERVICES:
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getActivity(), "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		if (mapView != null)
			mapView.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		if (mapView != null)
			mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if (mapView != null)
			mapView.onResume();
		super.onResume();
		// Runs on every resume. For a missing, outdated or disabled Play Services it may show a
		// dialog.
		checkGooglePlayAvailability();
		setupMap();
		// dataLoaded stops each later resume of the same view from starting another search.
		if (!dataLoaded)
			loadData();
	}

	private void checkGooglePlayAvailability() {

		// Error codes other than these three, or any that the user cannot resolve, show nothing
		// here.
		int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
		if (available != ConnectionResult.SUCCESS) {
			if (available == ConnectionResult.SERVICE_MISSING || available == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
					|| available == ConnectionResult.SERVICE_DISABLED) {
				if (GoogleApiAvailability.getInstance().isUserResolvableError(available)) {
					// The dialog starts its fix-up with REQUEST_CODE_RECOVER_PLAY_SERVICES, the
					// code onActivityResult checks.
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(available, getActivity(), REQUEST_CODE_RECOVER_PLAY_SERVICES);
					dialog.show();
				}
			}
		}

	}

	@Override
	public void onPause() {
		if (mapView != null)
			mapView.onPause();
		super.onPause();
	}

	/**
	 * Runs on every resume and again on connect. With no map, ct's children are replaced once per
	 * view by a full-size ListView that onResult fills; later runs keep that list and its rows.
	 */
	public void setupMap() {
		super.onStart();
		if (mapView != null) {
			App.log().debug(this, "Maps Supported :)");
			// getMap may give null, for example when the maps service is not available;
			// mapSupported then stays false.
			map = mapView.getMap();
			mapSupported = map != null;
			// locationAllowed may ask for the permission as a side effect. The my-location layer
			// is enabled only once permission is granted, and onRequestPermissionsResult calls
			// back here.
			if (mapSupported && locationAllowed())
				map.setMyLocationEnabled(true);
		}
		// The list is replaced only if it is missing or no longer a child of ct, so repeated calls
		// keep its rows.
		if (!mapSupported && (list == null || list.getParent() != ct)) {
			App.log().debug(this, "Maps Not Supported switiching to list");
			ct.removeAllViews();
			ct.addView(list = new ListView(getActivity()), LParams.view().match().build());
		}

	}

	/**
	 * Set by loadData and cleared in afterViewCreated.
	 */
	boolean dataLoaded;

	private void loadData() {
		// Set before the request starts, so a resume while the request is pending does not start a
		// second one.
		dataLoaded = true;
		if (args.mode() == MODE_CITY_SUBURB) {
			App.log().debug(this, "loading by city and suburb");
			ElectionsService.instance().getVotingStations(args.city(), args.suburb(), this);
		} else if (args.mode() == MODE_LAT_LNG) {
			App.log().debug(this, "loading by lat lng");
			ElectionsService.instance().getVotingStations(args.latLng(), this);
		} else {
			App.log().debug(this, "loading by nearest");
			// The feedback stays in Loading until a fix accurate enough arrives.
			setState(AsyncFeedbackView.FeedbackState.Loading, "Connecting to Location Services...");
			// Without a connected client yet, onConnected makes the location request.
			getCurrentLocation();
		}

	}

	/**
	 * True when location permission is granted; otherwise asks for it once, as MainActivity asks
	 * for the camera, and onRequestPermissionsResult carries on.
	 */
	private boolean locationAllowed() {
		if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			return true;
		if (!locationAsked) {
			locationAsked = true;
			// Uses the fragment's requestPermissions, so the answer reaches
			// onRequestPermissionsResult below.
			requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_CODE_LOCATION);
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CODE_LOCATION)
			return;
		// When granted, setupMap runs again to turn on the my-location layer. If a nearest search
		// is already under way, the fix is requested now, because the earlier getCurrentLocation
		// went no further without permission. When denied, only nearest mode shows an error; the
		// other modes go on without location.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			setupMap();
			if (dataLoaded && args.mode() == MODE_NEAREST)
				getCurrentLocation();
		} else if (args.mode() == MODE_NEAREST) {
			setState(AsyncFeedbackView.FeedbackState.Error, "Could not connect to location services");
		}
	}

	private void getCurrentLocation() {
		if (googleClientConnected && locationAllowed()) {
			// Asks for high-accuracy fixes every 1000 ms; the request expires after 45000 ms. If
			// no fix gets under the threshold before then, this listener starts no search.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, new LocationRequest().setInterval(1000).setExpirationDuration(45000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY), new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					// Keeps the fix with the smallest accuracy radius in metres. For example,
					// fixes of 120, 80 and 45 leave bestLocation at 45, which is under 60, so the
					// search starts.
					if (bestLocation == null)
						bestLocation = location;
					else {
						if (location.getAccuracy() < bestLocation.getAccuracy())
							bestLocation = location;
					}
					if (bestLocation.getAccuracy() < 60.0f) {
						setState(AsyncFeedbackView.FeedbackState.Loading, "Searching for voting stations");
						// The client is disconnected before the search. googleClientConnected
						// stays true until onStop.
						mGoogleApiClient.disconnect();
						// The results come back to this fragment's onResult.
						ElectionsService.instance().getVotingStations(new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude()), VotingStationMap.this);
					}

				}
			});
		}

	}

	@Override
	public void onStart() {
		
		// connect and disconnect are paired with onStart and onStop; the outcome arrives in
		// onConnected or onConnectionFailed.
		super.onStart();
		if (mGoogleApiClient != null)
			mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		// Cleared even when the client is null, so getCurrentLocation cannot use a stopped client.
		googleClientConnected = false;
		
	}

	protected synchronized void buildGoogleApiClient() {
		// Only the location API is added; this fragment receives both the connection and failure
		// callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		googleClientConnected = false;
		App.log().error(this, new Exception("location services connection failed: " + connectionResult.getErrorCode()));
		// Shows the error whatever the mode.
		setState(AsyncFeedbackView.FeedbackState.Error, "Could not connect to location services");
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnected(Bundle bundle) {
		// Marks the client usable, repeats map setup, and makes the nearest-station request that
		// loadData could not make before the client connected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			googleClientConnected = true;
			setupMap();
			// A location is requested only when loadData has already chosen nearest mode and no
			// fix has been taken. This keeps a reconnect in onStart from starting a second search
			// for the same view.
			if (dataLoaded && args.mode() == MODE_NEAREST && bestLocation == null)
				getCurrentLocation();
		}
	}

	/**
	 * Most accurate fix so far; null until the first fix for the current view.
	 */
	Location bestLocation = null;

	@Override
	public void onResult(ArrayList<VotingStation> result) {
		App.log().debug(this, "onResults %s", result != null ? result.size() : null);
		// A null or empty list ends in onNoResults, and no markers or rows are added.
		if (result == null || result.size() == 0) {
			onNoResults();
		} else {
			if (mapSupported) {
				LatLngBounds.Builder bounds = new LatLngBounds.Builder();
				// Margin in dp around the bounds, turned into pixels by Units.dp.
				final int padding = 30;

				for (VotingStation vs : result) {
					LatLng pos = new LatLng(vs.getLatitude(), vs.getLongitude());
					bounds.include(pos);
					// Markers are added to those already on the map; the title is the name and the
					// snippet is the address.
					map.addMarker(new MarkerOptions().position(pos).title(vs.getName()).snippet(vs.getAddress()));
				}
				final CameraUpdate cameraUpdate;
				// A single station would give bounds with no span, so the camera zooms to level 14
				// on it instead. With, say, three stations, the bounds hold all three plus the
				// padding.
				if (result.size() == 1)
					cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(result.get(0).getLatitude(), result.get(0).getLongitude()), 14f);
				else
					cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), Units.dp(padding));
				// newLatLngBounds throws if the map has not been laid out yet. The retry goes
				// through the map view's message queue, and a second failure is only printed.
				try {
					map.animateCamera(cameraUpdate);
				} catch (final Exception e) {	
					// retry once the map view has been laid out
					mapView.post(new Runnable() {						
						@Override
						public void run() {
							try {
								map.animateCamera(cameraUpdate);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});
				}
			} else {
				App.log().debug(this, "binding list");
				// Each row is shown as a TextView with the name in bold and the address in
				// italics. The address goes through StringUtils.value with a no-address text.
				DataSourceAdapter<VotingStation> ds = new DataSourceAdapter<VotingStation>(getActivity(), R.layout.votingstation_map_item) {
					@Override
					public void bindView(int index, View view, VotingStation item) {
						// Casts the row view, so the root of votingstation_map_item must be a
						// TextView.
						App.log().debug(VotingStationMap.this, "bind result list item %s", item.getName());
						((TextView) view).setText(Html.fromHtml(String.format("<b>%s</b><br /><i>%s</i>", item.getName(), StringUtils.value(item.getAddress(), "(No address provided)"))));
					}
				};
				// Relies on setupMap having created the list whenever mapSupported is false.
				list.setAdapter(ds);
				ds.getDataSource().update(result);
			}
			onResults();
		}
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		// Feedback is always laid over the map or list rather than replacing it.
		return true;
	}
}
