package standin.drone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the drone's camera (part of the drone stand-in, see DroneStandIn): serves camera
 * frames on the video port to every app that connects, about FPS frames a second, each a JPEG
 * drawn from the frame counter.
 *
 * It writes the stream layout that the app's BasePlayActivity reads (told at its runStream):
 * right after connecting an 'I' record with the info text
 *   "firVersion=V1.0.0;deviceId=1;band=2.4G;width=1280;height=720;fps=10"
 * and then a 'J' record for each frame, a JPEG of WIDTH x HEIGHT.
 *
 * Picture of frame n: dark blue background; a yellow (255, 220, 0) square of SQUARE pixels whose
 * top left corner is at x = (n * 16) % (WIDTH - SQUARE), y = (HEIGHT - SQUARE) / 2; the frame
 * number n in white seven-segment digits at the bottom left.
 * Gesture marker: the MARKER x MARKER block at the top left corner is black while gesture is -1
 * and grey with level (gesture + 1) * 40 in R, G and B (so also in the luma Y of the app's NV21
 * frames) while gesture is 0 to 5. A reader takes the mean level L of the block's middle and
 * reads gesture = round(L / 40) - 1.
 */
public class CameraFeed {
    static final int WIDTH = 1280, HEIGHT = 720, FPS = 10, SQUARE = 160, MARKER = 64;

    final DroneStandIn drone;
    /** The hand gesture the camera sees now (-1: none; 0 record, 1 photo, ... as JNIManage). */
    public volatile int gesture = -1;
    /** Frames drawn so far. */
    public volatile int frame;

    private ServerSocket server;
    private final List<DataOutputStream> clients = new CopyOnWriteArrayList<>();

    CameraFeed(DroneStandIn drone) {
        this.drone = drone;
    }

    void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(drone.host), drone.videoPort));
        drone.loop("drone-video-accept", () -> {
            Socket s = server.accept();
            s.setTcpNoDelay(true);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            String info = "firVersion=V1.0.0;deviceId=1;band=2.4G;width=" + WIDTH + ";height=" + HEIGHT + ";fps=" + FPS;
            if (send(out, 'I', info.getBytes(StandardCharsets.UTF_8))) clients.add(out);
        });
        drone.loop("drone-video", () -> {
            if (!clients.isEmpty()) {
                byte[] jpeg = render(frame++);
                for (DataOutputStream out : clients) {
                    if (!send(out, 'J', jpeg)) clients.remove(out);
                }
            }
            Thread.sleep(1000 / FPS);
        });
    }

    void stop() {
        try {
            if (server != null) server.close();
            for (DataOutputStream out : clients) out.close();
        } catch (Exception ignored) {
        }
        clients.clear();
    }

    private static boolean send(DataOutputStream out, char type, byte[] payload) {
        try {
            out.writeByte(type);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    byte[] render(int n) throws Exception {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(10, 20, 60));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(new Color(255, 220, 0));
        g.fillRect((n * 16) % (WIDTH - SQUARE), (HEIGHT - SQUARE) / 2, SQUARE, SQUARE);
        int level = gesture < 0 ? 0 : Math.min(255, (gesture + 1) * 40);
        g.setColor(new Color(level, level, level));
        g.fillRect(0, 0, MARKER, MARKER);
        g.setColor(Color.WHITE);
        String digits = Integer.toString(n);
        for (int i = 0; i < digits.length(); i++) digit(g, digits.charAt(i) - '0', 40 + i * 60, HEIGHT - 130);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Segments a to g of each digit, as bits 0 to 6. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /** Draws one seven-segment digit, 40 x 80 pixels, top left at x, y. */
    private static void digit(Graphics2D g, int d, int x, int y) {
        int s = SEGMENTS[d], w = 40, h = 40, t = 8;
        if ((s & 1) != 0) g.fillRect(x, y, w, t);
        if ((s & 2) != 0) g.fillRect(x + w - t, y, t, h);
        if ((s & 4) != 0) g.fillRect(x + w - t, y + h, t, h);
        if ((s & 8) != 0) g.fillRect(x, y + 2 * h - t, w, t);
        if ((s & 16) != 0) g.fillRect(x, y + h, t, h);
        if ((s & 32) != 0) g.fillRect(x, y, t, h);
        if ((s & 64) != 0) g.fillRect(x, y + h - t / 2, w, t);
    }
}
