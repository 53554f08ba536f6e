package standin.shadows;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native library "detector-lib" behind com.valdelix.macrochip.sdk.JNIManage
 * (hand gestures and target tracking), which cannot be had here. A Robolectric shadow: it replaces
 * the loadLibrary block and the natives that NcHandThread and TrackThread call, and computes each
 * answer from the frame it is given.
 * Hand gestures: the drone stand-in's CameraFeed marks a gesture in the 64 x 64 block at the top
 * left of a frame, grey level (gesture + 1) * 40; the detector reads the mean level L of the
 * block's middle (JPEG: decoded; YUV: the luma plane) as round(L / 40) - 1 and gives 0 (record)
 * or 1 (photo), any other frame -1 (no hand).
 * Tracking: the box selected on the screen (follow data, x y w h in frame pixels) is returned for
 * every frame while it lies inside that frame's size (read from the JPEG header); once it does
 * not, the target counts as lost.
 */
@Implements(className = "com.valdelix.macrochip.sdk.JNIManage")
public class ShadowJNIManage {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static boolean NCHandInit(AssetManager asset) {
        return true;
    }

    @Implementation
    public static void NCHandRelease() {
    }

    @Implementation
    public static int NCHandDetectorByJpeg(byte[] buffer) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(buffer));
            if (img == null || img.getWidth() < 48 || img.getHeight() < 48) return -1;
            long sum = 0;
            for (int y = 16; y < 48; y++) {
                for (int x = 16; x < 48; x++) {
                    int rgb = img.getRGB(x, y);
                    sum += (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
                }
            }
            return gesture(sum / (32 * 32));
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    public static int NCHandDetector(int width, int height, byte[] buffer) {
        if (width < 48 || height < 48 || buffer.length < width * height) return -1;
        long sum = 0;
        for (int y = 16; y < 48; y++) {
            for (int x = 16; x < 48; x++) sum += buffer[y * width + x] & 0xff;
        }
        return gesture(sum / (32 * 32));
    }

    private static int gesture(long level) {
        int gesture = Math.round(level / 40f) - 1;
        return gesture == 0 || gesture == 1 ? gesture : -1;
    }

    /**
     * Returns true when the target is lost; arr receives the tracked box (x, y, w, h).
     */
    @Implementation
    public static boolean setJpegData(byte[] data, int[] arr, boolean isCamera, int[] ints) {
        int[] size = jpegSize(data);
        return track(size == null ? 0 : size[0], size == null ? 0 : size[1], arr, isCamera, ints);
    }

    @Implementation
    public static boolean setYUVData(byte[] data, int width, int height, int[] arr, boolean isCamera, int[] ints) {
        return track(width, height, arr, isCamera, ints);
    }

    private static boolean track(int width, int height, int[] arr, boolean follow, int[] box) {
        java.util.Arrays.fill(arr, 0);
        if (!follow || box == null) {
            return false;
        }
        if (box[0] < 0 || box[1] < 0 || box[0] + box[2] > width || box[1] + box[3] > height) {
            return true;
        }
        System.arraycopy(box, 0, arr, 0, 4);
        return false;
    }

    /** Width and height from the JPEG's start-of-frame segment, or null. */
    static int[] jpegSize(byte[] d) {
        for (int i = 2; d != null && i + 8 < d.length; ) {
            if ((d[i] & 0xff) != 0xff) return null;
            int marker = d[i + 1] & 0xff;
            if (marker >= 0xc0 && marker <= 0xc3) {
                return new int[]{((d[i + 7] & 0xff) << 8) | (d[i + 8] & 0xff), ((d[i + 5] & 0xff) << 8) | (d[i + 6] & 0xff)};
            }
            i += 2 + (((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff));
        }
        return null;
    }
}
