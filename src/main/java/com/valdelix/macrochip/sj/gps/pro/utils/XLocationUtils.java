package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class XLocationUtils {

    private LocationManager locationManager;
    private XLocationListener mXLocationListener;


    public XLocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }


    public void setXLocationListener(XLocationListener xLocationListener) {
        this.mXLocationListener = xLocationListener;
    }

    /**
     * Fixes are forwarded only while a listener is set. Otherwise they are dropped.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mXLocationListener != null) {
                mXLocationListener.onLocationChanged(location);
            }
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

    /**
     * 绑定位置更新
     */
    public void loadLocationUpdates() {
        // This asks every enabled provider for one fix, so the listener may be called several
        // times. A null Looper delivers callbacks on the calling thread, which must have a Looper.
        // Location permission is required.
        final List<String> providers = locationManager.getProviders(true);
        // Iterate over the list of location providers and request a new location.
        for (String provider : providers) {
            /**触发一次位置更新
             * provider --- 定位方式
             * locationListener --- 触发信息
             */
            locationManager.requestSingleUpdate(provider, locationListener, null);
        }
    }

    /**
     * 取消位置更新
     */
    public void removeLocationUpdates() {
        // This also cancels single-update requests that have not fired yet.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * 获取位置信息
     *
     * @return
     */
    public Location getLastKnownLocation() {
        // Get the last known location from all providers
        // return best reading
        Location bestLocation = null;
        // Picks the fix with the smallest accuracy radius and ignores its age, so an old precise
        // fix beats a fresh coarse one. It returns null when no enabled provider has a cached fix.
        final List<String> matchingProviders = locationManager.getProviders(true);
        // Iterate over the list of location providers and check if it is the most accurate one.
        for (String provider : matchingProviders) {
            // Get the last known location using the specific provider
            Location location = locationManager.getLastKnownLocation(provider);
            //判断两次位置哪次的定位更精确
            if (location != null && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    /**
     * 位置信息监听
     */
    public interface XLocationListener {
        void onLocationChanged(Location location);
    }
}
