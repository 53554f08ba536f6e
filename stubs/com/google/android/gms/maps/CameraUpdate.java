// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which cannot draw or call back
// without the Google Play services app. Only the members this app calls; see MapView for how it draws.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
