/*
 * Reacts to one PublisherAdView's load results and app events and places the ad into its list
 * cell. A tracking-pixel app event marks the listener, destroys and hides the ad, and makes every
 * later onAdLoaded do nothing. A failed load destroys the ad. A successful load adds the ad to the
 * cell and shows the cell. Then, on the UI thread, it resizes the cell and notifies the enclosing
 * adapter view so the list lays out again.
 */
package android24.ui.collectionview.templates.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import android24.ui.collectionview.R;
import android24.ui.collectionview.templates.AdapterUtils;

import com.miritix.LParams;
import com.miritix.Ui;
import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class TemplateAdListener extends AdListener implements AppEventListener {
	/**
	 * Set once a tracking-pixel event arrives and never cleared.
	 */
	private boolean trackingPixel;
	private final String adUnit;
	private final ViewGroup view;
	private final PublisherAdView adView;

	public TemplateAdListener(String adUnit, ViewGroup view, PublisherAdView adView) {
		this.adUnit = adUnit;
		this.view = view;
		this.adView = adView;
	}

	@Override
	public void onAppEvent(String name, String data) {
		if (AdManager.isTrackingPixel(name, data)) {
			App.log().debug(this, "tracking pixel - %s", adUnit);
			trackingPixel = true;
			adView.destroy();
			adView.setVisibility(View.GONE);
			Ui.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only an AdapterView parent can be notified; with any other parent, only a
					// debug line is written.
					if (view.getParent() != null && view.getParent() instanceof AdapterView) {
						AdapterUtils.notifyChanged((AdapterView<?>) view.getParent());
						App.log().debug(TemplateAdListener.this, "invalidated parent view %s", view.getParent().getClass().getSimpleName());
					} else {
						App.log().debug(TemplateAdListener.this, "ad - failed to invalid view parent");
					}
				}
			});

		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		App.log().debug(this, "ad - failed to load ad %s %s", errorCode, adUnit);
		adView.destroy();
	}

	@Override
	public void onAdLoaded() {
		if (!trackingPixel) {
			App.log().debug(this, " ad - loaded %s", adUnit);
			// Centers the ad only when it has no layout params yet and the cell is a
			// RelativeLayout; in other cells addView applies the container's default params.
			if (this.adView.getLayoutParams() == null && this.view instanceof RelativeLayout) {
				adView.setLayoutParams(LParams.relative().centerInParent().wrap().build());
			}
			// A refresh loads again into the same view, which is then already in the cell.
			if (adView.getParent() == null)
				this.view.addView(adView);
			this.view.setVisibility(View.VISIBLE);
			Ui.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Sets the cell to fill its parent's height, then notifies the adapter so the
					// list measures the cell again.
					TemplateAdListener.this.view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					TemplateAdListener.this.view.findViewById(R.id.ad).setVisibility(View.VISIBLE);
					if (view.getParent() != null && view.getParent() instanceof AdapterView) {
						AdapterUtils.notifyChanged((AdapterView<?>) view.getParent());
						App.log().debug(TemplateAdListener.this, "invalidated parent view %s", view.getParent().getClass().getSimpleName());
					} else {
						App.log().debug(TemplateAdListener.this, "ad - failed to invalid view parent");
					}
				}
			});

		}
	}
}
