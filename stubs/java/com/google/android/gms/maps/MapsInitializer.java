// Stand-in for the Google Maps SDK (not available here): there is nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
