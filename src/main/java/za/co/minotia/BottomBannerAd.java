/*
 * Banner view that, on construction, inflates the bottom ad layout into itself and injects its
 * container. loadAd then builds an ad zone from the configured root zone and an optional section
 * and hands it to AdManager.
 */
package za.co.minotia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.ads.AdManager;
import com.miritix.app.App;

public class BottomBannerAd extends FrameLayout {
	
	@InjectView
	FrameLayout container;
	
	private View mainView;
	
	public BottomBannerAd(Context context) {
		super(context);
		init();
	}

	public BottomBannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BottomBannerAd(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {
		App.log().debug(this, "Attempting to load static footer banner ad");
		mainView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_banner_ad, this, false);
		addView(mainView);		
		InjectionUtils.injectView(this);
	}
	
	public void loadAd(String section) {
		try {
			String adZone = ElectionsApp.config().getAdConfig().getRootAdZone();
			
			// No section: one trailing slash is removed, for example "root/" becomes "root". A
			// section is appended as is: "root/" plus "news" gives "root/news".
			if( StringUtils.isEmpty(section) ) {
				String lastChar = "";
				if( adZone!=null && adZone.length() > 1)
					lastChar = adZone.substring(adZone.length() - 1, adZone.length());
				if ( lastChar.equals("/") )
					adZone = adZone.substring(0, adZone.length() - 1);
			} else {
				adZone += section;
			}
			
			App.log().debug(this, "Loading Bottom Banner Ad for zone: %s", adZone);
			AdManager.create(container, adZone, "Bottom");
			
		} catch(Exception ex) {
			App.log().error(this, ex);
		}
	}
	
	
}
