/*
 * Template form of the ad cell. create turns the template into an AdSection whose ad unit is the
 * configured one or, when that is empty, the category's adZone expression, evaluated once at
 * creation. The section inflates the adcell layout. On the first bind of each view it builds a
 * PublisherAdView from the template's sizes, attaches a TemplateAdListener and starts a load;
 * later binds of the same view reuse what is there. The Builder fills unit and sizes on a single
 * template.
 */
package android24.ui.collectionview.templates.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.R;
import android24.ui.collectionview.UiContext;
import android24.ui.collectionview.templates.BaseTemplate;

import app.StringUtils;

import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SimpleSection;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonTypeName("ad")
public class AdTemplate extends BaseTemplate {

	List<Size> sizes = new ArrayList<Size>();
	String adUnit = "";

	public AdTemplate() {
		super(0);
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
	public Section create(UiContext context, List<Article> data) {
		AdSection section = new AdSection();

		if (StringUtils.isEmpty(adUnit)) {
			App.log().debug(this, "setting adZone: %s", context.eval("#{category.adZone}"));
			// Resolved here once, so the section keeps this string even if the category later
			// changes.
			section.adUnit = context.eval("#{category.adZone}");
		} else {
			section.adUnit = adUnit;
		}
		return section;
	}

	/**
	 * Inner rather than static, so bind reads the enclosing template's sizes list at the moment it
	 * runs.
	 */
	class AdSection extends SimpleSection {
		public String adUnit;

		public AdSection() {
			super(R.layout.adcell, -1);
		}

		@Override
		protected View createView(LayoutInflater inflator, ViewGroup parent) {
			ViewGroup view = (ViewGroup) super.createView(inflator, parent);
			App.log().debug(this, "creating ad template %s %s", adUnit, StringUtils.join(Arrays.asList(sizes)));
			return view;
		}

		@Override
		public void bind(int index, View view) {
			App.log().debug(this, "bind %s %s", adUnit, isVisible());
			final PublisherAdView adView = view.findViewById(R.id.ad);

			// The ad is created once per view; the tag is set before loading, so a rebind while
			// the load is still running does not start a second request.
			if (adView == null && view.getTag(R.id.ad_template_state) == null) {
				// the state tag keeps the ad from being loaded again when the view is bound more than once
				view.setTag(R.id.ad_template_state, true);

				final PublisherAdView newAdView = new PublisherAdView(view.getContext());
				newAdView.setId(R.id.ad);
				newAdView.setAdUnitId(AdManager.getAdZone(adUnit));
				// One AdSize per configured Size, in order; for example, sizes [banner, 300x250]
				// give {BANNER, 300 by 250}.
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
				App.log().debug(this, "reusing ad tag %s %s", adUnit, StringUtils.join(sizes));
			}
		}
	}

	public static class Builder {
		AdTemplate tpl = new AdTemplate();

		public Builder adUnit(String adUnit) {
			tpl.setAdUnit(adUnit);
			return this;
		}

		public Builder addSize(String s) {
			tpl.getSizes().add(new Size(s));
			return this;
		}

		/**
		 * Returns the same instance on every call, so further adUnit or addSize calls also change
		 * templates already built.
		 */
		public AdTemplate build() {
			return tpl;
		}
	}

}
