package testsupport;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.drone.DroneStandIn;

/**
 * Starts the drone stand-in where the app's link looks for the drone (res/values/drone_link.xml),
 * and runs the main looper while waiting for what the app does with its frames.
 */
public final class Drone {

    private Drone() {
    }

    /** "SJ" or "LG"; the card folder is a new empty folder. Stop it with stop(). */
    public static DroneStandIn start(String protocol) throws Exception {
        return start(protocol, Files.createTempDirectory("drone-card").toFile());
    }

    public static DroneStandIn start(String protocol, File cardDir) throws Exception {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        long end = System.nanoTime() + 120_000_000_000L;
        while (true) {
            DroneStandIn drone = new DroneStandIn(protocol, r.getString(R.string.drone_host),
                    r.getInteger(R.integer.drone_tcp_port), r.getInteger(R.integer.drone_udp_port),
                    r.getInteger(R.integer.drone_video_port), r.getInteger(R.integer.drone_ftp_port), cardDir);
            try {
                return drone.start();
            } catch (BindException e) {
                // another run holds the ports: wait for it to end
                drone.stop();
                if (System.nanoTime() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Runs the main looper (its clock moving with real time) until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            run(20);
        }
    }

    /** Runs the main looper for about ms of real time. */
    public static void run(long ms) {
        long end = System.nanoTime() + ms * 1_000_000;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(10));
        } while (System.nanoTime() < end);
    }

    /**
     * Starts the camera's moving square again at the left edge and waits until the screen shows it
     * there, so that a box drawn on the left holds it when the tracker takes its first frame.
     */
    public static void squareOnTheLeft(DroneStandIn drone, BasePlayActivity screen) {
        drone.camera().frame = 0;
        waitFor(() -> {
            Bitmap picture = screen.getPlayView().getFrame();
            return picture != null && squareX(picture) >= 0 && squareX(picture) < 100;
        }, 5000);
    }

    /** The left edge of the camera's yellow square on the picture's middle row, or -1. */
    public static int squareX(Bitmap picture) {
        for (int x = 0; x < picture.getWidth(); x++) {
            int c = picture.getPixel(x, picture.getHeight() / 2);
            if (Color.red(c) > 200 && Color.blue(c) < 100) return x;
        }
        return -1;
    }
}
