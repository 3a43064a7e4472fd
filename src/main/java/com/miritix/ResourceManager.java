package com.miritix;

import com.miritix.app.App;

/** Image urls of the form drawable://name name a bundled drawable. */
public class ResourceManager {
    private static final String DRAWABLE = "drawable://";

    public static boolean isImageResource(String url) {
        return url != null && url.startsWith(DRAWABLE);
    }

    /** The drawable's id, or 0 when there is none of that name. */
    public static int getImageResource(String url) {
        return isImageResource(url) ? App.resByName("drawable", url.substring(DRAWABLE.length())) : 0;
    }
}
