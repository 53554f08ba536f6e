// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which cannot draw or call back
// without the Google Play services app. Only the members this app calls; see MapView for how it draws.
package com.google.android.gms.maps.model;

import java.util.List;

/** Its fields are what the stand-in MapView draws; every change redraws the map. */
public final class Marker {
    public LatLng position;
    public BitmapDescriptor icon;
    public String title;
    public float anchorU = 0.5f, anchorV = 1f, rotation;
    private final List<Marker> owner;
    private final Runnable redraw;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        this.owner = owner;
        this.redraw = redraw;
        owner.add(this);
        redraw.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        redraw.run();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        redraw.run();
    }

    public void setTitle(String title) {
        this.title = title;
        redraw.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw.run();
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
