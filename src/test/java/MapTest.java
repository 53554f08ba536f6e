/*
 * Robolectric tests of the map on the control screens, driven by touch events, button clicks and
 * simulated location fixes; the GoogleMap is taken from the MapView inside CustomMapView through
 * getMapAsync. Waypoints are read both from CustomMapView.getAllLngLat and from the map's markers
 * minus the plane marker, which is told apart by its icon. Location permission is granted before
 * each test. tearDown stops any drone and resets the static protocol and PlayInfo.band. Plane
 * tests start a drone, wait for its telemetry to place the plane marker at the drone's position,
 * and check that position is stored in SharedPreferencesUtils, which SeekPlaneActivity then shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.LgControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.SeekPlaneActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.ProtocolEnum;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.location.LocationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.drone.DroneStandIn;
import testsupport.Drone;
import testsupport.Screen;

/** The map: waypoints by taps, their rules, the plane marker, the limit circle, seek plane. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w800dp-h400dp-land")
public class MapTest {

    /** The phone stands about 40 m from where the drone stand-in powers on. */
    private static final double PHONE_LAT = 22.5410, PHONE_LON = 113.9410;

    /**
     * Set by tests that start a drone; stopped in tearDown.
     */
    private DroneStandIn drone;

    @Before
    public void grantLocation() {
        // Granted before every test; the permission-denied test revokes it inside the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        if (drone != null) drone.stop();
        MyApplication.protocol = ProtocolEnum.NONE;
        // The circle test sets band through PlayInfo.parse; resetting it keeps 5G from carrying
        // over.
        PlayInfo.band = "";
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A new fix, a little later than the last one (the app asks for one a second at most). */
    private static void phoneAt(double lat, double lon) {
        // Advancing the clock by 2 s first keeps the new fix more than a second after the previous
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(locationManager()).simulateLocation(Screen.fix(lat, lon, 5));
        // Idling runs the location callback before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MapView mapView(CustomMapView view) {
        // The Google MapView is CustomMapView's first child.
        return (MapView) view.getChildAt(0);
    }

    private static GoogleMap map(CustomMapView view) {
        // getMapAsync answers through a callback; idling the main looper runs it, so the array
        // holds the map on return, or null if no callback came.
        GoogleMap[] map = new GoogleMap[1];
        mapView(view).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** A finger down and up at (x, y) of the map. */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, not a drag; both events carry the
        // down time t.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double metres(Marker m, double lat, double lon) {
        // getDistance takes longitude before latitude, the reverse of this helper's argument
        // order.
        return LocationUtils.getDistance(m.getPosition().longitude, m.getPosition().latitude, lon, lat);
    }

    private static Marker plane(GoogleMap map) {
        // Null until telemetry has placed the plane.
        for (Marker m : map.markers) if (m.icon.resId == R.drawable.img_plane_location) return m;
        return null;
    }

    private static List<Marker> waypoints(GoogleMap map) {
        // Copying leaves the map's own list untouched; with no plane, removing null changes
        // nothing.
        List<Marker> list = new ArrayList<>(map.markers);
        list.remove(plane(map));
        return list;
    }

    private ControlActivity controlScreenWithMapShown() {
        // The last known fix must be set before the screen is built, so the map and the limit
        // circle center on the phone.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, Screen.fix(PHONE_LAT, PHONE_LON, 5));
        ControlActivity a = Robolectric.buildActivity(ControlActivity.class).setup().get();
        // The map appears only after map_show_btn is clicked.
        click(a, R.id.map_show_btn);
        return a;
    }

    @Test
    public void tapsAddWaypointsInsideTheCircleAndDeleteButtonsRemoveThem() {
        ControlActivity a = controlScreenWithMapShown();
        CustomMapView mapLayout = a.findViewById(R.id.map_layout);
        MapView mv = mapView(mapLayout);
        GoogleMap map = map(mapLayout);
        float cx = mv.getWidth() / 2f, cy = mv.getHeight() / 2f;

        // The center tap and the taps 15 px off land inside the limit circle. The repeated center
        // tap and the corner tap are rejected, which leaves 3.
        tap(mv, cx, cy);
        tap(mv, cx + 15, cy);
        tap(mv, cx, cy + 15);
        tap(mv, cx, cy);     // the same point again
        tap(mv, 2, 2);       // far outside the limit circle
        assertEquals(3, mapLayout.getAllLngLat().size());
        assertEquals(3, waypoints(map).size());
        // The first waypoint sits under the phone because the map is centered on its last fix.
        assertTrue(metres(waypoints(map).get(0), PHONE_LAT, PHONE_LON) < 1);
        // The waypoints are joined by one polyline with a point for each.
        assertEquals(3, map.polylines.get(0).points.size());

        // Delete single removes one waypoint; delete all then removes the rest and the polyline.
        click(a, R.id.delete_single_marker_btn);
        assertEquals(2, mapLayout.getAllLngLat().size());
        assertEquals(2, waypoints(map).size());
        click(a, R.id.delete_marker_btn);
        assertEquals(0, mapLayout.getAllLngLat().size());
        assertEquals(0, waypoints(map).size());
        assertEquals(0, map.polylines.size());
    }

    @Test
    public void circleRadiusIsTwiceTheDistanceSettingCappedBy5G() {
        // Stored distance 80. The radius is twice the distance, capped at 100 off 5G and 300 on
        // 5G, so 80 gives min(160, 100) = 100.
        new SettingSPUtils(RuntimeEnvironment.getApplication()).setDistance(80);
        ControlActivity a = controlScreenWithMapShown();
        assertEquals(100, CustomMapView.CIRCLE_RADIUS);
        // A new fix moves the circle's center with the phone.
        phoneAt(PHONE_LAT + 0.0001, PHONE_LON);
        Circle circle = map(a.findViewById(R.id.map_layout)).circles.get(0);
        assertEquals(100, circle.radius, 0);
        assertEquals(PHONE_LAT + 0.0001, circle.center.latitude, 1e-9);

        // With band 5G, hiding and showing the map recomputes the static radius: min(160, 300) =
        // 160.
        PlayInfo.parse("band=5G");
        click(a, R.id.map_show_btn);  // hide
        click(a, R.id.map_show_btn);  // show again
        assertEquals(160, CustomMapView.CIRCLE_RADIUS);
        phoneAt(PHONE_LAT, PHONE_LON);
        // The circle fetched earlier is updated in place by the next fix.
        assertEquals(160, circle.radius, 0);
        // A distance of 200 gives min(400, 300) = 300 after the next show.
        new SettingSPUtils(RuntimeEnvironment.getApplication()).setDistance(200);
        click(a, R.id.map_show_btn);
        click(a, R.id.map_show_btn);
        assertEquals(300, CustomMapView.CIRCLE_RADIUS);
    }

    @Test
    public void mapTypeButtonFlipsBetweenNormalAndSatellite() {
        ControlActivity a = controlScreenWithMapShown();
        GoogleMap map = map(a.findViewById(R.id.map_layout));
        // Starts as NORMAL; each map_type_btn click flips the type.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        click(a, R.id.map_type_btn);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(a, R.id.map_type_btn);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    /** SHI_JI frame 5a 5f LEN ID payload XOR (XOR from LEN on), as the drone sends it. */
    private static byte[] sjFrame(int id, int state) {
        // LEN 2 counts the ID and one state byte, and the check is 2 ^ id ^ state; for example
        // sjFrame(0x08, 2) ends with 2 ^ 8 ^ 2 = 8.
        return new byte[]{0x5a, 0x5f, 2, (byte) id, (byte) state, (byte) (2 ^ id ^ state)};
    }

    /** The SJ control screen once telemetry has put the plane on its map, at the drone's place. */
    private ControlActivity planeOnTheControlMap() throws Exception {
        // The drone starts before the screen is built, so telemetry can reach the map once it
        // shows.
        drone = Drone.start("SJ");
        ControlActivity a = controlScreenWithMapShown();
        GoogleMap map = map(a.findViewById(R.id.map_layout));
        // Waits up to 15 s for telemetry to add the plane marker.
        Drone.waitFor(() -> plane(map) != null, 15000);
        // The plane must be within a metre of the position the drone reports.
        assertTrue(metres(plane(map), 22.5412345, 113.9412345) < 1);
        return a;
    }

    @Test
    public void telemetryMovesAndStoresThePlaneAndThreeQuickGpsTapsShowItInSeekPlane() throws Exception {
        ControlActivity a = planeOnTheControlMap();
        // Stored as {longitude, latitude}.
        double[] stored = new SharedPreferencesUtils(a).getPlaneLastLocation();
        assertEquals(113.9412345, stored[0], 1e-5);
        assertEquals(22.5412345, stored[1], 1e-5);

        // Three clicks in a row open SeekPlaneActivity; the intent it started is used to build
        // that screen.
        for (int i = 0; i < 3; i++) a.findViewById(R.id.gps_status_iv).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SeekPlaneActivity.class.getName(), next.getComponent().getClassName());
        SeekPlaneActivity seek = Robolectric.buildActivity(SeekPlaneActivity.class, next).setup().get();
        GoogleMap seekMap = map(seek.findViewById(R.id.custom_mv));
        // SeekPlane shows a single marker at the stored position, titled with its distance.
        assertEquals(1, seekMap.markers.size());
        assertTrue(metres(seekMap.markers.get(0), 22.5412345, 113.9412345) < 1);
        assertTrue(seekMap.markers.get(0).title.startsWith("Distance:"));
    }

    @Test
    public void withoutLocationPermissionTelemetryStillMovesThePlane() throws Exception {
        // Denied before the screen is built; the plane must still appear from telemetry alone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        planeOnTheControlMap();
    }

    @Test
    public void lanGuangTelemetryMovesAndStoresThePlaneToo() throws Exception {
        drone = Drone.start("LG");
        // The LanGuang drone pairs with its own control screen; the plane comes from LG telemetry,
        // not SHI_JI frames.
        LgControlActivity a = Robolectric.buildActivity(LgControlActivity.class).setup().get();
        click(a, R.id.map_show_btn);
        GoogleMap map = map(a.findViewById(R.id.map_layout));
        Drone.waitFor(() -> plane(map) != null, 15000);
        assertTrue(metres(plane(map), 22.560704, 113.890062) < 1);
        double[] stored = new SharedPreferencesUtils(a).getPlaneLastLocation();
        assertEquals(113.890062, stored[0], 1e-5);
        assertEquals(22.560704, stored[1], 1e-5);
    }

    @Test
    public void waypointsWaitWhileAPointFlightRuns() throws Exception {
        drone = Drone.start("SJ");
        ControlActivity a = controlScreenWithMapShown();
        // Waits for SHI_JI detection, so the frames sent below are parsed under that protocol.
        Drone.waitFor(() -> MyApplication.protocol == ProtocolEnum.SHI_JI, 15000);
        CustomMapView mapLayout = a.findViewById(R.id.map_layout);
        MapView mv = mapView(mapLayout);
        tap(mv, mv.getWidth() / 2f, mv.getHeight() / 2f);
        assertEquals(1, mapLayout.getAllLngLat().size());
        // State 2 of id 08 starts a waypoint flight; the begin_flying toast shows the frame was
        // handled.
        drone.sendTcp(sjFrame(0x08, 2));  // waypoint flight started
        Drone.waitFor(() -> a.getString(R.string.begin_flying).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // While the flight runs, a new tap and both delete buttons leave the single waypoint in
        // place.
        tap(mv, mv.getWidth() / 2f + 15, mv.getHeight() / 2f);
        click(a, R.id.delete_marker_btn);
        click(a, R.id.delete_single_marker_btn);
        assertEquals(1, mapLayout.getAllLngLat().size());
        drone.sendTcp(sjFrame(0x08, 4));  // waypoint flight done: the route is cleared
        Drone.waitFor(() -> mapLayout.getAllLngLat().isEmpty(), 5000);
        // Once the route is cleared, taps add waypoints again.
        tap(mv, mv.getWidth() / 2f + 15, mv.getHeight() / 2f);
        assertEquals(1, mapLayout.getAllLngLat().size());
    }

    @Test
    public void seekPlaneWithoutAStoredPositionSaysSo() {
        // Built with no stored plane position: no marker is shown, and the no_plane_position toast
        // appears.
        SeekPlaneActivity seek = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        assertEquals(0, map(seek.findViewById(R.id.custom_mv)).markers.size());
        assertEquals(seek.getString(R.string.no_plane_position), ShadowToast.getTextOfLatestToast());
    }
}
