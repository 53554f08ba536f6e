package standin.drone;

import com.valdelix.baselibrary.helper.MjpegAvi;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the drone's photo and video card (part of the drone stand-in, see DroneStandIn):
 * serves DroneStandIn.cardDir over FTP (Apache FtpServer) on the drone's host and FTP port, to the
 * anonymous user, who may also delete. When the folder has no "picture" folder yet, it is filled
 * with what the drone's camera took:
 *   picture/DRONE_0001.jpg .. DRONE_0005.jpg, camera frames (JPEG 1280 x 720), each with its
 *           thumbnail DRONE_000n.thm (JPEG 160 x 90), and DRONE_0006.JPG without one;
 *   video/DRONE_0001.mp4 and DRONE_0002.MP4, 5 camera frames each in Motion-JPEG AVI (what the
 *           app's player reads), with thumbnails DRONE_0001.thm and DRONE_0002.thm.
 */
class DroneCard {
    static final int PHOTOS = 5, VIDEO_FRAMES = 5;

    final DroneStandIn drone;
    private FtpServer server;

    DroneCard(DroneStandIn drone) {
        this.drone = drone;
    }

    void start() throws Exception {
        if (!new File(drone.cardDir, "picture").exists()) fill();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(drone.host);
        listener.setPort(drone.ftpPort);
        factory.addListener("default", listener.createListener());
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(true);
        factory.setConnectionConfig(connections.createConnectionConfig());
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(drone.cardDir.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    void stop() {
        if (server != null) server.stop();
    }

    private void fill() throws Exception {
        File picture = new File(drone.cardDir, "picture"), video = new File(drone.cardDir, "video");
        picture.mkdirs();
        video.mkdirs();
        CameraFeed camera = new CameraFeed(drone);
        for (int i = 1; i <= PHOTOS + 1; i++) {
            byte[] jpeg = camera.render(i * 10);
            String name = String.format("DRONE_%04d", i);
            Files.write(new File(picture, name + (i <= PHOTOS ? ".jpg" : ".JPG")).toPath(), jpeg);
            if (i <= PHOTOS) Files.write(new File(picture, name + ".thm").toPath(), thumbnail(jpeg));
        }
        for (int i = 1; i <= 2; i++) {
            String name = String.format("DRONE_%04d", i);
            try (MjpegAvi.Writer writer = new MjpegAvi.Writer(new File(video, name + (i == 1 ? ".mp4" : ".MP4")),
                    CameraFeed.WIDTH, CameraFeed.HEIGHT, false)) {
                for (int f = 0; f < VIDEO_FRAMES; f++) {
                    byte[] jpeg = camera.render(i * 100 + f);
                    writer.addFrame(jpeg);
                    if (f == 0) Files.write(new File(video, name + ".thm").toPath(), thumbnail(jpeg));
                }
            }
        }
    }

    private static byte[] thumbnail(byte[] jpeg) throws Exception {
        BufferedImage small = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(ImageIO.read(new ByteArrayInputStream(jpeg)), 0, 0, 160, 90, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }
}
