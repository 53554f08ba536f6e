// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which cannot draw or call back
// without the Google Play services app. Only the members this app calls; see MapView for how it draws.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
