/*
 * Parses an ad size string into an AdSize once, in the constructor, and keeps the original text
 * for toString.
 */
package android24.ui.collectionview.templates.ads;

import com.miritix.app.App;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.Map;

public class Size {
	
	static Map<String, AdSize> predefined = new HashMap<String, AdSize>();

	static {
		predefined.put("banner", AdSize.BANNER);
		predefined.put("fullbanner", AdSize.FULL_BANNER);
		predefined.put("largebanner", AdSize.LARGE_BANNER);
		predefined.put("leaderboard", AdSize.LEADERBOARD);
		predefined.put("mediumrectangle", AdSize.MEDIUM_RECTANGLE);
		predefined.put("smartbanner", AdSize.SMART_BANNER);
		predefined.put("wideskyscraper", AdSize.WIDE_SKYSCRAPER);
	}

	String str;
	AdSize adSize;

	@JsonCreator
	public Size(String str) {
		this.str = str;
		// Named sizes match case-insensitively after trimming; for example, " Banner " gives
		// BANNER.
		adSize = predefined.get(str.toLowerCase().trim());
		if (adSize == null && str.contains("x")) {
			// Otherwise the string is read as width x height, so "300x250" gives a 300 by 250
			// size; a non-numeric part such as "axb" throws, is logged and falls through.
			String[] sz = str.split("x");
			try {
				adSize = new AdSize(Integer.parseInt(sz[0]), Integer.parseInt(sz[1]));
			} catch (Exception e) {
				App.log().warn(this, "failed to parse ad size %s, error: %s %s", str, e.getClass().getSimpleName(), e.getMessage());
			}
		}
		// Any input left unparsed, including text with no 'x' such as "300", ends up as BANNER, so
		// toAdSize never returns null.
		if (adSize == null) {
			App.log().warn(this, "failed to parse ad size %s, defaulting to banner", str);
			adSize = AdSize.BANNER;
		}
	}

	public AdSize toAdSize() {
		return adSize;
	}

	@Override
	public String toString() {
		return str;
	}

}
