// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which cannot draw or call back
// without the Google Play services app. Only the members this app calls; see MapView for how it draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** The drawable resource the marker shows. */
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
