// Stand-in for the Google Maps SDK (not available here): a camera move, worked out against the
// map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this move, on a map whose view is widthDp by heightDp. */
    abstract CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density);
}
