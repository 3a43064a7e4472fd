/*
 * Shows the user's registration status after the setup wizard. It reads the user details saved as
 * JSON in SqlCache and turns them into RegistrationActivity.UserDetails. getView then picks one of
 * four views: not enough info, not registered, registered at a different station, or registered
 * correctly. The not-enough-info view leads either to MainActivity or back into
 * RegistrationActivity without its intro.
 */
package za.co.minotia;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.cache.CacheEntry;
import com.miritix.cache.SqlCache;

public class WizardStatusActivity extends Activity {

	/**
	 * Starts as a new object and is replaced by the cached details when they exist.
	 */
	public RegistrationActivity.UserDetails userDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userDetails = new RegistrationActivity.UserDetails();
		// From Lollipop on, the status bar is drawn in the elections text colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.elections_text));
		}

		try {
			CacheEntry userDetailsJson = SqlCache.get(RegistrationActivity.CACHE_USER_DETAILS);
			// Without cached details, getView shows the not-enough-info view. A thrown error is
			// logged and nothing is shown.
			if (userDetailsJson != null) {
				userDetails = App.deserialize(userDetailsJson.data, RegistrationActivity.UserDetails.class);
			}
			setContentView(getView());
		} catch (Exception e) {
			App.log().error(this, e);
		}
	}

	/**
	 * Trace: missing details, a missing ID or address, or an empty ID or formatted address all
	 * give not-enough-info. A voter status that is missing, or marked not registered, gives
	 * not-registered. When registered, a known voting station whose id differs from the one in the
	 * voter status gives re-register. A matching id gives registered, and no known station gives
	 * not-enough-info.
	 */
	public View getView() {
		View v = null;

		if (userDetails == null) {
			v = loadNotEnoughInfo();
		} else {
			if (userDetails == null || userDetails.ID == null || userDetails.address == null) {

				v = loadNotEnoughInfo();
			} else {

				if (userDetails.ID.equals("") || userDetails.address.getFormattedAddress().equals("")) {
					v = loadNotEnoughInfo();
				}

				else {
					if (userDetails.voterStatus != null && !userDetails.voterStatus.getIsRegistered()) {
						v = loadNotRegistered();
					} else if (userDetails.voterStatus != null && userDetails.voterStatus.getIsRegistered()) {
						if (userDetails.votingStation != null) {
							// Ids are compared with equals, for example ids A and B give the
							// re-register view.
							if (!userDetails.votingStation.getId().equals(userDetails.voterStatus.getVotingStation().getId())) {
								v = loadReRegister();
							} else {
								v = loadRegistered();
							}
						} else {
							v = loadNotEnoughInfo();
						}
					} else if (userDetails.voterStatus == null) {
						v = loadNotRegistered();
					} else {
						v = loadNotEnoughInfo();
					}
				}
			}
		}
		return v;
	}

	private View loadRegistered() {

		// Every status view is built by RegistrationStatusView's builder with the user details and
		// the wizard modal flag set.
		RegistrationStatusView sv = new RegistrationStatusView.RegistrationStatusViewBuilder(WizardStatusActivity.this).setIcon(R.drawable.icon_feedback_check).setTitle("Registered Correctly").setUserDetails(userDetails).setIsWizardModal(true).setBody("You're registered to vote at the correct voting station based on where you live").setActionClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}).build();

		return sv;
	}

	private View loadNotRegistered() {
		RegistrationStatusView sv = new RegistrationStatusView.RegistrationStatusViewBuilder(WizardStatusActivity.this).setIcon(R.drawable.icon_feedback_alert).setTitle("Not Registered").setUserDetails(userDetails).setIsWizardModal(true).setBody("As the IEC requires you to vote where you live, we recommend that you vote here:").setActionClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}).build();
		
		return sv;
	}

	private View loadReRegister() {
		// The body is HTML. The registered station's name is lower-cased and then passed through
		// StringUtils.toTitleCase.
		RegistrationStatusView sv = new RegistrationStatusView.RegistrationStatusViewBuilder(WizardStatusActivity.this).setIcon(R.drawable.icon_feedback_alert).setTitle("Registered Incorrectly").setUserDetails(userDetails).setIsWizardModal(true).setBody("<b>You're registered at:</b><br/>" + StringUtils.toTitleCase(userDetails.voterStatus.getVotingStation().getName().toLowerCase()) + "<br/><br/>The IEC requires you to vote where you live. Based on your entered address you should register to vote here:").setActionClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}).build();
		return sv;

	}

	public View loadNotEnoughInfo() {
		// Inflated with no parent, as the activity's whole content.
		View v = LayoutInflater.from(this).inflate(R.layout.registration_not_enough, null);

		loadStaticFooterBanner(v);
		Button setupButton = v.findViewById(R.id.btn_reg_resetup);
		setupButton.setText("ENTER MY INFO");

		TextView skip = v.findViewById(R.id.reg_skip);
		skip.setVisibility(View.VISIBLE);
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons start a new activity without finishing this one, so Back returns
				// here.
				startActivity(new Intent(WizardStatusActivity.this, MainActivity.class));
			}
		});

		setupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent registerActivity = new Intent(WizardStatusActivity.this, RegistrationActivity.class);
				// Tells RegistrationActivity to skip its intro.
				registerActivity.putExtra(RegistrationActivity.EXTRA_SKIP_INTRO, true);
				startActivity(registerActivity);
			}
		});
		return v;

	}

	private void loadStaticFooterBanner(View container) {
		// The layout may lack the banner; in that case no ad zone is read and nothing is loaded.
		BottomBannerAd bottomAd = container.findViewById(R.id.bottomAd);

		if (bottomAd != null) {
			String adZone = ElectionsApp.config().getAdConfig().getdetailsAdZone();
			bottomAd.loadAd(adZone);
		}
	}
}
