// Stand-in for the Google Maps SDK (not available here): a map that draws nothing and keeps its
// markers, camera and my-location switch, so that the app's code runs and can be checked.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final int mapType;
    private CameraPosition camera;
    private boolean myLocationEnabled;
    private final List<Marker> markers = new ArrayList<Marker>();

    GoogleMap(MapView view, GoogleMapOptions options) {
        this.view = view;
        this.mapType = options.getMapType();
        this.camera = options.getCamera() != null ? options.getCamera()
                : new CameraPosition(new com.google.android.gms.maps.model.LatLng(0, 0), 2, 0, 0);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    /** Stand-in only: the markers added so far (a real map draws them). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Moves at once; there is no animation to run. */
    public void animateCamera(CameraUpdate update) {
        float d = view.getResources().getDisplayMetrics().density;
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        camera = update.apply(camera, w / d, h / d, d);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
