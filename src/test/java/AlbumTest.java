/*
 * Robolectric tests that drive the album screen, MyMediaActivity, by clicking its tabs, grid cells
 * and buttons. Each test waits with Drone.waitFor for work that finishes off the main thread, such
 * as card listing, thumbnails, downloads and the config fetch. Card tests start a drone with
 * Drone.start, in some cases over a temporary folder with picture and video subfolders; tearDown
 * stops it and any ConfigServer. Offer tests feed a GPS fix through the shadow LocationManager and
 * check the show and click counters kept by ConfigSPUtils.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetra.ftp.PhotoFtpClient;
import com.bravetra.ftp.VideoFtpClient;
import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.HomeActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.MyMediaActivity;
import com.valdelix.macrochip.sj.gps.pro.email.ConfigSPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import standin.config.ConfigServer;
import standin.drone.DroneStandIn;
import testsupport.Drone;

/** The album: phone and card files (the drone stand-in's card over FTP), the offer button and its config. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w800dp-h400dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

    /**
     * Each array is latitude then longitude, the order offerAfterFix reads. PARIS lies outside
     * China and BEIJING inside, which decides whether the offer shows.
     */
    private static final double[] PARIS = {48.85, 2.35}, BEIJING = {39.9, 116.4};

    private DroneStandIn drone;
    private ConfigServer configServer;

    @Before
    public void setUp() {
        // A new app start: the config helper reads this test's preferences.
        ReflectionHelpers.setStaticField(ConfigSPUtils.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Fields stay null in tests that start nothing, so each stop is guarded.
        if (drone != null) drone.stop();
        if (configServer != null) configServer.stop();
        // Cleared so a later test does not fetch config from this test's server.
        System.clearProperty("config_url");
    }

    /** The album as the SJ control screen opens it. */
    private static ActivityController<MyMediaActivity> albumController() {
        // The same intent the control screen sends: the class to return to and the phone folder to
        // list.
        Intent intent = MyMediaActivity.intent(RuntimeEnvironment.getApplication(), ControlActivity.class, BaseApplication.SAVE_PATH);
        // setup() runs create, start, resume and visible, so the grid is filled before the test
        // reads it.
        return Robolectric.buildActivity(MyMediaActivity.class, intent).setup();
    }

    private static MyMediaActivity album() {
        return albumController().get();
    }

    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.media_status)).getText().toString();
    }

    private static ViewGroup cell(GridView grid, int i) {
        // A null convertView makes the adapter build a new cell on each call; child 0 is the
        // thumbnail and child 1 the label.
        return (ViewGroup) grid.getAdapter().getView(i, null, grid);
    }

    private static String label(GridView grid, int i) {
        return ((TextView) cell(grid, i).getChildAt(1)).getText().toString();
    }

    private static void tap(GridView grid, int i) {
        // Goes through the grid's click listener as a real tap would; position and id are both the
        // index.
        grid.performItemClick(cell(grid, i), i, i);
    }

    /** Opens a card tab and waits until its first page shows. */
    private static GridView cardTab(Activity a, int tab, int shown) {
        a.findViewById(tab).performClick();
        GridView grid = a.findViewById(R.id.media_grid);
        // Card listing finishes off the main thread, so the count is polled for up to 10 s.
        Drone.waitFor(() -> grid.getCount() == shown, 10000);
        return grid;
    }

    /**
     * A GPS fix, which reaches the album's requests for both enabled providers (gps and passive),
     * then the offer button MyMediaActivity adds.
     */
    private static View offerAfterFix(Activity a, double[] latLng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latLng[0]);
        l.setLongitude(latLng[1]);
        // The shadow delivers the fix to every request the activity registered.
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
        // Runs the queued main-looper work so the listener callbacks and the view they add happen
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = a.findViewById(android.R.id.content);
        // The offer button is taken as the content view's last child, since the activity adds it
        // last.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button finish before the test checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controlScreenOpensTheAlbumThatListsAndOpensTheCamerasPhotoAndReturns() throws Exception {
        // With no card folder given, the card content comes from Drone.start itself.
        drone = Drone.start("SJ");
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        // Waits for the first video frame, so the photo button acts on a live stream.
        Drone.waitFor(() -> control.getPlayView().getFrame() != null, 10000);
        control.findViewById(R.id.photo_btn).performClick();
        File dir = new File(BaseApplication.SAVE_PATH);
        // Exactly one .jpg in the save folder shows the photo was stored on the phone.
        Drone.waitFor(() -> dir.list((d, name) -> name.endsWith(".jpg")).length == 1, 10000);
        control.findViewById(R.id.album_btn).performClick();
        // The album is built from the intent the album button actually started.
        MyMediaActivity a = Robolectric.buildActivity(MyMediaActivity.class, shadowOf(control).getNextStartedActivity()).setup().get();

        GridView grid = a.findViewById(R.id.media_grid);
        assertEquals(1, grid.getCount());
        // Phone files show only their file name, with no "On card" suffix.
        assertEquals(dir.list()[0], label(grid, 0));
        tap(grid, 0);
        ImageView photo = a.findViewById(R.id.media_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(photo.getDrawable());
        // The first back closes the photo viewer; the second leaves the album.
        a.onBackPressed();
        assertEquals(View.GONE, photo.getVisibility());
        a.onBackPressed();
        // Leaving returns to the screen class named in the intent and finishes the album.
        assertEquals(ControlActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cardPhotosShowCountAndThumbnailsDownloadOpenAndDelete() throws Exception {
        File card = Files.createTempDirectory("card").toFile();
        drone = Drone.start("SJ", card);
        MyMediaActivity a = album();
        // The card's picture folder holds six photos here.
        GridView grid = cardTab(a, R.id.media_card_photos, 6);
        assertEquals("6 files", status(a));
        // Newest name first, and the file's own case is kept, such as .JPG against .jpg.
        assertEquals("DRONE_0006.JPG\nOn card", label(grid, 0));
        assertEquals("DRONE_0005.jpg\nOn card", label(grid, 1));
        assertNotNull(((ImageView) cell(grid, 1).getChildAt(0)).getDrawable());
        // Listing also caches the thumbnail under the photo's name with a .thm ending.
        assertTrue(new File(PhotoFtpClient.getPictureDirectory(), "DRONE_0005.thm").exists());

        tap(grid, 1);
        // The first tap on a card photo downloads it; the label then ends in "Downloaded".
        Drone.waitFor(() -> label(grid, 1).endsWith("Downloaded"), 10000);
        File got = new File(BaseApplication.SAVE_PATH, "DRONE_0005.jpg");
        // The downloaded copy must match the card file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(card, "picture/DRONE_0005.jpg").toPath()), Files.readAllBytes(got.toPath()));
        // Once downloaded, a tap opens the viewer instead of downloading again.
        tap(grid, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.media_photo).getVisibility());

        // A long press asks to delete; confirming removes the file from the card and from the
        // grid.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 0), 0, 0);
        confirm();
        Drone.waitFor(() -> grid.getCount() == 5, 10000);
        assertEquals("5 files", status(a));
        assertFalse(new File(card, "picture/DRONE_0006.JPG").exists());
    }

    @Test
    public void cardVideoDownloadsAndPlaysInThePlayerSettingNames() throws Exception {
        // The card content again comes from Drone.start, with two videos.
        drone = Drone.start("SJ");
        MyMediaActivity a = album();
        GridView grid = cardTab(a, R.id.media_card_videos, 2);
        assertEquals("DRONE_0002.MP4\nOn card", label(grid, 0));
        // Video thumbnails go to their own cache folder.
        assertTrue(new File(VideoFtpClient.getVideoThumDirectory(), "DRONE_0002.thm").exists());
        tap(grid, 0);
        Drone.waitFor(() -> label(grid, 0).endsWith("Downloaded"), 10000);
        tap(grid, 0);
        // A downloaded video opens in VideoPlayFilterActivity with its local path as the extra.
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayFilterActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(BaseApplication.SAVE_PATH, "DRONE_0002.MP4").getPath(), play.getStringExtra(VideoPlayFilterActivity.VIDEO_PATH));
        Activity player = Robolectric.buildActivity(VideoPlayFilterActivity.class, play).setup().get();
        TextView position = player.findViewById(R.id.play_position_tv);
        // Polls until the player's position label reads "5 / 5".
        Drone.waitFor(() -> position.getText().toString().equals("5 / 5"), 10000);
    }

    @Test
    public void refusedCardTransferShowsTheFailureAndCachesNoThumbnail() throws Exception {
        // The card refuses to send a folder, so these names' thumbnail and download are refused.
        File card = Files.createTempDirectory("card").toFile();
        // mkdirs creates these names as folders, not files.
        new File(card, "picture/P1.jpg").mkdirs();
        new File(card, "video/V1.mp4").mkdirs();
        drone = Drone.start("SJ", card);
        MyMediaActivity a = album();
        tap(cardTab(a, R.id.media_card_photos, 1), 0);
        Drone.waitFor(() -> status(a).equals("Download failed"), 10000);
        // No thumbnail is cached for the refused photo.
        assertFalse(new File(PhotoFtpClient.getPictureDirectory(), "P1.jpg").exists());
        // A failed download leaves no file behind in the save folder.
        assertFalse(new File(BaseApplication.SAVE_PATH, "P1.jpg").exists());
        tap(cardTab(a, R.id.media_card_videos, 1), 0);
        Drone.waitFor(() -> status(a).equals("Download failed"), 10000);
        // The same holds for videos and their thumbnail folder.
        assertFalse(new File(VideoFtpClient.getVideoThumDirectory(), "V1.mp4").exists());
    }

    @Test
    public void unreachableCardShowsTheFailure() {
        // No drone is started here, so the card cannot be reached.
        MyMediaActivity a = album();
        a.findViewById(R.id.media_card_photos).performClick();
        Drone.waitFor(() -> status(a).equals("Cannot reach the drone's card"), 10000);
        // After the failure the grid stays empty.
        assertEquals(0, ((GridView) a.findViewById(R.id.media_grid)).getCount());
    }

    @Test
    public void cardCountsOnlyJpgAndMp4EndingsPagesFromTheEndAndTakesPlainNames() throws Exception {
        File card = Files.createTempDirectory("card").toFile();
        new File(card, "video").mkdirs();
        new File(card, "picture").mkdirs();
        // Twelve photos, P01.jpg to P12.jpg.
        for (int i = 1; i <= 12; i++) Files.write(new File(card, String.format("picture/P%02d.jpg", i)).toPath(), new byte[]{1});
        // P13.JPG is counted while P14.Jpg and the .thm file are not; of the videos, V1.mp4 and
        // V2.MP4 count and V3.Mp4 does not.
        for (String name : new String[]{"picture/P13.JPG", "picture/P14.Jpg", "picture/P01.thm", "video/V1.mp4", "video/V2.MP4", "video/V3.Mp4"}) {
            Files.write(new File(card, name).toPath(), new byte[]{1});
        }
        drone = Drone.start("SJ", card);
        MyMediaActivity a = album();
        GridView grid = cardTab(a, R.id.media_card_photos, 12);
        // 12 + 1 (P13.JPG) = 13 photos, but the first page shows only 12.
        assertEquals("13 files", status(a));
        // Names are paged from the end of the sorted list, so P13.JPG comes first and P02.jpg is
        // twelfth.
        assertEquals("P13.JPG\nOn card", label(grid, 0));
        assertEquals("P02.jpg\nOn card", label(grid, 11));
        // "More" loads the next page, which holds only P01.jpg.
        a.findViewById(R.id.media_more).performClick();
        Drone.waitFor(() -> grid.getCount() == 13, 10000);
        assertEquals("P01.jpg\nOn card", label(grid, 12));
        // The button hides once every file is shown.
        assertEquals(View.GONE, a.findViewById(R.id.media_more).getVisibility());
        cardTab(a, R.id.media_card_videos, 2);
        // V1.mp4 and V2.MP4 give 2.
        assertEquals("2 files", status(a));

        for (Class<?> c : new Class<?>[]{PhotoFtpClient.class, VideoFtpClient.class}) {
            // isPlainFileName is private, so it is reached by reflection. A bare name passes,
            // while parent paths, slashes, "..", "." and the empty string fail in both clients.
            assertTrue(ReflectionHelpers.callStaticMethod(c, "isPlainFileName", ReflectionHelpers.ClassParameter.from(String.class, "a.jpg")));
            for (String bad : new String[]{"../a.jpg", "x/a.mp4", "..", ".", ""}) {
                assertFalse(bad, ReflectionHelpers.callStaticMethod(c, "isPlainFileName", ReflectionHelpers.ClassParameter.from(String.class, bad)));
            }
        }
    }

    @Test
    public void offerButtonShowsOutsideChinaInEnglishCountsAndComposesTheEmail() {
        MyMediaActivity a = album();
        // A fix outside China shows the offer, with its English label.
        View offer = offerAfterFix(a, PARIS);
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertEquals("Free Battery", ((TextView) offer).getText().toString());
        // Showing the button counts one showing.
        assertEquals(1, ConfigSPUtils.getInstance().getShowCount());
        offer.performClick();
        // A click is counted before the confirm dialog appears.
        assertEquals(1, ConfigSPUtils.getInstance().getClickCount());
        confirm();
        Intent email = shadowOf(a).getNextStartedActivity();
        // After confirming, an e-mail is composed with SENDTO to the configured address.
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"battery@shop.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A phone with no e-mail app: nothing opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        offer.performClick();
        confirm();
        // Confirming again must start nothing and must not crash.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // A fix inside China hides the button and adds no showing.
        assertEquals(View.GONE, offerAfterFix(album(), BEIJING).getVisibility());
        assertEquals(1, ConfigSPUtils.getInstance().getShowCount());
        // A screen closed before its fix came no longer asks for it.
        offerAfterFix(albumController().pause().stop().destroy().get(), PARIS);
        assertEquals(1, ConfigSPUtils.getInstance().getShowCount());
    }

    @Test
    public void offerButtonStopsAfterTenShowingsOrFiveClicks() {
        // One showing and one click short of the limits.
        ConfigSPUtils.getInstance().setShowCount(9);
        ConfigSPUtils.getInstance().setClickCount(4);
        // This showing is the tenth.
        View offer = offerAfterFix(album(), PARIS);
        assertEquals(View.VISIBLE, offer.getVisibility());
        offer.performClick();
        // The fifth click hides the button at once.
        assertEquals(View.GONE, offer.getVisibility());
        ConfigSPUtils.getInstance().setClickCount(0);
        // With clicks reset, ten showings alone still keep it hidden, and the count stays at 10.
        assertEquals(View.GONE, offerAfterFix(album(), PARIS).getVisibility());
        assertEquals(10, ConfigSPUtils.getInstance().getShowCount());
    }

    @Test
    public void configRefreshStoresTheServedJsonThatTheNextAlbumUses() throws Exception {
        // Port 0 lets the server pick a free port; it serves the JSON file from the stubs folder.
        configServer = new ConfigServer(0, new File("stubs/standin/config/app-config.json")).start();
        // The app reads its config address from this system property.
        System.setProperty("config_url", configServer.url());
        // Starting HomeActivity triggers the config refresh in the background.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits until the served JSON is stored in the preferences.
        Drone.waitFor(() -> ConfigSPUtils.getInstance().getJson().contains("Free Propellers"), 10000);
        // The next album reads the stored JSON, so its offer label changes.
        assertEquals("Free Propellers", ((TextView) offerAfterFix(album(), PARIS)).getText().toString());
    }
}
