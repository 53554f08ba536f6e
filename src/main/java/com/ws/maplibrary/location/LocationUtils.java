/*
 * Wraps the system LocationManager for phone positioning. One listener is registered on every
 * enabled provider, the most precise cached fix is picked across providers, and a static
 * great-circle distance works on plain coordinates. All instance methods share the one
 * LocationManager taken in the constructor. removeLocationListener undoes setLocationListener for
 * all providers in one call.
 */
package com.ws.maplibrary.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * 手机定位：Android 的 LocationManager，所有可用的定位方式
 */
public class LocationUtils {

    /**
     * Mean Earth radius in metres; every distance scales linearly with it.
     */
    private static final double EARTH_RADIUS = 6371000;

    private LocationManager locationManager;

    public LocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 绑定位置更新，回调在主线程；没有定位权限时不绑定
     */
    public void setLocationListener(LocationListener listener) {
        // If permission is missing, the SecurityException ends the loop; providers already
        // registered before the throw stay registered until removeLocationListener.
        try {
            for (String provider : locationManager.getProviders(true)) {
                // 1000 ms minimum interval and 0 m minimum distance, so fixes arrive about once a
                // second even while standing still. The same listener receives fixes from each
                // provider, interleaved.
                locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void removeLocationListener(LocationListener listener) {
        // removeUpdates unregisters the listener from every provider it was registered on.
        locationManager.removeUpdates(listener);
    }

    /**
     * 最精确的缓存位置，没有时返回 null
     */
    public Location getLastKnownLocation() {
        Location bestLocation = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Smaller accuracy means a tighter radius: a 5 m gps fix beats a 30 m network fix.
                // On a tie the provider seen first is kept.
                if (location != null && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
                    bestLocation = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return bestLocation;
    }

    /**
     * 两点距离（米），大圆公式
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        // Haversine form. From (0, 0) to (1, 0), dLon = 0.017453 rad, a = sin²(0.0087266) ≈
        // 7.615e-5, the central angle ≈ 0.017453, so the result ≈ 111195 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // atan2 of sqrt(a) and sqrt(1 - a) stays stable for both very near and antipodal points.
        return EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
