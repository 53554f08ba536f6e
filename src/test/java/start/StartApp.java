/*
 * Starts the app by hand under Robolectric with native graphics, then reports what one screen
 * shows. It starts the drone server through Drone.start and a config server, and sets config_url
 * before anything is built. It resolves the manifest's launcher activity and grants the
 * permissions that activity asked for. It then follows the taps in PATHS for the chosen screen;
 * each hop builds the newly started activity, gives it a phone GPS fix and two seconds of drone
 * traffic. Finally it prints the visible texts, writes a PNG, and stops both servers in finally,
 * even when a step fails.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import standin.config.ConfigServer;
import standin.drone.DroneStandIn;
import testsupport.Drone;

/**
 * Starts the app the way its host would: the drone and config server stand-ins on loopback, then
 * the launcher activity of the manifest, a few seconds of drone traffic, and prints the screen's
 * texts and writes a screenshot to target/start-SCREEN-DRONE.png. Not a test (surefire's default
 * names skip it):
 * mvn -q -B test -Dtest=StartApp [-Dscreen=home|control|quickstart|tutorials|support|seekplane|flights|album|logs] [-Ddrone=SJ|LG]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The taps that reach each screen from the home screen, as view id names ("name*n": n taps). */
    private static final Map<String, String[]> PATHS = new HashMap<>();

    static {
        // An empty path leaves the launcher activity as the screen that is reported.
        PATHS.put("home", new String[]{});
        PATHS.put("control", new String[]{"home_control_btn"});
        PATHS.put("quickstart", new String[]{"home_quick_start_btn"});
        PATHS.put("tutorials", new String[]{"home_tutorials_btn"});
        PATHS.put("support", new String[]{"home_support_btn"});
        // "iv_log*9" means nine taps on iv_log, the count that opens the log list.
        PATHS.put("logs", new String[]{"home_support_btn", "iv_log*9"});
        PATHS.put("seekplane", new String[]{"home_control_btn", "gps_status_iv*3"});
        PATHS.put("flights", new String[]{"home_control_btn", "flight_record_btn"});
        PATHS.put("album", new String[]{"home_control_btn", "album_btn"});
    }

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "home");
        String[] path = PATHS.get(screen);
        // An unknown screen name fails before any server starts, and the message lists the valid
        // names.
        if (path == null) throw new IllegalArgumentException("screens: " + PATHS.keySet());
        DroneStandIn drone = Drone.start(System.getProperty("drone", "SJ"));
        ConfigServer config = new ConfigServer(0, new File("stubs/standin/config/app-config.json")).start();
        // The property is set before the launcher activity is built, so the app can read it as it
        // starts.
        System.setProperty("config_url", config.url());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            Activity activity = open(launch.setClassName(info.activityInfo.packageName, info.activityInfo.name));
            // the user allows what the home screen asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // Drone.run advances the main looper in step with real time, so three seconds of
            // frames reach the app.
            Drone.run(3000);
            for (String step : path) {
                // "iv_log*9" splits into ["iv_log", "9"] for nine taps, while "album_btn" has no
                // count and is tapped once.
                String[] tap = step.split("\\*");
                // getIdentifier turns the id name into its R value at run time.
                View view = activity.findViewById(activity.getResources().getIdentifier(tap[0], "id", activity.getPackageName()));
                for (int i = 0; i < (tap.length > 1 ? Integer.parseInt(tap[1]) : 1); i++) {
                    view.performClick();
                    // ButterKnife takes the next click only after the main looper ran
                    ShadowLooper.idleMainLooper();
                }
                // 200 ms lets the click's handlers start the next activity before the queue is
                // read.
                Drone.run(200);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // A step that starts no activity ends the run and names that step.
                if (next == null) throw new IllegalStateException(step + " opened no screen");
                activity = open(next);
                phoneFix(activity);
                Drone.run(2000);
            }
            System.out.println("drone " + drone.protocolName + " connected: " + drone.isConnected()
                    + ", protocol " + MyApplication.protocol + ", screen " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            File png = new File("target/start-" + screen + "-" + drone.protocolName + ".png");
            screenshot(activity.getWindow().getDecorView(), png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            config.stop();
            drone.stop();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The class is loaded from the intent's component name; asSubclass throws
        // ClassCastException when it is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The phone's GPS: a good fix a few metres from where the drone stand-in stands. */
    private static void phoneFix(Activity activity) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5412);
        fix.setLongitude(113.9412);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners this activity registered with its
        // LocationManager.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not VISIBLE, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so buttons pass the check above and get a prefix here.
            System.out.println((view instanceof android.widget.Button ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // The walk is depth first, so texts come out parent before child, in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void screenshot(View view, File png) throws Exception {
        // The bitmap takes the decor view's laid-out size. Native graphics mode lets draw put real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mkdirs creates target/ when it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
