// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which cannot draw or call back
// without the Google Play services app. Only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Draws the GoogleMap plainly: a background colour by map type (light for normal, dark green for
 * satellite), circles and lines as strokes, markers as their icons with their titles, the own
 * location as a blue dot. Positions use a flat projection around the camera target: at zoom z the
 * world is 256dp * 2^z wide, latitude stretched by 1/cos(latitude) as in Mercator. A tap becomes
 * OnMapClickListener.onMapClick with the LatLng under the finger.
 */
public class MapView extends View {
    private static final double METRES_PER_DEGREE = 111320;

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Degrees of longitude per pixel at the camera's zoom. */
    private double degreesPerPixel() {
        return 360 / (256 * density * Math.pow(2, map.getCameraPosition().zoom));
    }

    private double cosTarget() {
        return Math.cos(Math.toRadians(map.getCameraPosition().target.latitude));
    }

    private float x(LatLng latLng) {
        return (float) (getWidth() / 2f + (latLng.longitude - map.getCameraPosition().target.longitude) / degreesPerPixel());
    }

    private float y(LatLng latLng) {
        return (float) (getHeight() / 2f - (latLng.latitude - map.getCameraPosition().target.latitude) / (degreesPerPixel() * cosTarget()));
    }

    private LatLng latLng(float x, float y) {
        LatLng target = map.getCameraPosition().target;
        return new LatLng(target.latitude + (getHeight() / 2f - y) * degreesPerPixel() * cosTarget(),
                target.longitude + (x - getWidth() / 2f) * degreesPerPixel());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.click(latLng(event.getX(), event.getY()));
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean satellite = map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE;
        canvas.drawColor(satellite ? Color.rgb(46, 74, 52) : Color.rgb(236, 232, 220));
        paint.setStyle(Paint.Style.STROKE);
        for (Circle circle : map.circles) {
            float r = (float) (circle.radius / (METRES_PER_DEGREE * degreesPerPixel() * cosTarget()));
            paint.setStrokeWidth(circle.strokeWidth);
            paint.setColor(circle.strokeColor);
            canvas.drawCircle(x(circle.center), y(circle.center), r, paint);
        }
        for (Polyline line : map.polylines) {
            paint.setStrokeWidth(line.width);
            paint.setColor(line.color);
            for (int i = 1; i < line.points.size(); i++) {
                LatLng a = line.points.get(i - 1), b = line.points.get(i);
                canvas.drawLine(x(a), y(a), x(b), y(b), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        Location myLocation = map.getMyLocation();
        if (myLocation != null) {
            LatLng me = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            paint.setColor(Color.rgb(30, 110, 230));
            canvas.drawCircle(x(me), y(me), 6 * density, paint);
        }
        float size = 32 * density;
        for (Marker marker : map.markers) {
            float mx = x(marker.position), my = y(marker.position);
            canvas.save();
            canvas.rotate(marker.rotation, mx, my);
            canvas.translate(mx - marker.anchorU * size, my - marker.anchorV * size);
            Drawable icon = marker.icon == null ? null : getContext().getDrawable(marker.icon.resId);
            if (icon != null) {
                icon.setBounds(0, 0, (int) size, (int) size);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(size / 2, size / 2, size / 3, paint);
            }
            canvas.restore();
            if (marker.title != null && !marker.title.isEmpty()) {
                paint.setColor(satellite ? Color.WHITE : Color.BLACK);
                canvas.drawText(marker.title, mx + size / 2, my, paint);
            }
        }
    }
}
