/*
 * Binds an ad cell in a template-driven collection view. Each bind picks an ad unit: the
 * configured one or, when that is empty, the category's adZone expression. On the first bind of a
 * view it builds a PublisherAdView with the configured sizes and starts a load. A
 * TemplateAdListener then places the ad into the bound view. Setters or the Builder fill unit and
 * sizes, and clone gives each copy its own sizes list.
 */
package android24.ui.collectionview.templates.ads;

import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.R;
import android24.ui.collectionview.UiContext;
import android24.ui.collectionview.templates.Binder;

import app.StringUtils;

import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

@JsonTypeName("ad")
public class AdBinder extends Binder {

	/**
	 * Passed to the ad view in list order; an empty list yields a zero-length size array.
	 */
	List<Size> sizes = new ArrayList<Size>();
	String adUnit = "";

	@Override
	public void bind(UiContext context, final View view, List<? extends Object> data) {
		super.bind(context, view, data);
		String unit = adUnit;
		// An empty configured unit falls back to the category's adZone expression, evaluated
		// against the bind context.
		if (StringUtils.isEmpty(unit))
			unit = context.eval("#{category.adZone}");

		// A result that still starts with '#' is taken as an unevaluated expression, so no ad is
		// requested.
		if (StringUtils.isEmpty(unit) || unit.startsWith("#")) {
			App.log().debug(this, "ad binder failed invalid adunit: %s", unit);
		} else {

			App.log().debug(this, "bind %s %s", unit, view.findViewById(R.id.ad));
			
			final PublisherAdView adView = view.findViewById(R.id.ad);
			// Loads only when the view has no ad child and no state tag; any later bind of a
			// tagged view only logs.
			if (adView == null && view.getTag(R.id.ad_template_state) == null) {
				// the state tag keeps the ad from being loaded again when the view is bound more than once
				view.setTag(R.id.ad_template_state, true);

				final PublisherAdView newAdView = new PublisherAdView(view.getContext());
				newAdView.setId(R.id.ad);
				newAdView.setAdUnitId(AdManager.getAdZone(unit));
				AdSize[] adSizes = new AdSize[sizes.size()];
				for (int i = 0; i < sizes.size(); i++)
					adSizes[i] = sizes.get(i).toAdSize();
				newAdView.setAdSizes(adSizes);
				TemplateAdListener listener = new TemplateAdListener(adUnit, (ViewGroup) view, newAdView);
				newAdView.setAppEventListener(listener);
				newAdView.setAdListener(listener);
				newAdView.loadAd(new PublisherAdRequest.Builder().build());
				App.log().debug(this, "loading ad %s %s", adUnit, StringUtils.join(sizes));
			} else {
				App.log().debug(this, "reusing ad tag %s %s", unit, StringUtils.join(sizes));
			}
		}
	}

	public List<Size> getSizes() {
		return sizes;
	}

	public void setSizes(List<Size> sizes) {
		this.sizes = sizes;
	}

	public String getAdUnit() {
		return adUnit;
	}

	public void setAdUnit(String adUnit) {
		this.adUnit = adUnit;
	}

	@Override
	public Binder newInstance() {
		return new AdBinder();
	}

	@Override
	public Binder clone() {
		AdBinder b = (AdBinder) super.clone();
		b.setAdUnit(getAdUnit());
		// Copies the list so sizes added to the clone leave the original unchanged.
		b.setSizes(new ArrayList<Size>(getSizes()));
		return b;
	}

	public static class Builder extends Binder.Builder<Builder> {

		public Builder() {
			super(new AdBinder());
		}

		public Builder newInstance() {
			return new Builder();
		}

		public Builder adUnit(String adUnit) {
			((AdBinder) b).setAdUnit(adUnit);
			return this;
		}

		public Builder addSize(String s) {
			((AdBinder) b).getSizes().add(new Size(s));
			return this;
		}

	}
}
