package standin.drone;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the drone (a device that cannot be had here). It listens on loopback like the
 * drone's Wi-Fi side: a TCP port and a UDP port for frames, a video port for the camera and an FTP
 * port for its card. The protocol handler ("SJ" for SHI_JI, "LG" for LAN_GUANG) keeps the simulated
 * state, answers the command frames and sends telemetry on every tick.
 * Run: java standin.drone.DroneStandIn SJ|LG [host tcpPort udpPort videoPort ftpPort cardDir]
 */
public class DroneStandIn {

    /** One drone protocol: reacts to what the app sends and sends telemetry on each tick. */
    public interface Protocol {
        void onTcp(byte[] data);

        void onUdp(byte[] data);

        /** Called every TICK_MS while the drone runs. */
        void tick();
    }

    public static final int TICK_MS = 200;

    public final String protocolName;
    public final Protocol protocol;
    final String host;
    final int tcpPort, udpPort, videoPort, ftpPort;
    final File cardDir;
    /** Every frame received from the app, as lower-case hex, in order. */
    public final List<String> received = new ArrayList<>();

    private volatile boolean running;
    private ServerSocket tcpServer;
    private volatile Socket tcpClient;
    private DatagramSocket udp;
    private volatile SocketAddress udpPeer;
    private CameraFeed camera;
    private DroneCard card;
    private final List<Thread> threads = new ArrayList<>();

    public DroneStandIn(String protocolName, String host, int tcpPort, int udpPort, int videoPort, int ftpPort, File cardDir) {
        this.protocolName = protocolName;
        this.host = host;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.videoPort = videoPort;
        this.ftpPort = ftpPort;
        this.cardDir = cardDir;
        this.protocol = "LG".equals(protocolName) ? new LgDrone(this) : new SjDrone(this);
    }

    public DroneStandIn start() throws Exception {
        running = true;
        InetAddress address = InetAddress.getByName(host);
        tcpServer = new ServerSocket();
        tcpServer.setReuseAddress(true);
        tcpServer.bind(new InetSocketAddress(address, tcpPort));
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(address, udpPort));
        loop("drone-tcp", this::acceptTcp);
        loop("drone-udp", this::readUdp);
        loop("drone-tick", () -> {
            protocol.tick();
            Thread.sleep(TICK_MS);
        });
        camera = new CameraFeed(this);
        camera.start();
        card = new DroneCard(this);
        card.start();
        return this;
    }

    public void stop() {
        running = false;
        close(tcpServer);
        close(tcpClient);
        if (udp != null) udp.close();
        if (camera != null) camera.stop();
        if (card != null) card.stop();
        for (Thread t : threads) t.interrupt();
    }

    public boolean isRunning() {
        return running;
    }

    /** Sends a frame to the app's TCP link; dropped while no app is connected. */
    public void sendTcp(byte[] data) {
        Socket s = tcpClient;
        if (s == null) return;
        try {
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                out.write(data);
                out.flush();
            }
        } catch (Exception e) {
            tcpClient = null;
        }
    }

    /** Sends a frame to the address the app's UDP link last sent from; dropped before that. */
    public void sendUdp(byte[] data) {
        SocketAddress peer = udpPeer;
        if (peer == null) return;
        try {
            udp.send(new DatagramPacket(data, data.length, peer));
        } catch (Exception ignored) {
        }
    }

    /** The camera, whose gesture and frame fields tests may read and set. */
    public CameraFeed camera() {
        return camera;
    }

    /** True once the app has connected its TCP link. */
    public boolean isConnected() {
        return tcpClient != null;
    }

    /** The frames received so far whose hex starts with the prefix. */
    public List<String> receivedStartingWith(String hexPrefix) {
        List<String> out = new ArrayList<>();
        synchronized (received) {
            for (String s : received) if (s.startsWith(hexPrefix)) out.add(s);
        }
        return out;
    }

    private void acceptTcp() throws Exception {
        Socket s = tcpServer.accept();
        close(tcpClient);
        tcpClient = s;
        new Thread(() -> readTcp(s), "drone-tcp-read").start();
    }

    private void readTcp(Socket s) {
        byte[] buf = new byte[4096];
        try {
            InputStream in = s.getInputStream();
            int n;
            while (running && (n = in.read(buf)) > 0) {
                byte[] data = Arrays.copyOf(buf, n);
                record(data);
                protocol.onTcp(data);
            }
        } catch (Exception ignored) {
        }
    }

    private void readUdp() throws Exception {
        byte[] buf = new byte[2048];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        udp.receive(p);
        udpPeer = p.getSocketAddress();
        byte[] data = Arrays.copyOf(buf, p.getLength());
        record(data);
        protocol.onUdp(data);
    }

    private void record(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b));
        synchronized (received) {
            received.add(sb.toString());
        }
    }

    interface Step {
        void run() throws Exception;
    }

    void loop(String name, Step step) {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    step.run();
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    if (!running) return;
                }
            }
        }, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        String protocol = args.length > 0 ? args[0] : "SJ";
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        int tcp = args.length > 2 ? Integer.parseInt(args[2]) : 28060;
        int udp = args.length > 3 ? Integer.parseInt(args[3]) : 28061;
        int video = args.length > 4 ? Integer.parseInt(args[4]) : 28062;
        int ftp = args.length > 5 ? Integer.parseInt(args[5]) : 28021;
        File card = new File(args.length > 6 ? args[6] : "target/drone-card");
        new DroneStandIn(protocol, host, tcp, udp, video, ftp, card).start();
        System.out.println("drone stand-in " + protocol + " on " + host + " tcp " + tcp + " udp " + udp);
        Thread.currentThread().join();
    }
}
