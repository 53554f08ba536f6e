/*
 * Drives the quick start, tutorial link and support activities under Robolectric in an 800x400
 * landscape English configuration, and checks the page shown, a view's visibility or the intent
 * started. Tests that need another value set the static MyApplication.DRONE_TYPE before building
 * the activity, so the value is in place when the screen is created. The @After hook puts it back
 * to 0. Every tap idles the main looper. Started intents are taken off the activity's queue one at
 * a time with next, so each tap's intent is checked before the following tap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.QuickStartActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.SupportActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.VideoUrlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Quick start, tutorial links and support screens, driven through their own views. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "en-w800dp-h400dp-land")
public class ScreensTest {

    @After
    public void resetDroneType() {
        // A static field keeps its value between tests that share a class loader, so resetting it
        // here keeps one test's drone type from leaking into the next.
        MyApplication.DRONE_TYPE = 0;
    }

    private static <T extends Activity> T start(Class<T> cls) {
        // setup() takes the activity through create, start, resume and visible, so its layout is
        // attached and its views can be found and clicked.
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** A tap, then the main looper runs so that ButterKnife's click debouncing lets the next tap in. */
    private static void tap(View view) {
        // performClick returns true only when a click listener is attached, so this assert also
        // fails for a view that has no handler.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A quick upward drag over most of the pager's height. */
    private static void swipeUp(View view) {
        float x = view.getWidth() / 2f;
        // With a 400 px tall pager, bottom is 360 and each move step is 360/6 = 60, so the finger
        // passes 300, 240, 180, 120 and 60, then lifts at 60.
        float bottom = view.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 5; i++) {
            // Moves 10 ms apart give a quick fling of about 300 px in 60 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, bottom - i * bottom / 6, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, bottom / 6, 0));
        // Idling lets the pager settle on its new page before the caller reads getCurrentItem.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // The shadow removes the intent it returns from its queue, and returns null when nothing
        // was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void quickStartShowsSevenPagesOfTheDroneTypeAndScrollButtonWrapsToTop() {
        MyApplication.DRONE_TYPE = 2;
        QuickStartActivity activity = start(QuickStartActivity.class);
        ViewPager pager = activity.findViewById(R.id.image_vp);
        View scroll = activity.findViewById(R.id.scroll_btn);
        assertEquals(7, pager.getAdapter().getCount());
        ImageView first = (ImageView) pager.getChildAt(0);
        // getCreatedFromResId shows which resource the first page's drawable came from, and so
        // which drone type's image set was loaded.
        assertEquals(R.drawable.img_2_itme1, shadowOf(first.getDrawable()).getCreatedFromResId());
        // Each tap on the scroll button moves forward one page, from 1 up to the last page, 6.
        for (int page = 1; page < 7; page++) {
            tap(scroll);
            assertEquals(page, pager.getCurrentItem());
        }
        // One more tap on the last page wraps back to page 0.
        tap(scroll);
        assertEquals(0, pager.getCurrentItem());
        // The pager answers an upward drag by moving one page forward, here from 0 to 1.
        swipeUp(pager);
        assertEquals(1, pager.getCurrentItem());
        tap(activity.findViewById(R.id.back_btn));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-w800dp-h400dp-land")
    public void quickStartInGermanKeepsOnePageAndHidesScrollButton() {
        QuickStartActivity activity = start(QuickStartActivity.class);
        ViewPager pager = activity.findViewById(R.id.image_vp);
        // With a German locale the adapter holds a single page, and the scroll button is removed
        // from the layout.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_btn).getVisibility());
    }

    @Test
    public void tutorialImagesOpenTheirLinksAndBackCloses() {
        VideoUrlActivity activity = start(VideoUrlActivity.class);
        tap(activity.findViewById(R.id.ivVideo1));
        Intent intent = next(activity);
        // The first tutorial image opens its link as an ACTION_VIEW intent carrying the URL.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://youtu.be/72uhdftauVI", intent.getDataString());
        tap(activity.findViewById(R.id.ivVideo2));
        assertEquals("https://youtu.be/IosWxCE-w98", next(activity).getDataString());
        tap(activity.findViewById(R.id.back_btn));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-w800dp-h400dp-land")
    public void tutorialFirstLinkFollowsChineseLanguage() {
        VideoUrlActivity activity = start(VideoUrlActivity.class);
        tap(activity.findViewById(R.id.ivVideo1));
        // With a Chinese locale the first image opens a different URL.
        assertEquals("https://v.qq.com/x/page/z07953fwp5e.html", next(activity).getDataString());
    }

    @Test
    public void supportContactTextsStartMailWebAndPhoneIntents() {
        SupportActivity activity = start(SupportActivity.class);
        TextView us = activity.findViewById(R.id.tv_us);
        // The address shown and the mailto target are expected to match, so the text and the
        // intent data agree.
        assertEquals("usa@brand-one.example", us.getText().toString());
        tap(us);
        Intent mail = next(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:usa@brand-one.example", mail.getDataString());
        tap(activity.findViewById(R.id.tv_facebook));
        Intent web = next(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.facebook.com/groups/100000000000000/", web.getDataString());
        TextView tel = activity.findViewById(R.id.tv_tel);
        tap(tel);
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected dial URI is built from the number on screen, so the test follows whatever
        // number the layout shows.
        assertEquals("tel:" + tel.getText(), dial.getDataString());
    }

    @Test
    public void supportForOtherDroneTypeShowsItsContactsAndHidesPhone() {
        MyApplication.DRONE_TYPE = 1;
        SupportActivity activity = start(SupportActivity.class);
        assertEquals("eu@brand-two.example", ((TextView) activity.findViewById(R.id.tv_eu)).getText().toString());
        // INVISIBLE keeps the phone row's space in the layout, while the GONE views take none.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_tel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_ca).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutHs).getVisibility());
    }

    @Test
    public void nineQuickTapsOnLogIconOpenLogList() {
        SupportActivity activity = start(SupportActivity.class);
        View log = activity.findViewById(R.id.iv_log);
        // Eight taps start nothing. Because tap idles the looper between taps, each one counts
        // toward the nine that open the log list.
        for (int i = 0; i < 8; i++) {
            tap(log);
        }
        assertNull(next(activity));
        tap(log);
        assertEquals(LogListActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
