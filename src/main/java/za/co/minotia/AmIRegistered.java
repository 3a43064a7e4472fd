package za.co.minotia;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.RegistrationStatusResponse;
import com.miritix.VotingStationBase;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.rest.SimpleCallback;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.CmsApp;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.nav.NavigationActivity;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;

@Layout(R.layout.am_i_registered)
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AmIRegistered extends AsyncFeedbackFragment {

	public static String ROUTE = "am_i_registered";
	/**
	 * Route opened with a SuccessResponse.Builder bundle once the service reports the ID as
	 * registered.
	 */
	public static String ROUTE_SUCCESS = "am_i_registered/success";
	/**
	 * Preference key for the last typed ID number; read once at view creation and rewritten on
	 * every text change.
	 */
	private static final String PREF_IDNO = "amiregistered.idno";

	/**
	 * Opened in the in-app WebBrowser by ConnectionFailedMode, after a second consecutive failure.
	 */
	static final String fallbackUrl = "https://www.elections.org.za/content/For-voters/My-voter-registration-details/";

	@InjectView(R.id.idNumber)
	EditText idNumber;

	@InjectView(R.id.captchaCode)
	EditText captchaCode;

	@InjectView(R.id.captchaImage)
	ImageView captchaImage;

	@InjectView(R.id.submit)
	Button submit;

	@InjectView(R.id.captchaGenerate)
	TextView captchaGenerate;

	@InjectView(R.id.ct)
	View formContainer;

	/**
	 * Session id from GetElectionUserId. It appears in the captcha URL and is sent with every
	 * status request, so a submit only makes sense after a captcha for this id has loaded.
	 */
	protected UUID userId;

	/**
	 * Counts onError calls since the last loaded captcha; onResults resets it to 0. A value of 1
	 * shows the retry dialog; 2 or more shows the website fallback.
	 */
	int failedAttempts = 0;

	/**
	 * Loads every captcha image of this screen; built on the first load, shut down with the screen.
	 */
	private Picasso captchaLoader;


	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);

		formContainer.setVisibility(View.VISIBLE);

		submit.setOnClickListener(submitClick);
		// Stays disabled until a captcha image loads; onSuccess in getUserId enables it again.
		submit.setEnabled(false);

		//we have to manually request a new captcha
		captchaGenerate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUserId();
			}
		});

		// Prefills the field from preferences; empty on first use.
		idNumber.setText(App.prefs().get(PREF_IDNO, ""));
		idNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Saved on each keystroke, so the ID survives leaving the screen without a submit.
				App.prefs().set(PREF_IDNO, s.toString());
			}
		});

		// First captcha request. Later ones come from the generate link and from dialog retry or
		// dismiss handlers.
		getUserId();

	}

	/**
	 * Puts the form back into loading, requests a new session id, then loads the captcha image for
	 * it. Success ends in onResults; failure of either step ends in onError, which swaps the image
	 * for the generate link.
	 */
	private void getUserId() {

		submit.setEnabled(false);
		setState(AsyncFeedbackView.FeedbackState.Loading);
		captchaImage.setVisibility(View.VISIBLE);
		captchaGenerate.setVisibility(View.GONE);

		ElectionsService.svc().GetElectionUserId(new Callback<UUID> ()
		{
			@Override
			public void success(UUID result, retrofit.client.Response response) {
				// Left before the id came: there is no screen to show a captcha on.
				if (getActivity() == null)
					return;

				App.log().debug(AmIRegistered.this, "got userId %s", result);
				userId = result;
				// The old answer belonged to the previous image, so it is cleared.
				captchaCode.setText("");
				// Built on first use and reused for each later captcha; onDestroy shuts it down.
				if (captchaLoader == null)
					captchaLoader = new Picasso.Builder(getActivity())
					.downloader(new WsMobileImageDownloader(getActivity()))
					.build();
				// URL is the configured service base plus the captcha handler and the new userId.
				// skipMemoryCache keeps the bitmap out of Picasso's memory cache.
				captchaLoader
				.load(CmsApp.config().svcUrl() + "ElectionsCaptchaFetch.ashx?userId=" + userId.toString())
				.skipMemoryCache()
				.into(captchaImage, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						// Resets failedAttempts, so the next failure again starts with the retry
						// dialog.
						onResults();
						formContainer.setVisibility(View.VISIBLE);
						submit.setEnabled(true);
					}
					@Override
					public void onError() {
						AmIRegistered.this.onError(new Exception("could not load captcha"));
					}
				});
			}

			@Override
			public void failure(RetrofitError error) {
				App.log().error(AmIRegistered.this, error);
				App.log().debug(AmIRegistered.this,"failed to get a userId");
				// onError touches views and the child fragment manager, so it runs only while
				// attached.
				if (getActivity() != null)
					AmIRegistered.this.onError(error);
			}
		});
	}

	@Override
	public void onError(Throwable error) {
		// Example: first failure makes failedAttempts 1, giving ConnectionErrorMode (TRY AGAIN).
		// If that retry fails, the count becomes 2, giving ConnectionFailedMode (website link).
		failedAttempts++;
		ErrorResponseDialog.ConnectionErrorMode mode =
				failedAttempts > 1 ?
							new ErrorResponseDialog.ConnectionFailedMode()
						:
							new ErrorResponseDialog.ConnectionErrorMode();
		captchaImage.setVisibility(View.GONE);
		captchaGenerate.setVisibility(View.VISIBLE);
		ErrorResponseDialog.create(mode).show(getChildFragmentManager(), "dialog");
		super.onError(error);
	}

	@Override
	public void onResults() {
		failedAttempts = 0;
		super.onResults();
	}

	@Override
	public void onDestroy() {
		if (captchaLoader != null)
			captchaLoader.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		// Feedback is drawn over the form while it is visible. Returns false if the container has
		// not been injected yet.
		return formContainer != null && formContainer.getVisibility() == View.VISIBLE;
	}

	View.OnClickListener submitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean error = false;

			// Clears earlier field errors so only this attempt's problems show.
			idNumber.setError(null);
			captchaCode.setError(null);

			final String id = idNumber.getText().toString();
			String captcha = captchaCode.getText().toString();

			// Both fields are checked before returning, so both empty fields are flagged in one
			// tap.
			if (StringUtils.isEmpty(id)) {
				error = true;
				idNumber.setError("Id is required");
			}

			if (StringUtils.isEmpty(captcha)) {
				error = true;
				captchaCode.setError("Code is Required");
			}

			if (!error) {

				// The registration check uses the same userId whose captcha the user answered.
				ElectionsService.svc().GetRegistrationStatus(userId.toString(), id, captcha, new SimpleCallback<RegistrationStatusResponse>() {

					@Override
					public void onResult(RegistrationStatusResponse result) {
						if (getActivity() == null)
							return;

						// Passes the full response, serialized, and the typed ID to the success
						// screen through its arguments.
						if (result.getRegistred()) {
							((NavigationActivity)getActivity()).getNavigationController().navigateTo(ROUTE_SUCCESS, new SuccessResponse.Builder()
								.regStatus(result)
								.idNo(id)
							.bundle());
						} else {
							// An empty request error means the lookup worked and the ID simply
							// isn't registered. Otherwise the server's message is shown as the
							// dialog title.
							if (StringUtils.isEmpty(result.getRequestError())){
								ErrorResponseDialog.create(new ErrorResponseDialog.NotRegisteredMode(id))
									.show(getChildFragmentManager(), "dialog");
							} else {
								ErrorResponseDialog.create(new ErrorResponseDialog.FailedRequestMode(result.getRequestError()))
									.show(getChildFragmentManager(), "dialog");
							}
						}
					}

					@Override
					public void onError(Throwable error) {
						App.log().error(AmIRegistered.this, error);
						// A transport failure only sets the error state; no dialog opens and no
						// new captcha is fetched.
						setState(AsyncFeedbackView.FeedbackState.Error,"Failed to contact webservice please try again in a few moments", null);
					}
				});
			}
		}
	};



	@Layout(R.layout.am_i_registered_success)
	public static class SuccessResponse extends Fragment {

		/**
		 * Typed view over the fragment's arguments bundle. Setters write keys and return this for
		 * chaining; getters read them. The registration status is stored as a string through
		 * App.serialize and rebuilt with App.deserialize.
		 */
		public static class Builder extends Fragment.Builder<SuccessResponse> {

			private static final String KEY_REG_STATUS = "regStatus";
			private static final String KEY_ID = "idNo";

			public Builder() {
			}

			public Builder(Bundle bundle) {
				super(bundle);
			}

			public RegistrationStatusResponse regStatus() {
				return App.deserialize(bundle.getString(KEY_REG_STATUS), RegistrationStatusResponse.class);
			}

			public Builder regStatus(RegistrationStatusResponse reg) {
				bundle.putString(KEY_REG_STATUS, App.serialize(reg));
				return this;
			}

			public String idNo() {
				return bundle.getString(KEY_ID);
			}

			public Builder idNo(String idNo) {
				bundle.putString(KEY_ID, idNo);
				return this;
			}
		}

		@InjectView(R.id.idNumber)
		TextView idNo;

		@InjectView(R.id.station)
		TextView station;

		@InjectView(R.id.muncipality)
		TextView municipality;

		@InjectView(R.id.province)
		TextView province;

		@InjectView(R.id.district)
		TextView district;

		@InjectView(R.id.ward)
		TextView ward;

		@Override
		public void afterViewCreated(View v) {
			super.afterViewCreated(v);

			Builder args = new Builder(getArguments());
			// The station comes from a freshly deserialized copy of the response passed by
			// AmIRegistered.
			VotingStationBase station = args.regStatus().getStation();

			idNo.setText(args.idNo());
			// Name and address share one view, on two lines.
			this.station.setText(station.getName() + "\n" + station.getAddress());
			municipality.setText(station.getMunicipality());
			province.setText(station.getProvince());
			district.setText(""+station.getVotingDistrict());
			ward.setText(""+station.getWardNumber());
		}

	}

	@Layout(R.layout.am_i_registered_error)
	public static class ErrorResponseDialog extends Fragment {

		/**
		 * Button goes to the "where_to_vote" route. Any dismissal not caused by that button asks
		 * the parent screen for a new captcha.
		 */
		static class NotRegisteredMode extends Mode {

			private static final long serialVersionUID = 4704375328114352172L;

			/**
			 * Set when the button is tapped, so onDismiss can tell the navigation path from a
			 * plain dismissal.
			 */
			private boolean clicked;

			public NotRegisteredMode(String id) {
				super(
						"ID  \"" + id + "\"  is not registered to vote.",
						"It can take up to a week for registrations to be processed",
						"FIND NEAREST VOTING STATION",
						"Am I registered: Not Registered"
					);
			}

			@Override
			public void onDismiss() {
				if (!clicked) {
					((AmIRegistered) dialog.getParentFragment()).getUserId();
				}
			}

			@Override
			public void onClick(View v) {
				super.onClick(v);
				clicked = true;
				((NavigationActivity)dialog.getParentFragment().getActivity()).getNavigationController().navigateTo("where_to_vote");
			}

		}

		/**
		 * Button dismisses the dialog and retries fetching a session id and captcha.
		 */
		static class ConnectionErrorMode extends Mode {

			private static final long serialVersionUID = 2841406795284638626L;

			public ConnectionErrorMode() {
				this(
						"Please tap below to try again",
						"TRY AGAIN",
						"Am I registered: Error 1"
					);
			}

			/**
			 * Lets subclasses change the message, button and analytics label while keeping the
			 * connection-error title.
			 */
			public ConnectionErrorMode(String msg, String action, String analytics) {
				super(
						"Whoops! There was a connection error",
						msg,
						action,
						analytics
				);
			}

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((AmIRegistered) dialog.getParentFragment()).getUserId();
			}

		}

		/**
		 * After repeated failures, opens the registration details page in the in-app browser
		 * instead of retrying. The parent's captcha is not refreshed.
		 */
		static class ConnectionFailedMode extends ConnectionErrorMode {

			private static final long serialVersionUID = 8057084704398524243L;

			public ConnectionFailedMode() {
				super(
					"We couldn't retrieve a code for you at this time. Please tap below to try on the IEC Website directly",
					"VISIT IEC WEBSITE",
					"Am I registered: Error 2"
				);
			}

			@Override
			public void onClick(View v) {

				((NavigationActivity)dialog.getActivity()).getNavigationController().navigateTo(WebBrowser.ROUTE,
					new WebBrowser.Builder()
						.url(fallbackUrl)
					.bundle()
				);
				dialog.dismiss();
			}

		}

		/**
		 * Shows the server's error text as the title. Every dismissal requests a new captcha.
		 */
		static class FailedRequestMode extends Mode {

			private static final long serialVersionUID = -7667888270463016860L;

			public FailedRequestMode(String message) {
				super(
						message,
						"It can take up to a week for registrations to be processed",
						"CLOSE",
						"Am I registered: Request Failed: " + message
				);
			}

			@Override
			public void onDismiss() {
				((AmIRegistered) dialog.getParentFragment()).getUserId();
			}

		}

		/**
		 * Serializable so it can travel in the arguments bundle. Subclasses override onClick and
		 * onDismiss to set the dialog's behaviour.
		 */
		public static class Mode implements Serializable, View.OnClickListener {

			private static final long serialVersionUID = 2546959652309034706L;

			/**
			 * Transient, so it is lost when the mode is serialized; onCreate links it to the
			 * dialog again.
			 */
			public transient ErrorResponseDialog dialog;

			public String title;
			public String description;
			public String action;
			public String analyticsLabel;

			public Mode(String title, String description, String action, String analytics) {
				this.title = title;
				this.description = description;
				this.action = action;
				this.analyticsLabel = analytics;
			}

			@Override
			public void onClick(View v) {
				// Default button action only closes the dialog.
				dialog.dismiss();
			}

			public void onDismiss() {}


		}

		static final String KEY_MODE ="mode";

		@InjectView(R.id.close)
		Button close;

		@InjectView(R.id.title)
		TextView title;

		@InjectView(R.id.message)
		TextView message;

		public Mode mode;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// dialog style without a title
				setStyle(STYLE_NO_TITLE, R.style.Elections24_Dialog);
			}
			// After a recreation this is a deserialized copy, so the dialog link is set again on
			// every onCreate.
			mode =  (Mode) getArguments().getSerializable(KEY_MODE);
			mode.dialog = this;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mode != null) {
				// mode may be null if the dialog is dismissed before onCreate ran.
				mode.onDismiss();
			}
			super.onDismiss(dialog);
		}

		public static ErrorResponseDialog create(Mode mode) {
			ErrorResponseDialog dlg = new ErrorResponseDialog();
			// Stores the mode under KEY_MODE; onCreate reads it back from the same key.
			dlg.setArguments(new Fragment.Builder<>()
				.put(KEY_MODE, mode)
			.bundle());
			return dlg;
		}

		@Override
		public void afterViewCreated(View v) {
			super.afterViewCreated(v);
			// The mode itself handles the button tap.
			close.setOnClickListener(mode);
			title.setText(mode.title);
			message.setText(mode.description);
			close.setText(mode.action);
		}
	}

	public static class WsMobileImageDownloader extends UrlConnectionDownloader {

		public WsMobileImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected HttpURLConnection openConnection(Uri path) throws IOException {
			HttpURLConnection conn = super.openConnection(path);
			conn.addRequestProperty("App-Name", CmsApp.config().serviceUsername());
			conn.addRequestProperty("App-Version", CmsApp.config().versionName());
			conn.addRequestProperty("Validation-Key", CmsApp.config().servicePassword());
			return conn;
		}

		@Override
		public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
			try {
				// Failures are logged and rethrown, so Picasso still reports onError and the
				// screen shows its error dialog.
				return super.load(uri, networkPolicy);
			} catch (IOException e) {
				App.log().error(this, e);
				throw e;
			}
		}


	}
}
