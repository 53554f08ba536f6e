/*
 * Robolectric tests, with native graphics so bitmaps decode and views draw, of the control
 * screens' live camera, saved photos and AVI videos, the audio permission flow, VR and flip
 * drawing, and playback in VideoPlayFilterActivity. Activities are built through start so tearDown
 * can pause, stop and destroy each one, then stop the drone and reset PlayInfo.streamType to JPEG.
 * Saved files are found by suffix under BaseApplication.SAVE_PATH. Frame content is checked by
 * locating the drone camera's yellow square in decoded JPEGs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.helper.MjpegAvi;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.LgControlActivity;
import com.valdelix.macrochip.sj.gps.pro.activity.MyMediaActivity;
import com.valdelix.macrochip.sj.gps.pro.view.FollowView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.drone.DroneStandIn;
import testsupport.Drone;

/** Live camera, photo, video, audio, VR and flip of the control screens, and the video player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w800dp-h400dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

    private DroneStandIn drone;
    /**
     * Every activity built by start, so that tearDown can close each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // pause, stop and destroy follow the lifecycle order.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        if (drone != null) drone.stop();
        // The static stream type is reset so a test that changes it doesn't affect the next one.
        PlayInfo.streamType = PlayInfo.StreamType.JPEG;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start and resume; a null intent builds the activity with a default
        // intent.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The SJ control screen with the drone's picture showing. */
    private ControlActivity liveControl() throws Exception {
        drone = Drone.start("SJ");
        ControlActivity activity = start(ControlActivity.class, null);
        // The screen counts as live once the play view holds a first frame, waiting 10 s at most.
        Drone.waitFor(() -> activity.getPlayView().getFrame() != null, 10000);
        return activity;
    }

    private static File[] saved(String suffix) {
        File[] files = new File(BaseApplication.SAVE_PATH).listFiles((d, name) -> name.endsWith(suffix));
        // listFiles gives null when the directory doesn't exist; that becomes an empty array, so
        // counts start at 0.
        return files == null ? new File[0] : files;
    }

    private static File newest(String suffix) {
        File[] files = saved(suffix);
        // Sorted by path, with the last taken as newest; an empty array throws, so callers save a
        // file first.
        Arrays.sort(files);
        return files[files.length - 1];
    }

    /** Where the drone stand-in's yellow square stands in a frame, in its steps of 16 pixels. */
    private static int square(byte[] jpeg) {
        int x = Drone.squareX(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        // A negative x means no square and maps to -1; otherwise x is rounded to 16-pixel steps,
        // so x = 40 gives round(2.5) = 3.
        return x < 0 ? -1 : Math.round(x / 16f);
    }

    /** The picture view drawn as the screen shows it. */
    private static Bitmap drawn(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view into an ARGB bitmap of its own size, as the screen would show it.
        view.draw(new Canvas(b));
        return b;
    }

    private static boolean bright(int color) {
        // All three channels above 200 count as bright.
        return Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200;
    }

    @Test
    public void controlScreenShowsTheCameraAndFadesItsCoverOnTheFirstFrame() throws Exception {
        ControlActivity activity = liveControl();
        ViewGroup layout = (ViewGroup) activity.getPlayView().getParent();
        // The play view comes first in its parent, and FollowView sits above it as the second
        // child.
        assertEquals(activity.getPlayView(), layout.getChildAt(0));
        assertTrue(layout.getChildAt(1) instanceof FollowView);
        // Live frames are 1280 wide, and the firmware version is read from the drone.
        assertEquals(1280, activity.getPlayView().getFrame().getWidth());
        assertEquals("V1.0.0", PlayInfo.firVersion);
        View cover = activity.findViewById(R.id.background_iv);
        // The cover fades to alpha 0 after the first frame.
        Drone.waitFor(() -> cover.getAlpha() == 0f, 5000);
    }

    @Test
    public void lgScreenFadesItsCoverWhenTheFirstFrameIsDecoded() throws Exception {
        drone = Drone.start("LG");
        LgControlActivity activity = start(LgControlActivity.class, null);
        View cover = activity.findViewById(R.id.background_iv);
        Drone.waitFor(() -> cover.getAlpha() == 0f, 10000);
        // The LG screen fades its cover only once a frame has been decoded.
        assertTrue(activity.getPlayView().getFrame() != null);
    }

    @Test
    public void photoButtonSavesAJpegOfTheDroneTypesSizeAndPlaysTheShutter() throws Exception {
        ControlActivity activity = liveControl();
        // Counting before the click keeps an earlier photo from passing the check.
        int before = saved(".jpg").length;
        activity.findViewById(R.id.photo_btn).performClick();
        Drone.waitFor(() -> saved(".jpg").length > before, 10000);
        File photo = newest(".jpg");
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The photo is 2048 by 1152, a different size from the 1280-wide live frame.
        assertEquals(2048, b.getWidth());
        assertEquals(1152, b.getHeight());
        // The shutter is asked for after the photo is saved: its sound is loaded, then played.
        Drone.waitFor(() -> ReflectionHelpers.<SparseIntArray>getStaticField(SoundPoolUtil.class, "sounds").get(R.raw.mic_photograph) != 0, 5000);
        SoundPool pool = ReflectionHelpers.getStaticField(SoundPoolUtil.class, "soundPool");
        // Reporting the load as done lets the pool play the shutter.
        shadowOf(pool).notifyResourceLoaded(R.raw.mic_photograph, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.mic_photograph));
    }

    @Test
    public void recordButtonWritesTheFramesBetweenStartAndStopToAClosedVideo() throws Exception {
        ControlActivity activity = liveControl();
        View rec = activity.findViewById(R.id.rec_video_btn);
        rec.performClick();
        // The button's tag holds whether recording is on.
        assertEquals(true, rec.getTag());
        int first = drone.camera().frame;
        // At least 10 camera frames pass between start and stop.
        Drone.waitFor(() -> drone.camera().frame >= first + 10, 10000);
        rec.performClick();
        assertEquals(false, rec.getTag());
        File video = newest(".avi");
        try (MjpegAvi.Reader reader = new MjpegAvi.Reader(video)) {
            int count = reader.getFrameCount();
            assertTrue(count + " frames", count >= 5);
            // floorMod keeps the square's step difference in 0..69 even when the last frame's
            // position is lower. One step per frame gives count - 1, so no frame was dropped or
            // repeated.
            int steps = Math.floorMod(square(reader.getFrame(count - 1)) - square(reader.getFrame(0)), 70);
            assertEquals("the frames follow one another", count - 1, steps);
        }
        byte[] riff = Files.readAllBytes(video.toPath());
        // The RIFF size at bytes 4 to 7, little-endian, equals the file length minus 8, so the
        // header was finished when recording stopped.
        assertEquals(riff.length - 8, ByteBuffer.wrap(riff, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    @Test
    public void audioButtonAsksForTheMicrophoneAndTheVideoThenHoldsSound() throws Exception {
        ControlActivity activity = liveControl();
        View audio = activity.findViewById(R.id.audio_record_btn);
        audio.performClick();
        // The click asks for the microphone through the permission request activity; the tag stays
        // false until permission is granted.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertEquals(false, audio.getTag());
        // Replies with RECORD_AUDIO granted, in the extras the request activity returns.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.RECORD_AUDIO})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        Drone.run(50);
        // The tag turns true once the grant is handled.
        assertEquals(true, audio.getTag());
        View rec = activity.findViewById(R.id.rec_video_btn);
        rec.performClick();
        // Records for Drone.run(800) with sound on.
        Drone.run(800);
        rec.performClick();
        File video = newest(".avi");
        byte[] head = Files.readAllBytes(video.toPath());
        // 01wb is the AVI chunk id for audio data; ISO-8859-1 maps each byte to one char, so the
        // search works on raw bytes.
        assertTrue(new String(head, "ISO-8859-1").contains("01wb"));
    }

    @Test
    public void vrAndFlipButtonsChangeWhatThePictureShows() throws Exception {
        ControlActivity activity = liveControl();
        // After gesture is set to 5, waiting past two more frames makes sure the picture shown
        // reflects it.
        drone.camera().gesture = 5;
        int after = drone.camera().frame + 2;
        Drone.waitFor(() -> drone.camera().frame > after, 5000);
        BasePlayActivity.PlayView view = activity.getPlayView();
        int w = view.getWidth(), h = view.getHeight();
        Bitmap plain = drawn(view);
        // The plain picture is bright at the top-left but not just right of the middle.
        assertTrue(bright(plain.getPixel(2, 2)));
        assertFalse(bright(plain.getPixel(w / 2 + 2, 2)));
        activity.findViewById(R.id.vr_btn).performClick();
        Bitmap vr = drawn(view);
        // VR shows the picture twice side by side, so both halves are bright at their top-left.
        assertTrue(bright(vr.getPixel(2, 2)) && bright(vr.getPixel(w / 2 + 2, 2)));
        // VR is turned off again before flipping, so only the flip is checked.
        activity.findViewById(R.id.vr_btn).performClick();
        activity.findViewById(R.id.rev_btn).performClick();
        Bitmap rev = drawn(view);
        // Flipped, the bright corner moves to the bottom-right.
        assertTrue(bright(rev.getPixel(w - 3, h - 3)));
        assertFalse(bright(rev.getPixel(2, 2)));
    }

    @Test
    public void albumPlaysARecordedVideoFrameByFrame() throws Exception {
        ControlActivity control = liveControl();
        View rec = control.findViewById(R.id.rec_video_btn);
        rec.performClick();
        Drone.run(700);
        rec.performClick();
        int count;
        try (MjpegAvi.Reader reader = new MjpegAvi.Reader(newest(".avi"))) {
            // The frame count of the recording is the number the player must reach.
            count = reader.getFrameCount();
        }
        control.findViewById(R.id.album_btn).performClick();
        // The album is built from the intent the control screen started.
        MyMediaActivity album = start(MyMediaActivity.class, shadowOf(control).getNextStartedActivity());
        album.findViewById(R.id.media_phone_videos).performClick();
        GridView grid = album.findViewById(R.id.media_grid);
        // Item 0 of the phone videos opens the player.
        grid.performItemClick(null, 0, 0);
        VideoPlayFilterActivity player = start(VideoPlayFilterActivity.class, shadowOf(album).getNextStartedActivity());
        TextView position = player.findViewById(R.id.play_position_tv);
        // The position reads "frame / total", so count / count means every frame was shown.
        Drone.waitFor(() -> position.getText().toString().equals(count + " / " + count), 5000);
        assertEquals(1280, player.getPlayView().getFrame().getWidth());
    }

    @Test
    public void playerSaysSoWhenAFileHoldsNoVideo() throws Exception {
        File file = new File(BaseApplication.SAVE_PATH, "broken.mp4");
        // A file holding text, not video.
        Files.write(file.toPath(), "no video".getBytes());
        VideoPlayFilterActivity player = start(VideoPlayFilterActivity.class, new Intent().putExtra(VideoPlayFilterActivity.VIDEO_PATH, file.getPath()));
        TextView position = player.findViewById(R.id.play_position_tv);
        // The player reports the failure in its position text.
        Drone.waitFor(() -> position.getText().toString().equals("Cannot play this file"), 5000);
    }
}
