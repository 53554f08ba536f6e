// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which cannot draw or call back
// without the Google Play services app. Only the members this app calls; see MapView for how it draws.
package com.google.android.gms.maps.model;

import java.util.List;

/** Its fields are what the stand-in MapView draws; every change redraws the map. */
public final class Circle {
    public LatLng center;
    public double radius;
    public final int fillColor, strokeColor;
    public final float strokeWidth;
    private final Runnable redraw;

    public Circle(CircleOptions options, List<Circle> owner, Runnable redraw) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        this.redraw = redraw;
        owner.add(this);
        redraw.run();
    }

    public void setCenter(LatLng center) {
        this.center = center;
        redraw.run();
    }

    public void setRadius(double radius) {
        this.radius = radius;
        redraw.run();
    }
}
