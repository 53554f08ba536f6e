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
 * Tracking: when following starts with a new selection (follow data, x y w h in frame pixels),
 * the box's luma (YUV: the Y plane; JPEG: the decoded grey level) sampled every STEP pixels is
 * kept as the target. On each next frame the target is looked for within REACH pixels of its last
 * place (sum of absolute differences, on a 2 * STEP grid, then pixel by pixel around the best)
 * and the moved box is returned. Only boxes inside the frame are searched; when the best one differs by
 * more than LOST per sample (the target changed, or left the frame), the target counts as lost.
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
                    sum += grey(img.getRGB(x, y));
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
        if (!isCamera || ints == null) {
            return track(null, 0, 0, arr, false, ints);
        }
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            int width = img.getWidth();
            int height = img.getHeight();
            int[] rgb = img.getRGB(0, 0, width, height, null, 0, width);
            byte[] luma = new byte[width * height];
            for (int i = 0; i < luma.length; i++) luma[i] = (byte) grey(rgb[i]);
            return track(luma, width, height, arr, true, ints);
        } catch (Exception e) {
            return true;
        }
    }

    @Implementation
    public static boolean setYUVData(byte[] data, int width, int height, int[] arr, boolean isCamera, int[] ints) {
        return track(data, width, height, arr, isCamera, ints);
    }

    /** Pixels between the samples of the target's picture, and the search reach from its last place. */
    private static final int STEP = 4, REACH = 128;
    /** A mean luma difference per sample above this is a poor match: the target is lost. */
    private static final int LOST = 24;

    /** The selection following started with (each new selection is a new array). */
    private static int[] selection;
    /** The target's luma, sampled every STEP pixels of the selected box. */
    private static int[] target;
    /** The box where the target was last found. */
    private static final int[] box = new int[4];

    private static synchronized boolean track(byte[] luma, int width, int height, int[] arr, boolean follow, int[] ints) {
        java.util.Arrays.fill(arr, 0);
        if (!follow || ints == null) {
            selection = null;
            return false;
        }
        if (ints != selection) {
            if (ints[2] < STEP || ints[3] < STEP || !inside(ints[0], ints[1], ints[2], ints[3], width, height)) {
                return true;
            }
            selection = ints;
            System.arraycopy(ints, 0, box, 0, 4);
            target = new int[(ints[2] / STEP) * (ints[3] / STEP)];
            for (int j = 0, k = 0; j < ints[3] / STEP; j++) {
                for (int i = 0; i < ints[2] / STEP; i++) target[k++] = luma[(ints[1] + j * STEP) * width + ints[0] + i * STEP] & 0xff;
            }
        } else {
            // a search every 2 * STEP pixels of the window around the last place, then a pixel by
            // pixel one around the best
            long best = Long.MAX_VALUE;
            int bestX = box[0], bestY = box[1];
            int[][] passes = {{2 * STEP, REACH}, {1, 2 * STEP - 1}};
            for (int[] pass : passes) {
                int fromX = bestX, fromY = bestY;
                for (int y = fromY - pass[1]; y <= fromY + pass[1]; y += pass[0]) {
                    for (int x = fromX - pass[1]; x <= fromX + pass[1]; x += pass[0]) {
                        long sad = inside(x, y, box[2], box[3], width, height) ? difference(luma, width, x, y, box[2] / STEP, best) : Long.MAX_VALUE;
                        if (sad < best) {
                            best = sad;
                            bestX = x;
                            bestY = y;
                        }
                    }
                }
            }
            if (best > (long) LOST * target.length) {
                return true;
            }
            box[0] = bestX;
            box[1] = bestY;
        }
        System.arraycopy(box, 0, arr, 0, 4);
        return false;
    }

    private static boolean inside(int x, int y, int w, int h, int width, int height) {
        return x >= 0 && y >= 0 && x + w <= width && y + h <= height;
    }

    /**
     * Sum of absolute differences between the target and the frame's luma with its box at x, y;
     * the count stops once it reaches limit.
     */
    private static long difference(byte[] luma, int width, int x, int y, int columns, long limit) {
        long sum = 0;
        for (int k = 0, row = y * width + x; k < target.length && sum < limit; row += STEP * width) {
            for (int i = 0; i < columns; i++, k++) {
                sum += Math.abs((luma[row + i * STEP] & 0xff) - target[k]);
            }
        }
        return sum;
    }

    private static int grey(int rgb) {
        return (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
    }
}
