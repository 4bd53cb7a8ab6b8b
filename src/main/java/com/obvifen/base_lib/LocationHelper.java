/*
 * Keeps the device's latest position for a game that polls it. startUpdatingLocation registers one
 * shared listener with the GPS and network providers. Each fix from either provider overwrites the
 * stored latitude and longitude and raises the pending flag, and the game reads the values and
 * clears the flag with setPendingUpdate(false). init must run before start or stop, since both
 * reach the location service through the stored activity; calcGPSDistance needs no state.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Location updates for the game, which polls them: each fix stores the latitude and longitude and
 * sets the pending flag.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";
    /**
     * Mean Earth radius used by calcGPSDistance, so its results come out in metres.
     */
    private static final double EARTH_RADIUS_M = 6371000;

    private static Activity sActivity;
    /**
     * Volatile because the listener writes these on the main looper while the game reads them from
     * its own thread, so each write becomes visible to the reader.
     */
    private static volatile double sLatitude;
    private static volatile double sLongitude;
    /**
     * Raised by each fix and lowered only by the game through setPendingUpdate, so it marks that a
     * fix arrived since the game last cleared it.
     */
    private static volatile boolean sPendingUpdate;

    /**
     * One listener for both providers, which also lets stopUpdatingLocation remove every
     * registration with a single call.
     */
    private static final LocationListener sListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            sLatitude = location.getLatitude();
            sLongitude = location.getLongitude();
            sPendingUpdate = true;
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

    public static void init(Activity activity) {
        sActivity = activity;
    }

    private static LocationManager manager() {
        return (LocationManager) sActivity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Asks GPS and the network provider, where enabled, for updates on the main looper. */
    public static void startUpdatingLocation() {
        LocationManager lm = manager();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (lm.isProviderEnabled(provider)) {
                    // At most one update per 1000 ms and only after a move of at least 1 metre; a
                    // provider disabled at this moment is skipped and not registered later.
                    lm.requestLocationUpdates(provider, 1000, 1, sListener, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "startUpdatingLocation " + provider, e);
            }
        }
    }

    public static void stopUpdatingLocation() {
        manager().removeUpdates(sListener);
    }

    public static double getLatitude() {
        return sLatitude;
    }

    public static double getLongitude() {
        return sLongitude;
    }

    public static boolean isPendingUpdate() {
        return sPendingUpdate;
    }

    public static void setPendingUpdate(boolean b) {
        sPendingUpdate = b;
    }

    /** The great-circle (haversine) distance between two points, in metres. */
    public static double calcGPSDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // Haversine term: e.g. (0,0) to (0,1) gives dLon of about 0.017453 rad and a of about
        // 7.615e-5, so the result is about 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Clamping sqrt(a) to 1 keeps asin defined when rounding pushes a slightly above 1 for
        // nearly opposite points.
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
