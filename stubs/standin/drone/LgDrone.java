package standin.drone;

import com.valdelix.macrochip.mode.LGControlBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.SJLGGetSettingBean;
import com.valdelix.macrochip.mode.SJLGPlaneBean;
import com.valdelix.macrochip.mode.SJLGSettingBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.LgCodec;

/**
 * Part of the drone stand-in (see DroneStandIn): the LAN_GUANG drone. It keeps a simulated drone
 * (position, height, yaw, battery, lock state, flight mode, limits, route), reacts to the app's
 * 'h' frames (control pulses and yaw stick, follow position, waypoints, settings) and sends its
 * status and position over TCP on every tick, all in the layouts of standin.LgCodec.
 */
public class LgDrone implements DroneStandIn.Protocol {
    static final double HOME_LAT = 22.560704, HOME_LON = 113.890062;
    static final double M_PER_DEG = 111320;
    static final double SPEED = 4, CLIMB = 1, TAKE_OFF_HEIGHT = 3;
    final DroneStandIn drone;
    /** Sends the status in the second layout (3008) instead of the first (3000). */
    public volatile boolean hyStatus;
    /** Battery in percent; drains while flying, low at 20, going home at 10. */
    public volatile int battery = 100;

    double lat = HOME_LAT, lon = HOME_LON, height, targetHeight, speed, velocity, yaw;
    double followLat, followLon;
    int armed, flyMode, autoLand, distanceLimit, heightLimit, flyTicks;
    int maxHigh = 120, maxDistance = 400, goHomeHigh = 30;
    int rotate = 128;
    final List<LGFlyLineBean> route = new ArrayList<>();
    int routeIndex;
    private LGControlBean last = new LGControlBean();

    LgDrone(DroneStandIn drone) {
        this.drone = drone;
    }

    @Override
    public synchronized void onTcp(byte[] data) {
        frames(data);
    }

    @Override
    public synchronized void onUdp(byte[] data) {
        frames(data);
    }

    /** Splits the buffer into 'h' frames ('h', id, length, payload, check) and takes the good ones. */
    private void frames(byte[] data) {
        int pos = 0;
        while (pos + 4 <= data.length) {
            int end = pos + (data[pos + 2] & 0xff) + 4;
            if (data[pos] != 'h' || end > data.length || LgCodec.check(data, pos + 1, end - 1) != data[end - 1]) {
                pos++;
                continue;
            }
            byte[] payload = new byte[end - pos - 4];
            System.arraycopy(data, pos + 3, payload, 0, payload.length);
            frame(data[pos + 1], payload);
            pos = end;
        }
    }

    private void frame(int id, byte[] payload) {
        switch (id) {
            case 0x01:
                control(LgCodec.decode(LgCodec.CONTROL, payload, new LGControlBean()));
                break;
            case 0x02:
                followLon = le32(payload, 0) / 1E7;
                followLat = le32(payload, 4) / 1E7;
                break;
            case 0x04:
                LGFlyLineBean point = LgCodec.decode(LgCodec.FLY_LINE, payload, new LGFlyLineBean());
                // Point 0 starts a new route; the ack names the point taken.
                if (point.PointNum == 0) route.clear();
                if (point.PointNum == route.size()) route.add(point);
                drone.sendTcp(LgCodec.packet(0x03, LgCodec.encode(LgCodec.POINT_ACK, point)));
                break;
            case 0x0A:
                SJLGSettingBean set = LgCodec.decode(LgCodec.SETTING, payload, new SJLGSettingBean());
                maxHigh = set.Limhigh;
                maxDistance = set.Limdistance;
                goHomeHigh = set.GohmeLimhig;
                SJLGGetSettingBean reply = new SJLGGetSettingBean();
                reply.Maxhigh = maxHigh;
                reply.Maxdistance = maxDistance;
                reply.Gohmehig = goHomeHigh;
                drone.sendTcp(LgCodec.packet(0x04, LgCodec.encode(LgCodec.SETTING_REPLY, reply)));
                break;
        }
    }

    /** The command flags are pulses: each acts once, when it turns from 0 to 1. */
    private void control(LGControlBean c) {
        rotate = c.rocker4;
        if (c.lockUnlock == 1 && last.lockUnlock == 0 && armed < 2) {
            armed = 1 - armed;
        }
        if (c.autoTakeoff == 1 && last.autoTakeoff == 0 && armed < 2) {
            armed = 1;
            targetHeight = TAKE_OFF_HEIGHT;
        }
        if (armed == 2) {
            if (c.autoLand == 1 && last.autoLand == 0) {
                flyMode = 0;
                autoLand = 1;
            }
            if (c.goHome == 1 && last.goHome == 0) flyMode = 1;
            if (c.followMe == 1 && last.followMe == 0) flyMode = 2;
            if (c.popublicFly == 1 && last.popublicFly == 0 && !route.isEmpty()) {
                flyMode = 4;
                routeIndex = 0;
            }
            if (c.gpsMode == 1 && last.gpsMode == 0) flyMode = 0;
        }
        last = c;
    }

    @Override
    public synchronized void tick() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SJLGPlaneBean status = status();
        byte[] s = hyStatus ? LgCodec.packet(0x08, LgCodec.encode(LgCodec.STATUS_HY, status))
                : LgCodec.packet(0x00, LgCodec.encode(LgCodec.STATUS, status));
        out.write(s, 0, s.length);
        byte[] p = LgCodec.packet(0x02, LgCodec.encode(LgCodec.POSITION, position()));
        out.write(p, 0, p.length);
        drone.sendTcp(out.toByteArray());
        step(DroneStandIn.TICK_MS / 1000.0);
    }

    private SJLGPlaneBean status() {
        SJLGPlaneBean b = new SJLGPlaneBean();
        b.BatVal = battery;
        b.RcBatVl = 90;
        b.GpsNum = 14;
        b.GpsFine = 1;
        b.modeGps = 1;
        b.Magsteng = 40;
        b.MagInitOk = 1;
        b.BaroInitOk = 1;
        b.InsInitOk = 1;
        b.GpsInitOk = 1;
        b.FlowInitOk = 1;
        b.InsCalib = 1;
        b.MagXYCalib = 1;
        b.MagZCalib = 1;
        // Level: roll and pitch are sent offset by 180 (LoggingData.writeAngleInfo).
        b.AttitudeRoll = 180;
        b.AttitudePitch = 180;
        b.AttitudeYaw = (short) Math.round(yaw);
        b.Armed = armed;
        b.FlyMode = flyMode;
        b.AutoLand = autoLand;
        b.LowBat = battery <= 10 ? 2 : battery <= 20 ? 1 : 0;
        b.Altiudelimt = heightLimit;
        b.Distancelimt = distanceLimit;
        return b;
    }

    private LGPlaneGpsBean position() {
        LGPlaneGpsBean b = new LGPlaneGpsBean();
        b.AirplaneLat = (int) Math.round(lat * 1E7);
        b.AirplaneLon = (int) Math.round(lon * 1E7);
        b.Altitude = (int) Math.round(1000 + height * 10);
        b.Distance = (int) Math.round(distance(lat, lon, HOME_LAT, HOME_LON) * 10);
        b.Speed = (int) Math.round(speed * 10);
        b.Velocity = (int) Math.round(velocity * 10);
        return b;
    }

    /** Moves the simulated drone on by dt seconds. */
    private void step(double dt) {
        yaw = (yaw + (rotate - 128) * dt * 2 + 540) % 360 - 180;
        if (armed == 1 && targetHeight > 0) armed = 2;
        if (armed != 2) {
            speed = velocity = 0;
            return;
        }
        if (++flyTicks % 25 == 0 && battery > 0) battery--;
        if (battery <= 10 && flyMode != 1 && autoLand == 0) flyMode = 1;
        double toLat = lat, toLon = lon;
        if (flyMode == 1) {
            toLat = HOME_LAT;
            toLon = HOME_LON;
            targetHeight = goHomeHigh;
        } else if (flyMode == 2 && followLat != 0 && followLon != 0) {
            toLat = followLat;
            toLon = followLon;
        } else if (flyMode == 4) {
            LGFlyLineBean point = route.get(routeIndex);
            toLat = point.PointGpsLat / 1E7;
            toLon = point.PointGpsLon / 1E7;
            targetHeight = point.PointAltitude / 10.0;
        }
        double d = distance(lat, lon, toLat, toLon);
        double move = Math.min(d, (flyMode == 4 ? route.get(routeIndex).PointSpeed : SPEED) * dt);
        double newLat = d > 0 ? lat + (toLat - lat) * move / d : lat, newLon = d > 0 ? lon + (toLon - lon) * move / d : lon;
        // Beyond the distance limit the drone stops, except on its way home.
        distanceLimit = distance(newLat, newLon, HOME_LAT, HOME_LON) > maxDistance ? 1 : 0;
        speed = 0;
        if (distanceLimit == 0 || flyMode == 1) {
            speed = move / dt;
            lat = newLat;
            lon = newLon;
        }
        if (d <= move) {
            if (flyMode == 1) {
                flyMode = 0;
                autoLand = 1;
            } else if (flyMode == 4 && ++routeIndex == route.size()) {
                flyMode = 0;
                route.clear();
            }
        }
        double goal = autoLand == 1 ? 0 : Math.min(targetHeight, maxHigh);
        heightLimit = targetHeight >= maxHigh ? 1 : 0;
        double climb = Math.max(-CLIMB * dt, Math.min(CLIMB * dt, goal - height));
        velocity = climb / dt;
        height += climb;
        if (autoLand == 1 && height <= 0) {
            height = 0;
            armed = 0;
            autoLand = 0;
            flyMode = 0;
            targetHeight = 0;
            speed = velocity = 0;
        }
    }

    /** Metres between two points (flat earth, fine over a few kilometres). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dy = (lat2 - lat1) * M_PER_DEG;
        double dx = (lon2 - lon1) * M_PER_DEG * Math.cos(Math.toRadians(lat1));
        return Math.hypot(dx, dy);
    }

    private static int le32(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }
}
