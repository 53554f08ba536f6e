/*
 * Robolectric tests that run ControlActivity against a drone started by Drone.start("SJ"), one
 * user job or one screen rule per test, acting only through the screen's views and the drone's
 * protocol side. Before each test, the drone starts, location permission is granted and the
 * activity is fully set up. Setup then waits until a voltage reading from the drone is on screen.
 * After each test, the activity and drone are shut down and the static DRONE_TYPE is reset.
 * Helpers read the resource ids behind view drawables, view tags, text and toasts, and scan the
 * drone's received frames by hex prefix. Tests mostly wait on conditions with Drone.waitFor rather
 * than asserting at once, since replies arrive over time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screen.confirm;
import static testsupport.Screen.count;
import static testsupport.Screen.drag;
import static testsupport.Screen.find;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.utils.LogRecordUtils;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity;
import com.valdelix.macrochip.sj.gps.pro.view.CalibrationAnimDlalog;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.view.CalibrationCompleteDialog;
import com.valdelix.macrochip.sj.gps.pro.view.CalibrationDlalog;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;
import com.valdelix.macrochip.sj.gps.pro.view.SettingPopupWindow;
import com.ws.maplibrary.CustomMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.drone.DroneStandIn;
import standin.drone.SjDrone;
import testsupport.Drone;
import testsupport.Screen;

/** The SHI_JI control screen with the drone stand-in: one test a job, through the screen's views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w800dp-h400dp-land")
public class ControlActivityTest {

    /**
     * drone is the running drone for one test; sj is its protocol side as SjDrone, which tests use
     * to set fly state, voltage, alerts, calibration and remote keys; both are made anew before
     * every test.
     */
    private DroneStandIn drone;
    private SjDrone sj;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;

    @Before
    public void start() throws Exception {
        drone = Drone.start("SJ");
        sj = (SjDrone) drone.protocol;
        // Permission is granted before the activity is built, so the phone fixes simulated later
        // by setPhoneLocation reach the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        // Every test thus starts with telemetry already arriving; the second argument is the wait
        // limit handed to Drone.waitFor.
        Drone.waitFor(() -> text(R.id.tv_voltage).startsWith("飞机电压=8.2"), 10000);
    }

    @After
    public void stop() {
        // closingTheScreenEndsASettingsRoundThatGetsNoAck destroys the activity itself, so the
        // check keeps the lifecycle from being run a second time.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        drone.stop();
        // DRONE_TYPE is static and the telemetry test sets it to 2, so it is put back here before
        // the next test in the same process.
        MyApplication.DRONE_TYPE = 0;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the R.drawable id the background was created from, so tests compare resource ids
     * rather than drawable objects.
     */
    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The control frames (5a 55 08 02) the drone got whose flag byte has the bit. */
    private boolean controlFlag(int bit) {
        // Frames are hex strings, so characters 8 and 9 are the fifth byte, the one right after
        // the four-byte prefix. For example, a frame "5a55080205…" has flag 0x05, which matches
        // bits 1 and 4 but not 2. Any matching frame in the whole record counts, including older
        // ones.
        for (String f : drone.receivedStartingWith("5a550802")) {
            if ((Integer.parseInt(f.substring(8, 10), 16) & bit) != 0) return true;
        }
        return false;
    }

    private void setPhoneLocation(float accuracy) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The third argument is the fix's accuracy in metres; the tests use 50 and 30 for poor
        // fixes and 5 for a good one.
        Location l = Screen.fix(22.5412345, 113.9412345, accuracy);
        // Updates are asked for at most once a second.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Drone.run(100) after the fix gives the screen time to handle it before the test goes on.
        shadowOf(lm).simulateLocation(l);
        Drone.run(100);
    }

    private int image(int id) {
        // Like background, but for the ImageView's foreground drawable.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Object tag(int id) {
        return activity.findViewById(id).getTag();
    }

    private boolean toasted(int resId) {
        // The text is looked up from the resource id, so the check holds in the en locale set by
        // @Config.
        return ShadowToast.showedToast(activity.getString(resId));
    }

    private void takeOff() {
        confirm(activity, R.id.to_fly_btn);
        // The button is disabled straight after the confirmation. The wait needs both the drone
        // flying and the button enabled again, then at least one control frame must carry bit 1.
        assertFalse(activity.findViewById(R.id.to_fly_btn).isEnabled());
        Drone.waitFor(() -> sj.isFlying() && activity.findViewById(R.id.to_fly_btn).isEnabled(), 10000);
        assertTrue(controlFlag(1));
    }

    @Test
    public void telemetryShowsIconsLineVoltageAndCalibration() {
        // Full signal shows level 5 on the GPS, plane and remote icons before take-off.
        Drone.waitFor(() -> background(R.id.gps_status_iv) == R.drawable.ic_gps2_5, 10000);
        assertEquals(R.drawable.ic_plane_v2_5, image(R.id.plane_v_iv));
        assertEquals(R.drawable.ic_remote_control2_5, image(R.id.remote_control_v_iv));
        // Before take-off all four values are zero, separated by single spaces; the LAN_GUANG
        // screen uses two.
        assertEquals("D:0.0 H:0.0 DS:0.0 VS:0.0", text(R.id.plane_distance_info_tv));

        // A full calibration closes the animated dialog and opens CalibrationCompleteDialog with
        // its message. Idling 2100 ms shows that the complete dialog closes on its own.
        sj.calibrate();
        Drone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CalibrationCompleteDialog, 10000);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CalibrationAnimDlalog && !d.isShowing()));
        Dialog complete = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.calibration_complete), ((TextView) complete.findViewById(R.id.tv_message)).getText().toString());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertFalse(complete.isShowing());

        // With DRONE_TYPE 2, calibrate(1, 1) makes the screen show CalibrationDlalog with the
        // second entry of R.array.prompt as its message; calibrate(-1) closes it.
        MyApplication.DRONE_TYPE = 2;
        sj.calibrate(1, 1);
        String[] prompt = activity.getResources().getStringArray(R.array.prompt);
        Drone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CalibrationDlalog
                && prompt[1].equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()), 3000);
        sj.calibrate(-1);
        Drone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    @Test
    public void takeOffLandAndGoHomeReachTheDroneAndFlightsAreListed() {
        takeOff();
        // The regex pulls the number after "H:", e.g. "D:0.0 H:2.3 DS:0.0 VS:0.0" gives 2.3;
        // landing is only asked for once the drone reports at least 2.
        Drone.waitFor(() -> Float.parseFloat(text(R.id.plane_distance_info_tv).replaceAll(".*H:([-0-9.]+).*", "$1")) >= 2, 10000);
        confirm(activity, R.id.to_land_btn);
        Drone.waitFor(() -> !sj.isFlying(), 10000);
        assertTrue(controlFlag(2));
        // Landing ends the first flight with the normal-stop toast; the second take-off then
        // starts a second flight.
        Drone.waitFor(() -> toasted(R.string.normal_stop), 10000);

        takeOff();
        confirm(activity, R.id.go_home_btn);
        // The go-home button keeps its on state in its tag, and it is still true after the drone
        // has seen bit 4.
        assertEquals(true, tag(R.id.go_home_btn));
        assertEquals(R.drawable.ic_go_home2_on, background(R.id.go_home_btn));
        Drone.waitFor(() -> controlFlag(4), 10000);
        assertEquals(true, tag(R.id.go_home_btn));
        // The drone comes home and lands (fly state 2): go home goes off, and not before.
        Drone.waitFor(() -> Boolean.FALSE.equals(tag(R.id.go_home_btn)), 10000);
        assertFalse(sj.isFlying());
        assertEquals(R.drawable.ic_go_home2_off, background(R.id.go_home_btn));

        // Each of the two landings stored one flight, so the record list opened from the button
        // has two rows. The first row's altitude reads like "2.1m" and is above zero.
        activity.findViewById(R.id.flight_record_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        MainActivity records = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = records.findViewById(R.id.content_lv);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.altitude_tv)).getText().toString().endsWith("m"));
        assertTrue(Float.parseFloat(((TextView) row.findViewById(R.id.altitude_tv)).getText().toString().replace("m", "")) > 0);
    }

    @Test
    public void gpsFollowNeedsAGoodFixAndFollowsTheDronesState() {
        // A fix with accuracy 50 is refused with the weak-signal toast and no confirmation. With
        // accuracy 5, following starts once confirmed.
        setPhoneLocation(50);
        activity.findViewById(R.id.gps_follow_btn).performClick();
        assertTrue(toasted(R.string.weak_satellite_signal));
        setPhoneLocation(5);
        confirm(activity, R.id.gps_follow_btn);
        assertEquals(R.drawable.ic_gps_follow2_on, background(R.id.gps_follow_btn));
        // Waits for a follow frame (prefix 5a550f01) whose bytes 16 and 17, hex characters 32 to
        // 35, are ffff.
        Drone.waitFor(() -> drone.receivedStartingWith("5a550f01").stream().anyMatch(f -> f.substring(32, 36).equals("ffff")), 10000);
        // The drone drops follow when the phone's fix gets poor; the button follows.
        setPhoneLocation(30);
        Drone.waitFor(() -> Boolean.FALSE.equals(tag(R.id.gps_follow_btn)), 10000);
        assertEquals(R.drawable.ic_gps_follow2_off, background(R.id.gps_follow_btn));
    }

    @Test
    public void waypointsAreSentInOneFrameAndFlownWhileMarkersAreLocked() {
        setPhoneLocation(5);
        // The map is shown and given 300 ms to lay out before taps land on it. The good fix comes
        // first and take-off comes before markers are placed.
        activity.findViewById(R.id.map_show_btn).performClick();
        Drone.run(300);
        takeOff();
        CustomMapView map = activity.findViewById(R.id.map_layout);
        View mapView = map.getChildAt(0);
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
        // A drag that starts and ends at the same point is a tap. The two taps, 15 px right of
        // centre and the second 15 px higher, add two markers.
        drag(mapView, cx + 15, cy, cx + 15, cy);
        drag(mapView, cx + 15, cy - 15, cx + 15, cy - 15);
        assertEquals(2, map.getAllLngLat().size());
        confirm(activity, R.id.marker_send_btn);
        // All markers go to the drone in a frame with prefix 5a558107.
        Drone.waitFor(() -> !drone.receivedStartingWith("5a558107").isEmpty(), 10000);
        Drone.waitFor(() -> toasted(R.string.begin_flying), 10000);
        // A tap once the route is being flown adds no marker, so the count stays 2; the last wait
        // allows 15 s for the route to end.
        drag(mapView, cx, cy, cx, cy);
        assertEquals(2, map.getAllLngLat().size());
        Drone.waitFor(() -> toasted(R.string.flight_complete), 15000);
    }

    @Test
    public void trackingSendsRotateFromTheBoxAndDropsALostTarget() {
        confirm(activity, R.id.track_btn);
        // The track button keeps its on state in its tag.
        assertEquals(true, tag(R.id.track_btn));
        FollowView follow = find(activity.getWindow().getDecorView(), FollowView.class);
        int w = follow.getWidth(), h = follow.getHeight();
        // The box is drawn around the camera's square, shown again at the left edge.
        Drone.squareOnTheLeft(drone, activity);
        // The drag from 1%,30% to 30%,70% of the view draws a box over the square at the left
        // edge.
        drag(follow, w * 0.01f, h * 0.3f, w * 0.3f, h * 0.7f);
        // The box follows the square to the right: the PID turns left while its centre is left of
        // the middle (rotate byte below 0x80), then right; at the frame's edge the target is lost.
        Drone.waitFor(() -> drone.receivedStartingWith("5a550802").stream().anyMatch(f -> Integer.parseInt(f.substring(16, 18), 16) < 0x80), 10000);
        // The second turn gets 30 s because the square must first cross the middle.
        Drone.waitFor(() -> drone.receivedStartingWith("5a550802").stream().anyMatch(f -> Integer.parseInt(f.substring(16, 18), 16) > 0x80), 30000);
        Drone.waitFor(() -> toasted(R.string.lost_please_reselect_the_target), 30000);
        // One tap, with no confirmation, turns tracking off again.
        activity.findViewById(R.id.track_btn).performClick();
        assertEquals(false, tag(R.id.track_btn));
    }

    private static long renderers() {
        // Counts live threads by the renderer's thread name, so a renderer left over from an old
        // surface would show as a second thread.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Renderer_TargetTrackView")).count();
    }

    @Test
    public void trackingBoxRendererRunsOnANewSurfaceAndStopsOnRelease() {
        FollowView follow = find(activity.getWindow().getDecorView(), FollowView.class);
        SurfaceHolder holder = follow.getHolder();
        // The screen goes to the background and comes back: its surface goes and a new one comes.
        follow.surfaceCreated(holder);
        follow.surfaceDestroyed(holder);
        follow.surfaceCreated(holder);
        Drone.run(300);
        assertEquals(1, renderers());
        follow.release();
        Drone.waitFor(() -> renderers() == 0, 5000);
    }

    @Test
    public void handGesturesTakeAPhotoAfterCountdownAndToggleRecording() {
        confirm(activity, R.id.detector_hand_btn);
        // Hand detection is on once confirmed, shown by the on background.
        assertEquals(R.drawable.ic_detector_hand_on2, background(R.id.detector_hand_btn));
        File album = new File(MyApplication.SAVE_PATH);
        // The album is counted before the gesture, so any new file after it is the photo.
        int before = count(album);
        // Gesture 1 starts the countdown, shown from "3". Setting -1 afterwards still lets the
        // countdown end in a saved photo. Gesture 0 starts recording, seen as the record button's
        // tag turning true.
        drone.camera().gesture = 1;
        Drone.waitFor(() -> text(R.id.hand_count_down_tv).equals("3"), 10000);
        drone.camera().gesture = -1;
        Drone.waitFor(() -> count(album) > before, 15000);
        drone.camera().gesture = 0;
        Drone.waitFor(() -> Boolean.TRUE.equals(tag(R.id.rec_video_btn)), 15000);
        drone.camera().gesture = -1;
        activity.findViewById(R.id.detector_hand_btn).performClick();
        // A plain tap turns detection off without a confirmation.
        assertEquals(R.drawable.ic_detector_hand_off2, background(R.id.detector_hand_btn));
    }

    /** How many lines of the app's log record hold the text. */
    private static long logLines(String text) {
        // Counts across every file in the log directory. The IOException is wrapped as unchecked
        // because the method is called inside a Drone.waitFor lambda, which cannot throw checked
        // exceptions.
        long n = 0;
        try {
            for (File f : LogRecordUtils.getLogDir().listFiles()) {
                n += Files.readAllLines(f.toPath()).stream().filter(l -> l.contains(text)).count();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return n;
    }

    @Test
    public void settingsAreSentUntilTheDroneAcknowledgesAndStored() {
        // Every settings round has ended (the start's, and one an earlier screen left running) and
        // the drone's ack to each frame is handled; a late ack would store the shown values and
        // close the popup.
        Drone.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$SendSetThread"))
                && logLines("飞机收到设置数据") >= drone.receivedStartingWith("5a550806").size(), 15000);
        // The settings button opens a PopupWindow, found as the application's latest popup.
        activity.findViewById(R.id.setting_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ((Switch) content.findViewById(R.id.novice_switch)).performClick();
        // Turning novice mode off asks for confirmation. The positive button accepts it, and
        // idling the looper lets the popup enable the altitude bar.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SeekBar altitude = content.findViewById(R.id.altitude_sb);
        assertTrue(altitude.isEnabled());
        // Progress 40 is stored as a fly altitude of 50, as the asserts below check.
        altitude.setProgress(40);
        content.findViewById(R.id.save_btn).performClick();
        Drone.waitFor(() -> !popup.isShowing(), 10000);
        List<String> frames = drone.receivedStartingWith("5a550806");
        // Joins the fifth byte (hex 8 to 9) and the eighth byte (hex 14 to 15) of the last
        // settings frame; hex 32 is 50, the altitude stored.
        assertEquals("3220", frames.get(frames.size() - 1).substring(8, 10) + frames.get(frames.size() - 1).substring(14, 16));
        assertEquals(50, new SettingSPUtils(activity).getFlyAltitude());
        assertFalse(new SettingSPUtils(activity).isNovice());
        // Fly state 1: the drone asks for the settings again.
        Drone.run(2500);
        // The count is taken after a 2.5 s quiet run, so new frames after fly state 1 come from
        // the drone's request.
        int sent = drone.receivedStartingWith("5a550806").size();
        sj.setFlyState(1);
        Drone.waitFor(() -> drone.receivedStartingWith("5a550806").size() > sent, 10000);
    }

    @Test
    public void closingTheScreenEndsASettingsRoundThatGetsNoAck() throws Exception {
        // Private fields are read by reflection. The first wait makes sure no round is running, so
        // the thread found later is the new, unacknowledged one.
        SettingPopupWindow settings = ReflectionHelpers.getField(activity, "settingPopupWindow");
        Drone.waitFor(() -> ReflectionHelpers.getField(settings, "sendSetThread") == null, 10000);
        // The drone asks for the settings and is gone before it can ack them.
        sj.setFlyState(1);
        // Stopping the drone right after fly state 1 means the round that starts gets no ack.
        drone.stop();
        Drone.waitFor(() -> ReflectionHelpers.getField(settings, "sendSetThread") != null, 10000);
        Thread round = ReflectionHelpers.getField(settings, "sendSetThread");
        // Destroying the screen must end that round; join waits up to 3 s before checking it.
        controller.pause().stop().destroy();
        round.join(3000);
        assertFalse(round.isAlive());
    }

    @Test
    public void logShowsAfterSevenTapsAndItsButtonsWork() {
        View remote = activity.findViewById(R.id.remote_control_v_iv);
        // Six taps on the remote icon leave the log hidden; the seventh shows it.
        for (int i = 0; i < 6; i++) remote.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.log_sv).getVisibility());
        remote.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.log_sv).getVisibility());
        sj.alert("Motor protection");
        Drone.waitFor(() -> text(R.id.log_tv).contains("Motor protection"), 10000);
        // The scroll button's text changes on a tap; clean empties the log text and close hides
        // the log again.
        activity.findViewById(R.id.log_scroll_btn).performClick();
        assertEquals("开启滚动", text(R.id.log_scroll_btn));
        activity.findViewById(R.id.clean_log_btn).performClick();
        assertEquals("", text(R.id.log_tv));
        activity.findViewById(R.id.close_log_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.log_sv).getVisibility());
        activity.findViewById(R.id.show_log_btn).performClick();
        // Show log starts LogListActivity, checked through the next started intent.
        assertEquals(LogListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first back press leaves the activity running; only the second finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void alertTextsColourTheBarByGroup() {
        // Waits for full GPS first so telemetry is flowing before any alert is sent.
        Drone.waitFor(() -> background(R.id.gps_status_iv) == R.drawable.ic_gps2_5, 10000);
        Object[][] groups = {{"Keep the drone level", R.drawable.hint_bg_yellow}, {"Stop return home", R.drawable.hint_bg_yellow},
                {"Drone low battery", R.drawable.hint_bg_red}, {"Return home", R.drawable.hint_bg_green}};
        // Each group's text is shown as sent and colours the bottom bar yellow, red or green.
        for (Object[] g : groups) {
            sj.alert((String) g[0]);
            Drone.waitFor(() -> text(R.id.plane_alert_tv).equals(g[0]), 10000);
            assertEquals(g[1], background(R.id.bottom_layout));
        }
        // IMU texts colour the bar but keep the shown text.
        sj.alert("Drone IMU error");
        Drone.waitFor(() -> background(R.id.bottom_layout) == R.drawable.hint_bg_red, 10000);
        assertEquals("Return home", text(R.id.plane_alert_tv));
        // A compass failure on the ground is not shown; in flight it is, in red.
        sj.alert("Prompt Compass failure,manual return and landing");
        Drone.waitFor(() -> text(R.id.plane_alert_tv).isEmpty(), 10000);
        // Fly state 3 sets the private isFly field; the compass alert is repeated only after that,
        // so it counts as in flight.
        sj.setFlyState(3);
        Drone.waitFor(() -> ReflectionHelpers.getField(activity, "isFly"), 10000);
        sj.alert("Prompt Compass failure,manual return and landing");
        Drone.waitFor(() -> text(R.id.plane_alert_tv).startsWith("Prompt Compass"), 10000);
        assertEquals(R.drawable.hint_bg_red, background(R.id.bottom_layout));
    }

    @Test
    public void batteryLevelOnlyStepsDown() {
        // 7.5 V shows level 3. A rise to 8.2 for 1.5 s leaves it at 3, and 7.0 V then shows level
        // 0.
        sj.setPlaneVoltage(7.5);
        Drone.waitFor(() -> image(R.id.plane_v_iv) == R.drawable.ic_plane_v2_3, 10000);
        sj.setPlaneVoltage(8.2);
        Drone.run(1500);
        assertEquals(R.drawable.ic_plane_v2_3, image(R.id.plane_v_iv));
        sj.setPlaneVoltage(7.0);
        Drone.waitFor(() -> image(R.id.plane_v_iv) == R.drawable.ic_plane_v2_0, 10000);
    }

    @Test
    public void flyStatesSaveTheFlightAndCapTheBattery() {
        // Fly state 3 for 500 ms, then 2, ends a flight with the normal-stop toast and stores one
        // flight.
        sj.setFlyState(3);
        Drone.run(500);
        sj.setFlyState(2);
        Drone.waitFor(() -> toasted(R.string.normal_stop), 10000);
        assertEquals(1, new FlightDao(activity).getAll().size());
        // An emergency stop with no flight started saves nothing.
        sj.setFlyState(8);
        Drone.waitFor(() -> toasted(R.string.emergency_stop), 10000);
        assertEquals(1, new FlightDao(activity).getAll().size());
        // Fly state 15 sets the plane icon to level 1 and its tag to 2.
        sj.setFlyState(15);
        Drone.waitFor(() -> image(R.id.plane_v_iv) == R.drawable.ic_plane_v2_1, 10000);
        assertEquals(2, tag(R.id.plane_v_iv));
    }

    @Test
    public void remoteRecordKeyIsDebouncedAndOnlyStartsOrStops() {
        // A press and release turns recording on, and it stays on through the next second. A
        // second press alone leaves it on; only its release turns recording off.
        sj.remoteRecord(true);
        sj.remoteRecord(false);
        Drone.waitFor(() -> Boolean.TRUE.equals(tag(R.id.rec_video_btn)), 10000);
        Drone.run(1000);
        assertEquals(true, tag(R.id.rec_video_btn));
        sj.remoteRecord(true);
        Drone.run(1000);
        assertEquals(true, tag(R.id.rec_video_btn));
        sj.remoteRecord(false);
        Drone.waitFor(() -> Boolean.FALSE.equals(tag(R.id.rec_video_btn)), 10000);
    }
}
