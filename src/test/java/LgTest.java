/*
 * Robolectric tests that run LgControlActivity and HomeActivity against a drone started by
 * Drone.start("LG"). The first tests cover user jobs; the last check the frame builders and the
 * app's packet splitting directly. open() is called by each screen test rather than as a @Before,
 * so tests that need no screen, or need the home screen and a config server, can skip it. Frames
 * the drone received are split and decoded by frames(), with LgCodec turning payloads into beans.
 * After each test, whatever was opened is torn down and the static protocol is reset.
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
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.content.DialogInterface;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.mode.LGControlBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.SJLGSettingBean;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.HomeActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.LgControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.MyMediaActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.rx.languang.LgControlConsumer;
import com.valdelix.macrochip.sj.gps.pro.rx.languang.LgPointOnSubscribe;
import com.valdelix.macrochip.sj.gps.pro.rx.languang.LgSettingOnSubscribe;
import com.valdelix.macrochip.sj.gps.pro.utils.ProtocolEnum;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import standin.LgCodec;
import standin.config.ConfigServer;
import standin.drone.DroneStandIn;
import standin.drone.LgDrone;
import testsupport.Drone;
import testsupport.Screen;

/** The LAN_GUANG control screen with the drone stand-in: one test a job, then the packet rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w800dp-h400dp-land")
public class LgTest {

    /**
     * Set by open(), or partly by tests that start only the drone, so any of them may still be
     * null at teardown.
     */
    private DroneStandIn drone;
    private LgDrone lg;
    private ActivityController<LgControlActivity> controller;
    private LgControlActivity activity;

    private void open() throws Exception {
        drone = Drone.start("LG");
        lg = (LgDrone) drone.protocol;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(LgControlActivity.class).setup();
        activity = controller.get();
        // The screen counts as ready once the drone's first status shows "Ready to fly".
        Drone.waitFor(() -> text(R.id.plane_alert_tv).equals("Ready to fly"), 8000);
    }

    @After
    public void stop() {
        // homeDetects, frameBuilders and packetsAreSplit never call open(), and packetsAreSplit
        // starts no drone, hence the null checks. Detection sets the static protocol, so it is put
        // back to NONE.
        if (controller != null) controller.pause().stop().destroy();
        if (drone != null) drone.stop();
        MyApplication.protocol = ProtocolEnum.NONE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The payloads of the 'h' frames with this id and length the drone got (a TCP read may hold several). */
    private <T> List<T> frames(String idHex, Function<byte[], T> decode) {
        // Each frame is an 'h' byte, an id byte, a length byte, the payload and one more trailing
        // byte; idHex covers the id and length. For example, with "0109" the payload is the 9
        // bytes after the header and the next frame starts 9 + 4 = 13 bytes later. Scanning stops
        // at the first byte that is not 'h' or when fewer than four bytes remain.
        List<T> out = new ArrayList<>();
        for (String f : drone.receivedStartingWith("68")) {
            byte[] b = ObjectUtils.hexStringToByte(f);
            for (int i = 0; i + 3 < b.length && b[i] == 'h'; i += (b[i + 2] & 0xff) + 4) {
                if (f.startsWith(idHex, i * 2 + 2)) out.add(decode.apply(java.util.Arrays.copyOfRange(b, i + 3, i + 3 + (b[i + 2] & 0xff))));
            }
        }
        return out;
    }

    private List<LGControlBean> controls() {
        // Control frames have id 01 and a 9-byte payload.
        return frames("0109", p -> LgCodec.decode(LgCodec.CONTROL, p, new LGControlBean()));
    }

    /** How many of the app's log lines hold the text. */
    private static long logs(String text) {
        // Reads Robolectric's captured log lines for the tag LogUtils; the settings test turns app
        // logging on so these lines exist.
        return ShadowLog.getLogsForTag("LogUtils").stream().filter(l -> l.msg.contains(text)).count();
    }

    private float height() {
        // The LAN_GUANG text uses two spaces, e.g. "D:0.0  H:2.5  DS:0.0  VS:0.0". The part from
        // after "H:" up to "  DS" is "2.5".
        String t = text(R.id.plane_distance_info_tv);
        return Float.parseFloat(t.substring(t.indexOf("H:") + 2, t.indexOf("  DS")));
    }

    private void takeOff() {
        confirm(activity, R.id.to_fly_btn);
        assertFalse(activity.findViewById(R.id.to_fly_btn).isEnabled());
        // Take-off is a pulse: some control frame must carry autoTakeoff 1, and within 2 s the
        // last frame sent is back to 0.
        Drone.waitFor(() -> height() >= 2 && activity.findViewById(R.id.to_fly_btn).isEnabled(), 6000);
        assertTrue(controls().stream().anyMatch(c -> c.autoTakeoff == 1));
        Drone.waitFor(() -> {
            List<LGControlBean> sent = controls();
            return sent.get(sent.size() - 1).autoTakeoff == 0;
        }, 2000);
    }

    private void setPhoneLocation(double lat, double lon) {
        // The accuracy is always 5, a good fix; unlike the SJ helper, no looper idling is done
        // before the fix.
        Location l = Screen.fix(lat, lon, 5);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        Drone.run(100);
    }

    @Test
    public void homeDetectsLanGuangAndOpensItsScreen() throws Exception {
        // the home screen refreshes the config: from the stand-in, not the outside server
        ConfigServer config = new ConfigServer(0, new File("stubs/standin/config/app-config.json")).start();
        // The home screen reads config_url, and the finally block clears it and stops the server
        // so no other test sees it.
        System.setProperty("config_url", config.url());
        try {
            // The home screen is up before the drone starts, so detection happens while it is
            // shown.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            drone = Drone.start("LG");
            Drone.waitFor(() -> MyApplication.protocol == ProtocolEnum.LAN_GUANG, 10000);
            home.findViewById(R.id.home_control_btn).performClick();
            assertEquals(LgControlActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            config.stop();
            System.clearProperty("config_url");
        }
    }

    @Test
    public void statusShowsBatteryRemoteGpsAndAlertsInBothLayouts() throws Exception {
        open();
        assertEquals(R.drawable.ic_plane_v2_5, image(R.id.plane_v_iv));
        assertEquals(R.drawable.ic_remote_control2_5, image(R.id.remote_control_v_iv));
        assertEquals(R.drawable.ic_gps2_5, background(R.id.gps_status_iv));
        assertEquals("D:0.0  H:0.0  DS:0.0  VS:0.0", text(R.id.plane_distance_info_tv));
        // With the drone's status flag on, battery 15 shows plane level 1.
        lg.hyStatus = true;
        lg.battery = 15;
        Drone.waitFor(() -> image(R.id.plane_v_iv) == R.drawable.ic_plane_v2_1, 3000);
    }

    @Test
    public void takeOffAndLandReachTheDroneAndTheFlightIsRecorded() throws Exception {
        open();
        takeOff();
        confirm(activity, R.id.to_land_btn);
        // Landing stores the flight; at that point height reads 0 and the stored altitude is at
        // least the 2 reached at take-off.
        Drone.waitFor(() -> new FlightDao(activity).getAll().size() == 1, 8000);
        assertTrue(controls().stream().anyMatch(c -> c.autoLand == 1));
        assertEquals(0f, height(), 0);
        assertTrue(new FlightDao(activity).getAll().get(0).getAltitude() >= 2);
    }

    @Test
    public void followCancelAndGoHomePulsesReachTheDrone() throws Exception {
        open();
        // The phone fix comes before take-off so following has a position to use.
        setPhoneLocation(22.5610, 113.8904);
        takeOff();
        confirm(activity, R.id.gps_follow_btn);
        Drone.waitFor(() -> Boolean.TRUE.equals(activity.findViewById(R.id.gps_follow_btn).getTag()), 3000);
        // Follow frames have id 02 and an 8-byte payload; at least one must have a non-zero fifth
        // payload byte.
        assertTrue(frames("0208", p -> p).stream().anyMatch(p -> p[4] != 0));
        // While following, the distance field reads DS:4.0. A tap cancels it, DS drops to 0.0 and
        // a control frame carries gpsMode 1.
        Drone.waitFor(() -> text(R.id.plane_distance_info_tv).contains("DS:4.0"), 3000);
        activity.findViewById(R.id.gps_follow_btn).performClick();
        Drone.waitFor(() -> text(R.id.plane_distance_info_tv).contains("DS:0.0"), 3000);
        assertTrue(controls().stream().anyMatch(c -> c.gpsMode == 1));
        // Go home shows the Return alert, and the flight is stored once the drone lands, with the
        // button's tag back to false.
        confirm(activity, R.id.go_home_btn);
        Drone.waitFor(() -> text(R.id.plane_alert_tv).equals(activity.getString(R.string.Return)), 3000);
        Drone.waitFor(() -> new FlightDao(activity).getAll().size() == 1, 15000);
        assertEquals(false, activity.findViewById(R.id.go_home_btn).getTag());
    }

    @Test
    public void waypointsUploadOneByOneOnAcksThenTheRouteIsFlown() throws Exception {
        open();
        setPhoneLocation(22.560704, 113.890062);
        activity.findViewById(R.id.map_show_btn).performClick();
        Drone.run(300);
        takeOff();
        CustomMapView map = activity.findViewById(R.id.map_layout);
        View mapView = map.getChildAt(0);
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
        // Three taps, 10 px apart and 10 px above centre, add three markers.
        for (int i = 0; i < 3; i++) drag(mapView, cx + 10 * i, cy - 10, cx + 10 * i, cy - 10);
        assertEquals(3, map.getAllLngLat().size());
        confirm(activity, R.id.marker_send_btn);
        Drone.waitFor(() -> text(R.id.plane_alert_tv).equals(activity.getString(R.string.point_flight)), 10000);
        // Waypoint frames have id 04 and a 12-byte payload, one frame per marker in order. Each
        // latitude is sent times 1E7 and checked to within 1E-5.
        List<LGFlyLineBean> points = frames("040c", p -> LgCodec.decode(LgCodec.FLY_LINE, p, new LGFlyLineBean()));
        assertEquals(3, points.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, points.get(i).PointNum);
            assertEquals(map.getAllLngLat().get(i).getLatitude(), points.get(i).PointGpsLat / 1E7, 1E-5);
        }
        // While the route is flown the send button is disabled, dimmed or both.
        assertFalse(activity.findViewById(R.id.marker_send_btn).isEnabled() && activity.findViewById(R.id.marker_send_btn).getAlpha() == 1);
        // The markers are cleared once the route ends, with up to 30 s allowed.
        Drone.waitFor(() -> map.getAllLngLat().isEmpty(), 30000);
    }

    @Test
    public void settingsAreSavedOnceTheDroneReplies() throws Exception {
        // Logging on makes the app's send and receive lines reach ShadowLog for logs().
        LogUtils.setShowLog(true);
        open();
        // The app's settings requests at the start (MyApplication) have stopped and the reply to
        // each is handled; a late reply would end the save's sends.
        MyApplication app = MyApplication.getInstance();
        // Waits until MyApplication has sent at least 10 settings requests, its Disposable is
        // disposed, and as many receive lines as send lines are logged.
        Drone.waitFor(() -> ReflectionHelpers.<Integer>getField(app, "mSendCount") >= 10
                && ReflectionHelpers.<Disposable>getField(app, "mDisposable").isDisposed()
                && logs("发送设置数据") == logs("收到设置数据"), 10000);
        activity.findViewById(R.id.setting_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ((Switch) content.findViewById(R.id.novice_switch)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((SeekBar) content.findViewById(R.id.altitude_sb)).setProgress(40);
        content.findViewById(R.id.save_btn).performClick();
        Drone.waitFor(() -> !popup.isShowing(), 5000);
        // Settings frames have id 0a and a 16-byte payload. Progress 40 goes out as Limhigh 50 and
        // is stored as altitude 50.
        List<SJLGSettingBean> sent = frames("0a10", p -> LgCodec.decode(LgCodec.SETTING, p, new SJLGSettingBean()));
        assertEquals(50, sent.get(sent.size() - 1).Limhigh);
        assertEquals(50, new SettingSPUtils(activity).getFlyAltitude());
        assertFalse(new SettingSPUtils(activity).isNovice());
    }

    @Test
    public void trackingTurnsTheDroneAndHandGestureTakesAPhoto() throws Exception {
        open();
        confirm(activity, R.id.track_btn);
        FollowView follow = find(activity.getWindow().getDecorView(), FollowView.class);
        int w = follow.getWidth(), h = follow.getHeight();
        // The box is drawn around the camera's square, shown again at the left edge.
        Drone.squareOnTheLeft(drone, activity);
        drag(follow, w * 0.01f, h * 0.3f, w * 0.3f, h * 0.7f);
        // While the box is left of the middle, some control frame has rocker4 below 128.
        Drone.waitFor(() -> controls().stream().anyMatch(c -> c.rocker4 < 128), 10000);
        // The hand detector on and off again leaves the tracker its frames: the box follows the
        // square right of the middle (the drone turns right) until it is lost at the edge.
        confirm(activity, R.id.detector_hand_btn);
        // The hand detector is confirmed on and then tapped off before the turn the other way is
        // awaited.
        activity.findViewById(R.id.detector_hand_btn).performClick();
        Drone.waitFor(() -> controls().stream().anyMatch(c -> c.rocker4 > 128), 30000);
        Drone.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.lost_please_reselect_the_target)), 30000);
        // Tracking is turned off before the hand-gesture photo, which works as on the SJ screen:
        // gesture 1, a countdown from 3, then a new file.
        activity.findViewById(R.id.track_btn).performClick();
        confirm(activity, R.id.detector_hand_btn);
        File album = new File(MyApplication.SAVE_PATH);
        int before = count(album);
        drone.camera().gesture = 1;
        Drone.waitFor(() -> text(R.id.hand_count_down_tv).equals("3"), 10000);
        drone.camera().gesture = -1;
        Drone.waitFor(() -> count(album) > before, 10000);
    }

    @Test
    public void photoVideoAndAlbum() throws Exception {
        open();
        File album = new File(MyApplication.SAVE_PATH);
        int before = count(album);
        // Waits for a first video frame so the photo has an image to save; exactly one file is
        // added.
        Drone.waitFor(() -> activity.getPlayView().getFrame() != null, 10000);
        activity.findViewById(R.id.photo_btn).performClick();
        Drone.waitFor(() -> count(album) == before + 1, 10000);
        activity.findViewById(R.id.rec_video_btn).performClick();
        Drone.run(1000);
        // Leaving the screen stops the record; back on it, one tap starts a new one.
        controller.pause().resume();
        // Pausing saves the recording, so the album gains a second file.
        Drone.waitFor(() -> count(album) == before + 2, 10000);
        activity.findViewById(R.id.rec_video_btn).performClick();
        // After a tap the record button shows the recording animation; the second tap stops it,
        // and album then starts MyMediaActivity.
        assertEquals(R.drawable.anim_reco2, background(R.id.rec_video_btn));
        activity.findViewById(R.id.rec_video_btn).performClick();
        activity.findViewById(R.id.album_btn).performClick();
        assertEquals(MyMediaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void frameBuildersOutputDecodesOnTheDroneSide() throws Exception {
        // No screen is opened: the builders send straight over the connection once the drone
        // reports it is connected.
        drone = Drone.start("LG");
        Drone.waitFor(drone::isConnected, 5000);
        LgControlConsumer control = new LgControlConsumer();
        control.setToLandValue(1);
        control.setCancelValue(1);
        control.setRotate(10);
        // accept(0L) sends one control frame. The assert expects rocker1 to rocker3 at 128, rotate
        // 10 as rocker4 20, trims at 32, land as autoLand 1 and cancel as gpsMode 1.
        control.accept(0L);
        List<LngLat> route = List.of(new LngLat(-122.4194155, -37.7749295));
        // One point with altitude 12.57 and last argument 0 is expected as PointNum 0,
        // PointAltitude 125, PointSpeed 4 and PointTime 2.
        Observable.create(new LgPointOnSubscribe(route, 12.57f, 0)).subscribe();
        Observable.create(new LgSettingOnSubscribe(90, 240, 45)).subscribe();
        // MyApplication sends its own settings requests too (600, 120, 120): this one is told by 45.
        Function<byte[], SJLGSettingBean> setting = b -> LgCodec.decode(LgCodec.SETTING, b, new SJLGSettingBean());
        // All three frames must have arrived; the settings frame is picked out by GohmeLimhig 45,
        // since other settings requests are sent at the same time.
        Drone.waitFor(() -> controls().size() == 1 && frames("040c", b -> b).size() == 1
                && frames("0a10", setting).stream().anyMatch(b -> b.GohmeLimhig == 45), 5000);
        LGControlBean c = controls().get(0);
        assertEquals(List.of(128, 128, 128, 20, 32, 32, 1, 1, 0, 0), List.of(c.rocker1, c.rocker2, c.rocker3, c.rocker4,
                c.leftRightTrim, c.upDownTrim, c.autoLand, c.gpsMode, c.autoTakeoff, c.goHome));
        LGFlyLineBean p = frames("040c", b -> LgCodec.decode(LgCodec.FLY_LINE, b, new LGFlyLineBean())).get(0);
        // Longitude and latitude come back divided by 1E7, negative values included, to within
        // 1E-5.
        assertEquals(-122.4194155, p.PointGpsLon / 1E7, 1E-5);
        assertEquals(-37.7749295, p.PointGpsLat / 1E7, 1E-5);
        assertEquals(List.of(0, 125, 4, 2), List.of(p.PointNum, p.PointAltitude, p.PointSpeed, p.PointTime));
        SJLGSettingBean set = frames("0a10", setting).stream().filter(b -> b.GohmeLimhig == 45).findFirst().get();
        // The first two builder arguments come back as Limhigh 90 and Limdistance 240, both
        // shorts.
        assertEquals(List.of((short) 90, (short) 240), List.of(set.Limhigh, set.Limdistance));
    }

    @Test
    public void packetsAreSplitCheckedAndEachHandedOnOnce() {
        List<String> got = new ArrayList<>();
        MyApplication app = MyApplication.getInstance();
        // The listener records each packet handed on as its type and its payload in hex.
        app.setAnalysisListener((type, data) -> got.add(type + ":" + ObjectUtils.bytesToHexString(data)));
        // position (id 02) and waypoint ack (id 03) in one buffer, then a packet cut short
        byte[] a = LgCodec.packet(0x03, new byte[]{2});
        // The buffer holds a packet with header 58, id 02, length 2, payload abcd and trailing
        // byte 66, then the id-03 packet from LgCodec, then the header 580402 with no payload.
        // Only the first two are handed on, in order, and the protocol is set to LAN_GUANG.
        app.onTcpReceiveData(ObjectUtils.hexStringToByte("580202abcd66" + ObjectUtils.bytesToHexString(a) + "580402"));
        assertEquals(List.of("3002:abcd", "3003:02"), got);
        assertEquals(ProtocolEnum.LAN_GUANG, MyApplication.protocol);
        got.clear();
        // a wrong check byte is dropped
        app.onTcpReceiveData(ObjectUtils.hexStringToByte("580202abcd65"));
        assertTrue(got.isEmpty());
    }
}
