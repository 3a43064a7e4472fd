// Stand-in for Google Play services' fused location (not available here): hands on to Android's
// own LocationManager. The newest last known fix of the enabled providers comes first, then each
// fix the providers report, on the main looper, until the client disconnects or the request expires.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    /**
     * This returns nothing, unlike the real method, which returns a PendingResult.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        final LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final Handler handler = new Handler(Looper.getMainLooper());
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        final Runnable stop = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                lm.removeUpdates(forward);
            }
        };
        client.onDisconnect(stop);
        Location last = null;
        try {
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime()))
                    last = l;
                if (!LocationManager.PASSIVE_PROVIDER.equals(p))
                    lm.requestLocationUpdates(p, request.getInterval(), 0, forward, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // no location permission: no fixes come
        }
        final Location first = last;
        if (first != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(first);
                }
            });
        if (request.getExpirationDuration() < Long.MAX_VALUE)
            handler.postDelayed(stop, request.getExpirationDuration());
    }
}
