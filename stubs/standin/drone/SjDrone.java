package standin.drone;

import java.io.ByteArrayOutputStream;

/**
 * Part of the drone stand-in (see DroneStandIn): the SHI_JI protocol. Keeps a simulated drone
 * (position, height, speed, heading, voltages, GPS fix, fly state) and sends it on every tick as
 * telemetry frames {@code 5a 5f LEN ID payload... XOR} over TCP, encoded the way the app decodes
 * them (MyApplication.onTcpReceiveData, AnalysisUtils.sjrc, ControlActivity.data):
 * <ul>
 * <li>id 00: plane voltage, remote voltage; each 2 bytes little-endian, hundredths of a volt</li>
 * <li>id 01: longitude, latitude (4 bytes little-endian each, degrees * 10^7), GPS status (0..3),
 * heading (2 bytes big-endian, degrees), tilt front/back, tilt left/right (one signed byte each)</li>
 * <li>id 02: distance from home, height, speed, vertical speed (2 bytes little-endian each, signed
 * tenths) and a status byte (0x0F while on the ground)</li>
 * <li>id 0b: fly state (0 settings received, 1 send settings, 2 landed, 3 took off, 8 emergency
 * stop, 15 low battery), sent when it changes</li>
 * <li>id 05: alert text (GBK), sent every second while a condition holds (no GPS fix, low
 * battery, going home) or on {@link #alert(String)}; id 06 (no payload) once it clears</li>
 * <li>id 07: follow state (0 off, 1 following the phone), sent when it changes</li>
 * <li>id 08: waypoint state (1 received, 2 flying, 4 done, 5 not flying)</li>
 * <li>id 0c: calibration state, one per tick, queued by {@link #calibrate(int...)}</li>
 * <li>id 03 / 04: the remote's photo key / record key (16 start, 32 stop):
 * {@link #remotePhoto()}, {@link #remoteRecord(boolean)}</li>
 * </ul>
 * LEN counts the id and the payload; XOR covers LEN to the last payload byte.
 * The app's command frames ({@code 5a 55 LEN ID payload... XOR}) arrive in onTcp / onUdp, are
 * split and checked, and reach {@link #onCommand(int, byte[])} by id.
 */
public class SjDrone implements DroneStandIn.Protocol {
    /** Where the simulated drone stands at power-on (and its home point). */
    static final double START_LON = 113.9412345, START_LAT = 22.5412345;
    /** Metres per degree of latitude. */
    static final double M_PER_DEG = 111320;

    final DroneStandIn drone;

    // Simulated state, changed by the commands and moved on every tick.
    double lon = START_LON, lat = START_LAT, homeLon = START_LON, homeLat = START_LAT;
    /** Metres above the take-off point; metres per second. */
    double height, speed, vSpeed;
    /** Where the drone is heading to and at what height; NaN when it holds its place. */
    double targetLon = Double.NaN, targetLat = Double.NaN, targetHeight;
    int heading;
    int tiltY, tiltX;
    /** Volts. */
    double planeV = 8.20, remoteV = 4.10;
    /** Satellites in view; the GPS status the app shows (0..3) follows from it. */
    int satellites;
    boolean flying;
    int flyState = -1;
    /** Horizontal speed when flying to a target, m/s; climb/descent rate, m/s. */
    double cruise = 5, climb = 2;
    /** Flags of the last control frame; follow state (-1 none sent yet). */
    int controlFlags;
    int followState = -1;
    /** Settings from the app: flight altitude, return altitude (m), novice mode, distance limit (m). */
    int maxAltitude = 30, returnAltitude = 25, maxDistance = 100;
    boolean novice = true;
    /** Waypoints still to fly, {lon, lat} each; null when no waypoint flight runs. */
    java.util.Deque<double[]> waypoints;
    final java.util.Queue<Integer> calibration = new java.util.concurrent.ConcurrentLinkedQueue<>();
    String lastAlert;
    int ticks;

    SjDrone(DroneStandIn drone) {
        this.drone = drone;
    }

    @Override
    public void onTcp(byte[] data) {
        split(data);
    }

    @Override
    public void onUdp(byte[] data) {
        split(data);
    }

    /** Splits a buffer into 5a55 frames; frames with a wrong length or check byte are ignored. */
    void split(byte[] data) {
        int i = 0;
        while (i + 4 < data.length) {
            if (data[i] != 0x5a || data[i + 1] != 0x55) {
                i++;
                continue;
            }
            int total = (data[i + 2] & 0xff) + 4;
            if (i + total > data.length) return;
            byte xor = 0;
            for (int k = i + 2; k < i + total - 1; k++) xor ^= data[k];
            if (xor == data[i + total - 1]) {
                byte[] payload = new byte[total - 5];
                System.arraycopy(data, i + 4, payload, 0, payload.length);
                onCommand(data[i + 3] & 0xff, payload);
            }
            i += total;
        }
    }

    /**
     * One checked command frame from the app, by id (payload without header, id and check byte).
     * id 2: control (SendControlThread), id 1: follow position (SendFollowThread), settings and
     * waypoints: see SettingPopupWindow and ControlActivity.
     */
    void onCommand(int id, byte[] payload) {
        switch (id) {
            case 2: // flags: bit 0 take-off, bit 1 land, bit 2 go home, bit 7 stop
                int flags = payload[0] & 0xff;
                if ((flags & 0x80) != 0) emergencyStop();
                else if ((flags & 1) != 0) takeOff();
                else if ((flags & 2) != 0) land();
                else if ((flags & 4) != 0) {
                    if ((controlFlags & 4) == 0) goHome();
                }
                else if ((controlFlags & 4) != 0 && flying) {
                    targetLon = Double.NaN; // go home switched off: hold here
                    targetHeight = height;
                    alert("Stop return home");
                }
                controlFlags = flags;
                break;
            case 1: // phone position: lat, lon (big-endian, 1e-7 deg), accuracy, orientation, follow flag
                boolean follow = payload[12] != 0 && (((payload[8] & 0xff) << 8) | (payload[9] & 0xff)) <= 10;
                if (follow && flying) flyTo(be4(payload, 4) / 1e7, be4(payload, 0) / 1e7);
                if ((follow ? 1 : 0) != followState) {
                    followState = follow ? 1 : 0;
                    sendTcp(frame(0x07, (byte) followState));
                }
                break;
            case 6: // settings: altitude, distance (<= 250), return altitude, novice 0x2f, language, distance * 2
                maxAltitude = payload[0] & 0xff;
                returnAltitude = payload[2] & 0xff;
                novice = payload[3] == 0x2f;
                maxDistance = (((payload[6] & 0xff) << 8) | (payload[5] & 0xff)) / 2;
                setFlyState(0);
                break;
            case 7: // waypoints: up to 16 x (lon, lat), big-endian, 1e-7 deg; unused entries are 0
                java.util.Deque<double[]> points = new java.util.ArrayDeque<>();
                for (int k = 0; k + 8 <= payload.length; k += 8) {
                    if (be4(payload, k) != 0 || be4(payload, k + 4) != 0)
                        points.add(new double[]{be4(payload, k) / 1e7, be4(payload, k + 4) / 1e7});
                }
                sendTcp(frame(0x08, (byte) 1));
                if (!flying) {
                    sendTcp(frame(0x08, (byte) 5));
                } else if (!points.isEmpty()) {
                    waypoints = points;
                    targetLon = Double.NaN;
                }
                break;
            default:
                break;
        }
    }

    static int be4(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    // ---- what a test or the runner can make the drone send ----

    /** Shows an alert text on the app (id 05). */
    public void alert(String text) {
        sendTcp(frame(0x05, text.getBytes(java.nio.charset.Charset.forName("GBK"))));
    }

    /** Hides the alert (id 06). */
    public void clearAlert() {
        sendTcp(frame(0x06));
    }

    /** Runs a calibration: the states go out one per tick; none given: level then vertical (3 4 5 2). */
    public void calibrate(int... states) {
        for (int state : states.length == 0 ? new int[]{3, 4, 5, 2} : states) calibration.add(state);
    }

    /** The remote's photo key (id 03). */
    public void remotePhoto() {
        sendTcp(frame(0x03, (byte) 1));
    }

    /** The remote's record key (id 04): 16 starts, 32 stops. */
    public void remoteRecord(boolean start) {
        sendTcp(frame(0x04, (byte) (start ? 16 : 32)));
    }

    /** Sets the plane battery voltage, e.g. to run it low. */
    public void setPlaneVoltage(double volts) {
        planeV = volts;
    }

    public boolean isFlying() {
        return flying;
    }

    // ---- what the commands can make the drone do ----

    void takeOff() {
        if (flying) return;
        flying = true;
        homeLon = lon;
        homeLat = lat;
        targetHeight = Math.min(10, maxAltitude);
        setFlyState(3);
    }

    /** Descends where it is; landing ends with fly state 2. */
    void land() {
        if (!flying) return;
        targetLon = Double.NaN;
        targetHeight = 0;
    }

    void goHome() {
        if (!flying) return;
        flyTo(homeLon, homeLat);
        targetHeight = 0;
    }

    void flyTo(double lon, double lat) {
        targetLon = lon;
        targetLat = lat;
    }

    void emergencyStop() {
        if (!flying) return;
        flying = false;
        height = 0;
        speed = vSpeed = 0;
        targetLon = Double.NaN;
        setFlyState(8);
    }

    /** Sends the fly state (id 0b) when it changes; 0 and 1 are sent every time. */
    public void setFlyState(int state) {
        if (state == flyState && state > 1) return;
        if (state > 1) flyState = state;
        sendTcp(frame(0x0b, (byte) state));
    }

    // ---- simulation and telemetry ----

    @Override
    public void tick() {
        step(DroneStandIn.TICK_MS / 1000.0);
        if (!drone.isConnected()) return;
        sendTcp(telemetry());
        if (waypoints != null && Double.isNaN(targetLon)) {
            if (waypoints.isEmpty() || !flying) {
                waypoints = null;
                sendTcp(frame(0x08, (byte) 4));
            } else {
                double[] p = waypoints.poll();
                flyTo(p[0], p[1]);
                sendTcp(frame(0x08, (byte) 2));
            }
        }
        Integer state = calibration.poll();
        if (state != null) sendTcp(frame(0x0c, (byte) (int) state));
        if (flying && planeV < 7.1) setFlyState(15);
        String alert = satellites < 7 ? "Waiting for gps signal" : planeV < 7.1 ? "Drone low battery"
                : (controlFlags & 4) != 0 && flying ? "Return home" : null;
        if (alert != null && (++ticks % 5 == 0 || !alert.equals(lastAlert))) alert(alert);
        if (alert == null && lastAlert != null) clearAlert();
        lastAlert = alert;
    }

    /** Moves the simulated drone by dt seconds. */
    void step(double dt) {
        if (satellites < 12) satellites++;
        speed = 0;
        if (flying && !Double.isNaN(targetLon)) {
            double dx = (targetLon - lon) * M_PER_DEG * Math.cos(Math.toRadians(lat));
            double dy = (targetLat - lat) * M_PER_DEG;
            double d = Math.hypot(dx, dy);
            double move = Math.min(d, cruise * dt);
            if (d > 0) {
                lon += dx / d * move / (M_PER_DEG * Math.cos(Math.toRadians(lat)));
                lat += dy / d * move / M_PER_DEG;
                heading = ((int) Math.round(Math.toDegrees(Math.atan2(dx, dy))) + 360) % 360;
            }
            speed = move / dt;
            if (d - move < 0.01) targetLon = Double.NaN;
        }
        double before = height;
        if (flying) {
            boolean arriving = Double.isNaN(targetLon);
            double goal = targetHeight == 0 && !arriving ? height : targetHeight;
            height += Math.max(-climb * dt, Math.min(climb * dt, goal - height));
            planeV = Math.max(6.8, planeV - 0.0005);
            if (targetHeight == 0 && arriving && height <= 0) {
                height = 0;
                flying = false;
                setFlyState(2);
            }
        }
        vSpeed = (height - before) / dt;
        tiltY = speed > 0 ? 5 : 0;
        tiltX = 0;
    }

    int gpsStatus() {
        return satellites >= 10 ? 3 : satellites >= 7 ? 2 : satellites >= 4 ? 1 : 0;
    }

    double distanceFromHome() {
        double dx = (lon - homeLon) * M_PER_DEG * Math.cos(Math.toRadians(lat));
        double dy = (lat - homeLat) * M_PER_DEG;
        return Math.hypot(dx, dy);
    }

    /** The frames of one tick (ids 00, 01, 02), in one buffer. */
    byte[] telemetry() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pv = (int) Math.round(planeV * 100), rv = (int) Math.round(remoteV * 100);
        out.writeBytes(frame(0x00, le2(pv)[0], le2(pv)[1], le2(rv)[0], le2(rv)[1]));
        int x = (int) Math.round(lon * 1e7), y = (int) Math.round(lat * 1e7);
        out.writeBytes(frame(0x01, (byte) x, (byte) (x >> 8), (byte) (x >> 16), (byte) (x >> 24),
                (byte) y, (byte) (y >> 8), (byte) (y >> 16), (byte) (y >> 24),
                (byte) gpsStatus(), (byte) (heading >> 8), (byte) heading, (byte) tiltY, (byte) tiltX));
        byte[] d = tenths(distanceFromHome()), h = tenths(height), s = tenths(speed), v = tenths(vSpeed);
        out.writeBytes(frame(0x02, d[0], d[1], h[0], h[1], s[0], s[1], v[0], v[1],
                (byte) (flying ? 0x00 : 0x0F)));
        return out.toByteArray();
    }

    /** Builds {@code 5a 5f LEN ID payload XOR}. */
    static byte[] frame(int id, byte... payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x5a;
        f[1] = 0x5f;
        f[2] = (byte) (payload.length + 1);
        f[3] = (byte) id;
        System.arraycopy(payload, 0, f, 4, payload.length);
        byte xor = 0;
        for (int k = 2; k < f.length - 1; k++) xor ^= f[k];
        f[f.length - 1] = xor;
        return f;
    }

    static byte[] le2(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    static byte[] tenths(double value) {
        return le2((int) Math.round(value * 10));
    }

    /**
     * The app finds frames by the hex text "5a5f", so a buffer holding those digits anywhere but
     * at a frame start would be cut there; such a buffer is held back (the next tick differs).
     */
    void sendTcp(byte[] frames) {
        StringBuilder hex = new StringBuilder();
        for (byte b : frames) hex.append(String.format("%02x", b));
        int at = -1;
        while ((at = hex.indexOf("5a5f", at + 1)) >= 0) {
            if (at % 2 != 0 || !frameStart(frames, at / 2)) return;
        }
        drone.sendTcp(frames);
    }

    private static boolean frameStart(byte[] frames, int index) {
        int i = 0;
        while (i < frames.length) {
            if (i == index) return true;
            i += (frames[i + 2] & 0xff) + 4;
        }
        return false;
    }
}
