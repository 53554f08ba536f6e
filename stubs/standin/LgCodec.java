package standin;

import java.lang.reflect.Field;

/**
 * Stand-in for the LAN_GUANG codec of the native LGDataUtils library, which cannot be had. This is
 * the one byte layout of every LAN_GUANG payload: ShadowLGDataUtils uses it on the app side, the
 * drone stand-in (standin.drone.LgDrone) on the drone side.
 * <p>
 * A layout lists bean fields in order with their width in bits. Bits are packed from the lowest
 * bit of the first byte upwards (little-endian). Fields of 16 or 32 bits are signed, narrower ones
 * unsigned. Bits left over at the end are 0. Coordinates are degrees times 10^7, heights and
 * distances tenths of a metre unless the bean says otherwise.
 * <p>
 * App to drone, 'h' frames built in rx/languang: 'h', id, payload length, payload, XOR of bytes 1
 * to length + 2. Ids: 0x01 CONTROL (UDP), 0x02 follow (UDP, longitude and latitude as 32-bit
 * little-endian ints, written by LgFollowConsumer itself), 0x03 CYCLE (UDP), 0x04 FLY_LINE (TCP),
 * 0x0A SETTING (TCP).
 * <p>
 * Drone to app, 0x58 packets: 0x58, id, payload length, payload, XOR of bytes 1 to length + 2.
 * LanGuangParse hands the payload on as data type 3000 + id. Ids: 0x00 STATUS (3000), 0x02
 * POSITION (3002), 0x03 POINT_ACK (3003), 0x04 SETTING_REPLY (3004), 0x08 STATUS_HY (3008).
 */
public final class LgCodec {

    /** LGControlBean, 9 bytes. */
    public static final Layout CONTROL = new Layout(9, "rocker1:8 rocker2:8 rocker3:8 rocker4:8 leftRightTrim:8 upDownTrim:8"
            + " speed:2 noHead:1 gpsMode:1 autoTakeoff:1 autoLand:1 goHome:1 lockUnlock:1 levelCor:1 magCor:1 stop:1"
            + " followMe:1 circleFly:1 popublicFly:1 ctrlPanel:1 display:1");
    /** LGCycleBean, 12 bytes. */
    public static final Layout CYCLE = new Layout(12, "CircleGpsLon:32 CircleGpsLat:32 CircleRadius:16 CircleAltitude:8"
            + " CircleSpeed:4 CircleNumber:4");
    /** LGFlyLineBean, 12 bytes. */
    public static final Layout FLY_LINE = new Layout(12, "PointGpsLon:32 PointGpsLat:32 PointAltitude:16 PointNum:8"
            + " PointSpeed:4 PointTime:4");
    /** SJLGSettingBean, 16 bytes. */
    public static final Layout SETTING = new Layout(16, "Camera1:4 Camera2:4 Camera3:4 Camera4:4 Camera5:4 Camera6:4"
            + " Camera7:4 Camera8:4 Limhigh:16 Limdistance:16 GohmeLimhig:16 Weight:8 TransDist:8 Resolution:8 MagDec:16");
    /** SJLGPlaneBean, 14 bytes. */
    public static final Layout STATUS = new Layout(14, "BatVal:8 RcBatVl:8 GpsNum:8 Magsteng:8 AttitudeRoll:16"
            + " AttitudePitch:16 AttitudeYaw:16 FlyMode:4 LowBat:2 RcFastMode:2 Armed:2 GpsFine:1 modeGps:1 Photo:1"
            + " VideoOn:1 Camera:1 Stop:1 CurrOver:1 MagInitOk:1 BaroInitOk:1 InsInitOk:1 GpsInitOk:1 FlowInitOk:1"
            + " Altiudelimt:1 Distancelimt:1 Cyclepoint:1 AutoLand:1 InsCalib:1 MagXYCalib:1 MagZCalib:1");
    /** SMLGPlaneHyBean, 12 bytes. */
    public static final Layout STATUS_HY = new Layout(12, "BatVal:8 GpsNum:8 AttitudeRoll:16 AttitudePitch:16"
            + " AttitudeYaw:16 FlyMode:4 LowBat:2 RcFastMode:2 Armed:2 GpsFine:1 modeGps:1 Photo:1 VideoOn:1 Camera:1"
            + " CurrOver:1 MagInitOk:1 BaroInitOk:1 InsInitOk:1 GpsInitOk:1 FlowInitOk:1 AutoLand:1 InsCalib:1"
            + " MagXYCalib:1 MagZCalib:1");
    /** LGPlaneGpsBean, 16 bytes. */
    public static final Layout POSITION = new Layout(16, "AirplaneLon:32 AirplaneLat:32 Altitude:16 Distance:16"
            + " Speed:16 Velocity:16");
    /** LGGetFlyLineBean, 1 byte: the point number taken. */
    public static final Layout POINT_ACK = new Layout(1, "PointNum:8");
    /** SJLGGetSettingBean, 6 bytes. */
    public static final Layout SETTING_REPLY = new Layout(6, "Maxhigh:16 Maxdistance:16 Gohmehig:16");

    public static final class Layout {
        final int size;
        final String[] names;
        final int[] bits;

        Layout(int size, String spec) {
            String[] parts = spec.split(" ");
            this.size = size;
            names = new String[parts.length];
            bits = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                names[i] = parts[i].split(":")[0];
                bits[i] = Integer.parseInt(parts[i].split(":")[1]);
            }
        }
    }

    private LgCodec() {
    }

    /** The fields of bean (read by name, so any object holding them) packed as the layout says. */
    public static byte[] encode(Layout layout, Object bean) {
        byte[] out = new byte[layout.size];
        int pos = 0;
        try {
            for (int f = 0; f < layout.names.length; f++) {
                long v = ((Number) bean.getClass().getField(layout.names[f]).get(bean)).longValue();
                for (int i = 0; i < layout.bits[f]; i++, pos++) {
                    if ((v >> i & 1) != 0) out[pos >> 3] |= 1 << (pos & 7);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return out;
    }

    /** Fills bean's fields from data as the layout says; bits past the end of data read as 0. */
    public static <T> T decode(Layout layout, byte[] data, T bean) {
        int pos = 0;
        try {
            for (int f = 0; f < layout.names.length; f++) {
                long v = 0;
                int n = layout.bits[f];
                for (int i = 0; i < n; i++, pos++) {
                    if ((pos >> 3) < data.length && (data[pos >> 3] >> (pos & 7) & 1) != 0) v |= 1L << i;
                }
                if (n >= 16 && (v >> (n - 1) & 1) != 0) v -= 1L << n;
                Field field = bean.getClass().getField(layout.names[f]);
                if (field.getType() == short.class) field.setShort(bean, (short) v);
                else if (field.getType() == float.class) field.setFloat(bean, v);
                else field.setInt(bean, (int) v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return bean;
    }

    /** XOR of data[from] up to data[to - 1], the check byte of both frame kinds. */
    public static byte check(byte[] data, int from, int to) {
        byte c = 0;
        for (int i = from; i < to; i++) c ^= data[i];
        return c;
    }

    /** A drone-to-app packet: 0x58, id, length, payload, check byte. */
    public static byte[] packet(int id, byte[] payload) {
        byte[] p = new byte[payload.length + 4];
        p[0] = 0x58;
        p[1] = (byte) id;
        p[2] = (byte) payload.length;
        System.arraycopy(payload, 0, p, 3, payload.length);
        p[p.length - 1] = check(p, 1, p.length - 1);
        return p;
    }
}
