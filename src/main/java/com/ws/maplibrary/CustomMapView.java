/*
 * Wraps a Google Maps MapView in a RelativeLayout and draws a flight display on it: the own
 * position with a ring, a plane marker with a heading, a home marker linked to the plane by a
 * line, a route built from clicked points, and a flight target line. Callers run init first, which
 * adds the map, requests it asynchronously and subscribes to LocationUtils. Most drawing methods
 * either wait for the map through isMapReady or assume googleMap is already set. Location fixes
 * flow through onLocationChanged into setMyLocation, which feeds the map's location layer and
 * moves the ring. Map clicks are stored in googleClickLat and googleClickLng, which addMarker and
 * beginFlying later read, and the host must forward onResume, onPause, onDestroy and
 * onSaveInstanceState, with onResume and onPause also starting and stopping compass-driven camera
 * rotation.
 */
package com.ws.maplibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ws.maplibrary.location.LocationUtils;
import com.ws.maplibrary.model.LngLat;
import com.ws.maplibrary.utils.CompassUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomMapView extends RelativeLayout implements LocationListener {
    private static String TAG = CustomMapView.class.getSimpleName();

    /**
     * Static, so one radius is shared by every instance; it sets the ring size in setMyLocation
     * and is the distance limit addMarker compares against, and a change reaches the ring only on
     * the next fix.
     */
    public static int CIRCLE_RADIUS = 100;
    /**
     * Also static; when false, setMyLocation still forwards the fix to the map but never creates
     * or moves the ring.
     */
    public static boolean showCircle = true;

    private MapView googleMv;
    private GoogleMap googleMap;
    /**
     * Handed over by the map through LocationSource.activate; until then setMyLocation only stores
     * the fix, so no ring is drawn before the map is ready.
     */
    private LocationSource.OnLocationChangedListener gLocationChangedListener;
    private Marker googleTargetMarker;
    private Polyline googlePolyline;
    /**
     * Kept parallel with lngLatList: addMarker, cleanLastMarker and cleanAllMarker change both
     * together, so index i of one matches index i of the other.
     */
    private List<Marker> googleMarkerList = new ArrayList<>();
    private Circle googleCircle;
    private Marker googlePlaneMarker;
    private Polyline googlePlaneToFlyLine;
    private Marker googlePlaneToFlyMarker;
    private boolean checkLocationChange = true;
    private boolean locationChange = true;
    private Location myLocation;
    private List<LngLat> lngLatList = new ArrayList<>();
    private OnMapClickListener onMapClickListener;
    private OnMapReadyListener onMapReadyListener;
    private boolean init = false;
    /**
     * Set last in onmapready, after the ready listener has run, so a call made from inside
     * OnMapReadyListener.onMapReady still sees false: movePlane returns early there and
     * showPlaneToFlyMarker reschedules itself.
     */
    private boolean isMapReady;
    private Location lastLocation;

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before any drawing method, because it creates the MapView whose getMapAsync later
     * fills googleMap; isInit reports whether it has run.
     */
    public void init(Context context) {
        locationUtils = new LocationUtils(context);
        // lastLocation is read once here and never updated. It only seeds myLocation, which each
        // new fix replaces; addPlaneMarker and the marker titles measure from myLocation.
        lastLocation = locationUtils.getLastKnownLocation();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        googleMv = new MapView(context);
        addView(googleMv, 0, lp);
        // MapView needs its lifecycle driven by hand; onCreate with a null Bundle starts it
        // without restoring any saved state.
        googleMv.onCreate(null);
        googleMv.getMapAsync(onMapReadyCallback);

        // Seeding myLocation here lets addMarker and addPlaneMarker measure distances before the
        // first live fix; the ring cannot appear yet because the location source has not been
        // activated.
        if (lastLocation != null) {
            setMyLocation(lastLocation);
        }
        // From here each fix from LocationUtils arrives in onLocationChanged below.
        locationUtils.setLocationListener(this);
        init = true;
    }

    private OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            onmapready(googleMap);
        }
    };


    /**
     * Runs when getMapAsync delivers the map: it stores googleMap, enables all gestures and the
     * on-map controls except the toolbar, installs this view as the map's location source, and
     * then notifies the caller.
     */
    private void onmapready(GoogleMap googleMap) {
        Log.i(TAG, "-onMapReady-");
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        // Replaces the map's own location provider, so the own-location dot only moves when
        // setMyLocation pushes a fix into the listener received in activate.
        googleMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                Log.i(TAG, "-LocationSource.activate-");
                gLocationChangedListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                Log.i(TAG, "-LocationSource.deactivate-");
            }
        });
        // Only the own-location layer needs a location permission. The click listener, the
        // stored-location replay, the ready callback and isMapReady are set up without it.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (onMapClickListener != null) {
                    // The clicked point is stored only while a click listener is set, so without
                    // one addMarker and beginFlying keep using the previous click, or 0,0 if no
                    // click was ever recorded.
                    googleClickLng = latLng.longitude;
                    googleClickLat = latLng.latitude;
                    onMapClickListener.onMapClick(new LngLat(latLng.longitude, latLng.latitude));
                }
            }
        });
        // Replays the startup fix now that the location source may be active, which is what first
        // draws the ring when a last known location existed.
        if (lastLocation != null) {
            setMyLocation(lastLocation);
        }
        if (onMapReadyListener != null) {
            onMapReadyListener.onMapReady();
        }
        isMapReady = true;
    }


    /**
     * Rotates only the bearing, keeping target, zoom and tilt from the current camera; the compass
     * heading gets 90 degrees added, so a heading of 10 gives bearing 100. Requires the map to be
     * ready, which the compass listener checks.
     */
    public void moveCamera(float orientation) {
        CameraPosition oldCam = googleMap.getCameraPosition();
        CameraPosition.Builder builder = new CameraPosition.Builder(oldCam);
        builder.bearing(orientation + 90);
        CameraUpdate updatePosition = CameraUpdateFactory.newCameraPosition(builder.build());
        googleMap.moveCamera(updatePosition);
    }

    /**
     * Always stores the fix, even before the map is ready, so distance checks use the newest
     * position; the map layer and ring update only once the location source is active.
     */
    public void setMyLocation(Location location) {
        myLocation = location;
        if (gLocationChangedListener != null) {
            gLocationChangedListener.onLocationChanged(location);
            if (showCircle) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // The ring is created on the first fix and then only moved, so a single Circle
                // follows the user; the radius is reapplied each time to pick up changes to
                // CIRCLE_RADIUS.
                if (googleCircle == null) {
                    CircleOptions circleOptions = new CircleOptions()
                            .center(latLng)
                            .radius(CIRCLE_RADIUS)
                            .fillColor(Color.TRANSPARENT)
                            .strokeColor(Color.parseColor("#ceff0000"))
                            .strokeWidth(6);
                    googleCircle = googleMap.addCircle(circleOptions);
                } else {
                    googleCircle.setCenter(latLng);
                    googleCircle.setRadius(CIRCLE_RADIUS);
                }
            }
        }

    }

    /**
     * Places or moves the plane icon and sets its heading; calls made before the map is ready are
     * dropped rather than queued.
     */
    public void movePlane(double lng, double lat, float angle, int mode) {
        if (!isMapReady) {
            return;
        }
        LatLng latLng = new LatLng(lat, lng);
        if (googlePlaneMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_plane_location));
            googlePlaneMarker = googleMap.addMarker(markerOptions);
        } else {
            googlePlaneMarker.setPosition(latLng);
        }
        googlePlaneMarker.setAnchor(0.5f, 0.5f);
        // The rotation combines camera bearing and angle so the icon keeps its direction while the
        // map turns. For example, with bearing 30 and angle 90, mode 2 gives 300 and other modes
        // give 240.
        if (mode == 2) {
            googlePlaneMarker.setRotation(googleMap.getCameraPosition().bearing + (360 - angle));
        } else {
            googlePlaneMarker.setRotation(360 - (googleMap.getCameraPosition().bearing + angle));
        }

        //线
        if (googlePlaneToFlyMarker != null) {
            // When a home marker exists, the line from home to plane is redrawn on each move,
            // created on first use and then updated in place; without a home marker no line is
            // drawn.
            List<LatLng> Latlngs = new ArrayList<>();
            Latlngs.add(googlePlaneToFlyMarker.getPosition());
            Latlngs.add(latLng);
            if (googlePlaneToFlyLine == null) {
                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(Latlngs)
                        .width(10f)
                        .color(Color.parseColor("#ceff0000"));
                googlePlaneToFlyLine = googleMap.addPolyline(polylineOptions);
            } else {
                googlePlaneToFlyLine.setPoints(Latlngs);
            }
        }

    }

    /**
     * Unlike movePlane, this always replaces the marker and gives it a distance title measured
     * from myLocation; with no known location the title stays empty.
     */
    public void addPlaneMarker(double lng, double lat, float orientation) {
        LatLng latLng = new LatLng(lat, lng);
        String tip = "";
        if (getMyLocation() != null) {
            double distance = LocationUtils.getDistance(getMyLocation().getLongitude(),
                    getMyLocation().getLatitude(),
                    latLng.longitude,
                    latLng.latitude);
            tip = "Distance:" + (int) distance + "/m";
        }
        // A plane marker added earlier, here or by movePlane, is removed before the new one.
        if (googlePlaneMarker != null) {
            googlePlaneMarker.remove();
        }
        googlePlaneMarker = googleMap.addMarker(new MarkerOptions().position(latLng).title(tip).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_plane_location)));
    }

    /**
     * Called for each fix so the plane marker's title tracks the distance, cut to whole units by
     * the int cast; for example, 152.9 becomes "Distance:152/m".
     */
    private void updatePlaneMarkerTitle(Location location) {
        if (googlePlaneMarker != null) {
            LatLng dest = googlePlaneMarker.getPosition();
            double distance = LocationUtils.getDistance(location.getLongitude(),
                    location.getLatitude(),
                    dest.longitude,
                    dest.latitude);
            String tip = "Distance:" + (int) distance + "/m";
            googlePlaneMarker.setTitle(tip);
        }
    }

    /**
     * 开始飞行
     */
    private double googleClickLat, googleClickLng;

    /**
     * Draws a target marker at the last clicked map point and a blue line from the given start to
     * it, removing any earlier target and line first so only one flight path shows.
     */
    public void beginFlying(double lng, double lat) {
        LatLng latLng = new LatLng(googleClickLat, googleClickLng);
        if (googleTargetMarker != null) {
            googleTargetMarker.remove();
        }
        googleTargetMarker = googleMap.addMarker(new MarkerOptions().position(latLng));
        List<LatLng> Latlngs = new ArrayList<>();
        Latlngs.add(new LatLng(lat, lng));
        Latlngs.add(latLng);
        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        PolylineOptions polylineOptions = new PolylineOptions().addAll(Latlngs).width(10).color(Color.BLUE);
        googlePolyline = googleMap.addPolyline(polylineOptions);
    }

    /**
     * Clears the flight path and target, then the whole route through cleanAllMarker.
     */
    public void finishFlying() {
        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        if (googleTargetMarker != null) {
            googleTargetMarker.remove();
        }
        cleanAllMarker();

    }

    /**
     * Sixteen icons: index 0 marks the first route point, the last index marks the final point,
     * and indices 1 to 14 mark the points in between; the array length is also the route's maximum
     * size.
     */
    private int[] markerIcons = new int[]{
            R.drawable.icon_gcoding_start,
            R.drawable.icon_gcoding2,
            R.drawable.icon_gcoding3,
            R.drawable.icon_gcoding4,
            R.drawable.icon_gcoding5,
            R.drawable.icon_gcoding6,
            R.drawable.icon_gcoding7,
            R.drawable.icon_gcoding8,
            R.drawable.icon_gcoding9,
            R.drawable.icon_gcoding10,
            R.drawable.icon_gcoding11,
            R.drawable.icon_gcoding12,
            R.drawable.icon_gcoding13,
            R.drawable.icon_gcoding14,
            R.drawable.icon_gcoding15,
            R.drawable.icon_gcoding_end,
    };

    /**
     * Adds a route point only if all of these hold: fewer than 16 points so far, own location
     * known, distance from it below CIRCLE_RADIUS, and no stored point with the same toString.
     * Failing any of them leaves the route unchanged; only the size limit shows a toast.
     */
    public void addMarker(LngLat lngLat) {
        boolean is_same = false;
        for (LngLat lngLat_t : lngLatList) {
            // Duplicates are found by string form, so two points count as equal exactly when
            // LngLat.toString renders them the same.
            if (lngLat_t.toString().equals(lngLat.toString())) {
                is_same = true;
                break;
            }
        }

        if (lngLatList.size() >= markerIcons.length) {
            Toast.makeText(getContext(), R.string.marker_mix_alert, Toast.LENGTH_SHORT).show();
        }

        if (lngLatList.size() < markerIcons.length && getMyLocation() != null && LocationUtils.getDistance(getMyLocation()
                .getLongitude(), getMyLocation().getLatitude(), lngLat.getLongitude(), lngLat.getLatitude()) < CIRCLE_RADIUS && !is_same) {
            LatLng latLng = new LatLng(googleClickLat, googleClickLng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcons[lngLatList.size()]));
            Marker marker = googleMap.addMarker(markerOptions);
            googleMarkerList.add(marker);
            lngLatList.add(lngLat);
            PolylineOptions polylineOptions = new PolylineOptions().color(Color.BLUE).width(10);
            // Rebuilds the whole blue line and re-picks every icon on each add. With three points,
            // index 0 gets the start icon, index 1 gets icon_gcoding2 and index 2 gets the end
            // icon; a lone point takes the end icon because the first branch needs more than one
            // marker.
            for (int i = 0; i < googleMarkerList.size(); i++) {
                Marker marker_t = googleMarkerList.get(i);
                polylineOptions.add(marker_t.getPosition());
                if (googleMarkerList.size() > 1 && i == 0) {
                    marker_t.setIcon(BitmapDescriptorFactory.fromResource(markerIcons[0]));
                } else if (googleMarkerList.size() - 1 == i) {
                    marker_t.setIcon(BitmapDescriptorFactory.fromResource(markerIcons[markerIcons.length - 1]));
                } else {
                    marker_t.setIcon(BitmapDescriptorFactory.fromResource(markerIcons[i]));
                }
            }
            if (googlePolyline != null) {
                googlePolyline.remove();
            }
            googlePolyline = googleMap.addPolyline(polylineOptions);
        }
    }

    public void cleanAllMarker() {
        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        for (Marker marker : googleMarkerList) {
            marker.remove();
        }
        googleMarkerList.clear();
        lngLatList.clear();
    }


    /**
     * Removes the newest point and its marker, then redraws the line through the rest; does
     * nothing on an empty route.
     */
    public void cleanLastMarker() {
        if (googleMarkerList.isEmpty()) {
            return;
        }
        Marker marker = googleMarkerList.get(googleMarkerList.size() - 1);
        marker.remove();
        googleMarkerList.remove(marker);
        // With two or more markers left, the new last marker takes the end icon; a single
        // remaining marker keeps the icon it had.
        if (googleMarkerList.size() > 1) {
            googleMarkerList.get(googleMarkerList.size() - 1).setIcon(BitmapDescriptorFactory.fromResource(markerIcons[markerIcons.length - 1]));
        }
        lngLatList.remove(lngLatList.size() - 1);
        PolylineOptions polylineOptions = new PolylineOptions().color(Color.BLUE).width(10);
        for (Marker marker_t : googleMarkerList) {
            polylineOptions.add(marker_t.getPosition());
        }
        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        googlePolyline = googleMap.addPolyline(polylineOptions);
    }
    /**
     * 开始飞行 END
     */

    public void showPlaneToFlyMarker(final LngLat lngLat) {
        // Before the map is ready, the call retries itself every 500 ms through a Handler on the
        // calling thread until isMapReady turns true; each waiting call keeps its own lngLat.
        if (!isMapReady) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPlaneToFlyMarker(lngLat);
                }
            }, 500);
            return;
        }
        // Clearing first also drops the plane line, so movePlane draws a fresh line to the new
        // home position on its next call.
        cleanPlaneToFlyMarker();
        LatLng latLng = new LatLng(lngLat.getLatitude(), lngLat.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_home));
        googlePlaneToFlyMarker = googleMap.addMarker(markerOptions);
    }

    public void cleanPlaneToFlyMarker() {
        if (googlePlaneToFlyMarker != null) {
            googlePlaneToFlyMarker.remove();
        }
        // Both fields are nulled after removal, since movePlane and isShowPlaneToFlyMarker test
        // them for null to decide whether a home marker exists.
        googlePlaneToFlyMarker = null;
        if (googlePlaneToFlyLine != null) {
            googlePlaneToFlyLine.remove();
        }
        googlePlaneToFlyLine = null;
    }

    /**
     * 1 卫星视图
     * 其他 传统视图
     */
    public void setMapType(int type) {
        // Before the map is ready this does nothing, and the map later keeps the normal type set
        // in onmapready.
        if (type == 1) {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        } else {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Returns the live list the view mutates, not a copy, so callers see later adds and clears,
     * and their own changes affect the size limit and duplicate check.
     */
    public List<LngLat> getAllLngLat() {
        return lngLatList;
    }


    public interface OnMapClickListener {
        public void onMapClick(LngLat lngLat);
    }

    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    public interface OnMapReadyListener {
        public void onMapReady();
    }

    /**
     * Holds the last fix passed to setMyLocation, or null until init finds a last known location
     * or a live fix arrives.
     */
    public Location getMyLocation() {
        return myLocation;
    }


    /**
     * True between showPlaneToFlyMarker and cleanPlaneToFlyMarker; a call still waiting for the
     * map leaves it false until the marker is actually added.
     */
    public boolean isShowPlaneToFlyMarker() {
        return googlePlaneToFlyMarker != null;
    }

    public boolean isInit() {
        return init;
    }

    /**
     * Stops location updates so the view no longer receives fixes after the host is destroyed.
     */
    public void onDestroy() {
        if (googleMv != null)
            googleMv.onDestroy();
        
        if (locationUtils != null) {
            locationUtils.removeLocationListener(this);
        }
    }

    public void onResume() {
        if (googleMv != null) {
            googleMv.onResume();
        }

        // A new compass helper is made on each resume after onPause dropped the old one; it turns
        // the camera only when the heading moves more than 2 degrees from the last applied value
        // and the map is ready. For example, with a last value of 10, a new heading of 11.5 is
        // ignored and 13 turns the map.
        if (compassUtils == null) {
            compassUtils = new CompassUtils(getContext());
            compassUtils.setCompassLister(new CompassUtils.CompassLister() {
                @Override
                public void onOrientationChange(float degress) {
                    if (Math.abs(degress - lastOrientation) > 2 && isMapReady) {
                        moveCamera(degress);
                        lastOrientation = degress;
                    }
                }
            });
        }
    }

    private LocationUtils locationUtils;
    private float lastOrientation;
    private CompassUtils compassUtils;

    public void onPause() {
        if (googleMv != null) {
            googleMv.onPause();
        }
        if (compassUtils != null) {
            // Unbinding and nulling stops compass callbacks while paused and lets onResume create
            // a fresh helper.
            compassUtils.unbind();
            compassUtils = null;
        }
    }

    /**
     * Forwards state saving to the MapView, which is skipped when init has not run.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (googleMv != null) {
            googleMv.onSaveInstanceState(outState);
        }
    }

    public void setCheckLocationChange(boolean checkLocationChange) {
        this.checkLocationChange = checkLocationChange;
    }

    /**
     * Each fix updates the stored location, the map's dot and ring, and then the plane marker's
     * distance title.
     */
    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
        updatePlaneMarkerTitle(location);
    }

    /**
     * The remaining LocationListener callbacks are left empty, so provider changes do not alter
     * the map.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
