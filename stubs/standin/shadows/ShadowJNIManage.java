package standin.shadows;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native library "detector-lib" behind com.valdelix.macrochip.sdk.JNIManage
 * (hand gestures and target tracking), which cannot be had here. A Robolectric shadow: it replaces
 * the loadLibrary block and the natives that NcHandThread and TrackThread call, and computes each
 * answer from the frame it is given.
 * Hand gestures: a JPEG frame that carries a comment segment (FF FE) with the text
 * "gesture=record" gives 0 (record), "gesture=photo" gives 1 (photo); any other frame gives -1
 * (no hand). The drone stand-in's CameraFeed marks its frames that way.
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
        String comment = jpegComment(buffer);
        if ("gesture=record".equals(comment)) return 0;
        if ("gesture=photo".equals(comment)) return 1;
        return -1;
    }

    @Implementation
    public static int NCHandDetector(int width, int height, byte[] buffer) {
        // Raw YUV frames carry no mark.
        return -1;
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

    /** The text of the JPEG's first comment segment before the image data, or null. */
    static String jpegComment(byte[] d) {
        for (int i = 2; d != null && i + 4 < d.length; ) {
            if ((d[i] & 0xff) != 0xff || (d[i + 1] & 0xff) == 0xda) return null;
            int length = ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
            if ((d[i + 1] & 0xff) == 0xfe) {
                return new String(d, i + 4, Math.min(length - 2, d.length - i - 4), StandardCharsets.US_ASCII).trim();
            }
            i += 2 + length;
        }
        return null;
    }
}
