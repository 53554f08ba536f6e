package testsupport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.view.UnLookDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** What the control screen tests do on a screen: touches, the slide-to-confirm dialog, a phone fix. */
public final class Screen {

    private Screen() {
    }

    /** A finger down at (x1, y1), moved to (x2, y2) and lifted there. */
    public static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Taps the button and slides its confirm dialog to the end. */
    public static void confirm(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        Drone.run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnLookDialog && dialog.isShowing());
        View slider = dialog.findViewById(R.id.unlock_slide_view);
        float y = slider.getHeight() / 2f;
        drag(slider, y, y, slider.getWidth(), y);
        assertFalse(dialog.isShowing());
    }

    /** The first view of the type in the tree below v, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    /** A GPS fix of the phone, taken now. */
    public static Location fix(double lat, double lon, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
