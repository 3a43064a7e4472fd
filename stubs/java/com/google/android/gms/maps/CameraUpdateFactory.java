// Stand-in for the Google Maps SDK (not available here): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, float w, float h, float density) {
                return new CameraPosition(target, zoom, c.tilt, c.bearing);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside padding (px). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, float w, float h, float density) {
                float pad = padding / density;
                double worldX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
                double worldY = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
                // at zoom z the whole world is 256 * 2^z dp across
                double zx = Math.log(Math.max(1, w - 2 * pad) / 256 / Math.max(worldX, 1e-9)) / Math.log(2);
                double zy = Math.log(Math.max(1, h - 2 * pad) / 256 / Math.max(worldY, 1e-9)) / Math.log(2);
                float zoom = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
                return new CameraPosition(bounds.getCenter(), zoom, c.tilt, c.bearing);
            }
        };
    }

    private static double mercator(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 * Math.log((1 + s) / (1 - s));
    }
}
