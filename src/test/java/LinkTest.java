/*
 * Robolectric tests of the drone link, SHI_JI frame parsing, the log record and list screens, and
 * the home screen's navigation. setUp starts a local config server that the home screen reads
 * through the config_url system property, and it sets the static MyApplication.protocol to NONE.
 * tearDown undoes both and stops any drone a test started, so no state carries into the next test.
 * Frames come either from a drone started by Drone.start or are fed straight into
 * MyApplication.onTcpReceiveData and AnalysisUtils.sjrc. The listener installed by listen records
 * each notification as "what:hex" in codes, so one list comparison checks both order and content.
 * Log tests read the files under LogRecordUtils.getLogDir.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.HomeActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.LgControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.QuickStartActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.SupportActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.VideoUrlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.AnalysisUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.ProtocolEnum;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.config.ConfigServer;
import standin.drone.DroneStandIn;
import testsupport.Drone;

/** The drone link, SHI_JI frame rules, the log record and list, and the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w800dp-h400dp-land")
public class LinkTest {

    /**
     * Set only by tests that start a drone; tearDown stops it when it is non-null.
     */
    private DroneStandIn drone;
    /**
     * Notifications in arrival order, each as the code, a colon and the payload in hex; cleared
     * between the phases of a test.
     */
    private final List<String> codes = new ArrayList<>();

    private ConfigServer config;

    @Before
    public void setUp() throws Exception {
        // the home screen refreshes the config: from the stand-in, not the outside server
        config = new ConfigServer(0, new File("stubs/standin/config/app-config.json")).start();
        // The home screen reads this when it refreshes its config; tearDown clears it along with
        // stopping the server.
        System.setProperty("config_url", config.url());
        // Protocol is static app state; starting from NONE lets a test see detection switch it.
        MyApplication.protocol = ProtocolEnum.NONE;
    }

    @After
    public void tearDown() {
        config.stop();
        System.clearProperty("config_url");
        if (drone != null) drone.stop();
        // Reset after each test, because a detected protocol would otherwise carry into the next
        // one.
        MyApplication.protocol = ProtocolEnum.NONE;
    }

    private void listen() {
        // Frames parsed through MyApplication report here; turning data to hex lets byte arrays
        // compare as strings.
        MyApplication.getInstance().setAnalysisListener((what, data) -> codes.add(what + ":" + ObjectUtils.bytesToHexString(data)));
    }

    private static String todaysLog() throws Exception {
        // The first file in the log directory is taken as today's log.
        File[] files = LogRecordUtils.getLogDir().listFiles();
        // An empty directory gives an empty string, so the contains checks fail instead of
        // throwing.
        return files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
    }

    @Test
    public void homeDetectsShiJiFromTheDroneAndOpensItsControlScreen() throws Exception {
        // The home screen is built before the drone starts, so detection happens while the screen
        // is up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drone = Drone.start("SJ");
        // Waits up to 10 s for an SJ frame to set the protocol; clicking earlier would still find
        // NONE.
        Drone.waitFor(() -> MyApplication.protocol == ProtocolEnum.SHI_JI, 10000);
        home.findViewById(R.id.home_control_btn).performClick();
        // With SHI_JI detected, the control button opens ControlActivity and stores that
        // protocol's index as the product.
        assertEquals(ControlActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ProtocolEnum.SHI_JI.getIndex(), new SettingSPUtils(home).getProduct());
    }

    @Test
    public void homeOpensTheStoredProductsScreenAndTheOtherScreens() {
        // While no drone has been detected, the stored product decides which control screen opens.
        new SettingSPUtils(MyApplication.getInstance()).setProduct(ProtocolEnum.LAN_GUANG.getIndex());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Set again after setup, in case building the home screen changed it.
        MyApplication.protocol = ProtocolEnum.NONE; // no frame from any drone yet
        int[] buttons = {R.id.home_control_btn, R.id.home_quick_start_btn, R.id.home_tutorials_btn, R.id.home_support_btn};
        Class<?>[] screens = {LgControlActivity.class, QuickStartActivity.class, VideoUrlActivity.class, SupportActivity.class};
        // Buttons and expected screens are paired by index; getNextStartedActivity also takes each
        // intent off the queue, so every click is checked against its own start.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void bufferSplitsIntoFramesAndBadOrShortFramesAreDroppedAndLogged() throws Exception {
        listen();
        MyApplication app = MyApplication.getInstance();
        // two frames in one buffer: voltages (id 00) and distance/height/speed (id 02)
        app.onTcpReceiveData(ObjectUtils.hexStringToByte("5a5f050034039a01a9" + "5a5f0a020a001400000000000016"));
        // Frames are 5a 5f LEN ID payload XOR, where LEN counts the ID plus the payload, so a
        // frame takes LEN + 4 bytes: LEN 05 gives 9 bytes and LEN 0a gives 14. Id 00's four
        // payload bytes become two codes of two bytes each, and id 02's nine bytes become one
        // code.
        assertEquals(List.of("4034:3403", "4035:9a01", "2017:0a0014000000000000"), codes);
        // A valid frame sets the protocol to SHI_JI.
        assertEquals(ProtocolEnum.SHI_JI, MyApplication.protocol);
        codes.clear();
        // a wrong check byte, then a frame followed by the start of one cut short
        app.onTcpReceiveData(ObjectUtils.hexStringToByte("5a5f050034039a01a8"));
        // The first input fails its check (a8 where the XOR is a9). In the second input the
        // trailing 5a5f0a02000000 claims LEN 0a, so 14 bytes, but has only 7.
        app.onTcpReceiveData(ObjectUtils.hexStringToByte("5a5f050034039a01a9" + "5a5f0a02000000"));
        // Only the whole frame in front of the cut-short one reports.
        assertEquals(List.of("4034:3403", "4035:9a01"), codes);
        String log = todaysLog();
        // Both dropped pieces appear in the log as the hex that was received.
        assertTrue(log, log.contains("5a5f050034039a01a8"));
        assertTrue(log, log.contains("5a5f0a02000000"));
    }

    @Test
    public void checkByteIsTheXorFromTheLengthByte() {
        // Worked check: 05^00^34^03^9a^01 = a9, the last byte, so true. Changing 01 to 02 makes
        // the XOR aa, so the next line is false.
        assertTrue(AnalysisUtils.check(ObjectUtils.hexStringToByte("5a5f050034039a01a9")));
        assertFalse(AnalysisUtils.check(ObjectUtils.hexStringToByte("5a5f050034039a02a9")));
        // An empty array gives false.
        assertFalse(AnalysisUtils.check(new byte[0]));
    }

    @Test
    public void sjrcSplitsFramesIntoListenerCodes() {
        // sjrc is called with its own listener instead of through MyApplication. Id 01 with LEN 0e
        // carries 13 payload bytes, split 8, 1, 2 and 2 into codes 2022 to 2025.
        AnalysisUtils.sjrc((what, data) -> codes.add(what + ":" + ObjectUtils.bytesToHexString(data)),
                ObjectUtils.hexStringToByte("5a5f0e01790dea43f9846f0d03005a05fe6f"));
        assertEquals(List.of("2022:790dea43f9846f0d", "2023:03", "2024:005a", "2025:05fe"), codes);
        codes.clear();
        AnalysisUtils.sjrc((what, data) -> codes.add(what + ":" + ObjectUtils.bytesToHexString(data)),
                ObjectUtils.hexStringToByte("5a5f030052a100"));
        // Id 00 splits its payload in halves: four bytes earlier gave two each, and these two
        // bytes give one each.
        assertEquals(List.of("4034:52", "4035:a1"), codes);
        codes.clear();
        // a GPS frame shorter than 13 payload bytes, an id without a case, and the "close alert" id
        AnalysisUtils.sjrc((what, data) -> codes.add(what + ":" + data), ObjectUtils.hexStringToByte("5a5f03010102"));
        AnalysisUtils.sjrc((what, data) -> codes.add(what + ":" + data), ObjectUtils.hexStringToByte("5a5f030a0102"));
        AnalysisUtils.sjrc((what, data) -> codes.add(what + ":" + data), ObjectUtils.hexStringToByte("5a5f010600"));
        // Only the close-alert id notifies, with null data because it has no payload; the short
        // GPS frame and id 0a report nothing.
        assertEquals(List.of(AnalysisUtils.NOTIFY_TYPE_CLOSE_FLY_ALERT + ":null"), codes);
    }

    @Test
    public void logListShowsTheLoggedLinesNewestFirst() throws Exception {
        // Writes a line to today's log file.
        LogRecordUtils.addLog("link test line");
        // An empty file with an older date as its name gives the list a second entry.
        new File(LogRecordUtils.getLogDir(), "2000-01-01.txt").createNewFile();
        LogListActivity activity = Robolectric.buildActivity(LogListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.log_list);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first, so the dated file comes second.
        assertEquals("2000-01-01.txt", list.getAdapter().getItem(1));
        // MyApplication hides deleting all logs
        assertEquals(View.GONE, activity.findViewById(R.id.log_delete_all_btn).getVisibility());
        // Clicking today's entry shows its text in log_text.
        shadowOf(list).performItemClick(0);
        TextView text = activity.findViewById(R.id.log_text);
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().contains("link test line"));
    }

    @Test
    public void deleteAllShowsOnlyWhenConfiguredAndEmptiesTheList() {
        LogRecordUtils.addLog("to delete");
        // The static flag is read when the screen is built, so it is set before buildActivity; the
        // finally block resets it so other tests see the button hidden.
        ConfigureInfo.LOG_SHOW_DELETE_ALL = true;
        try {
            LogListActivity activity = Robolectric.buildActivity(LogListActivity.class).setup().get();
            View delete = activity.findViewById(R.id.log_delete_all_btn);
            assertTrue(delete.isShown());
            delete.performClick();
            // Delete all empties both the adapter and the log directory.
            assertEquals(0, ((ListView) activity.findViewById(R.id.log_list)).getAdapter().getCount());
            assertEquals(0, LogRecordUtils.getLogDir().listFiles().length);
        } finally {
            ConfigureInfo.LOG_SHOW_DELETE_ALL = false;
        }
    }

    @Test
    public void uncaughtExceptionsAreWrittenToTheLogRecord() throws Exception {
        // Calls the handler the app installed as the default one directly, so no thread has to
        // die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        assertTrue(todaysLog().contains("IllegalStateException: boom"));
    }
}
