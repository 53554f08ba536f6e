// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which cannot draw or call back
// without the Google Play services app. Only the members this app calls; see MapView for how it draws.
package com.google.android.gms.maps.model;

import java.util.List;

/** Its fields are what the stand-in MapView draws; every change redraws the map. */
public final class Polyline {
    public List<LatLng> points;
    public final float width;
    public final int color;
    private final List<Polyline> owner;
    private final Runnable redraw;

    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable redraw) {
        points = options.points;
        width = options.width;
        color = options.color;
        this.owner = owner;
        this.redraw = redraw;
        owner.add(this);
        redraw.run();
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
        redraw.run();
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
