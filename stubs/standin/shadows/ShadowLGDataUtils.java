/*
 * Outgoing beans become bytes through LgCodec.encode, and incoming byte arrays are decoded by
 * LgCodec.decode into a newly made bean of the return type; each method picks its layout with an
 * LgCodec constant, so the byte format depends wholly on LgCodec.
 */
package standin.shadows;

import com.valdelix.macrochip.mode.LGControlBean;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.LGGetFlyLineBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.SJLGGetSettingBean;
import com.valdelix.macrochip.mode.SJLGPlaneBean;
import com.valdelix.macrochip.mode.SJLGSettingBean;
import com.valdelix.macrochip.mode.SMLGPlaneHyBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.LgCodec;

/**
 * Stand-in for the native LGDataUtils library (cannot be had): a Robolectric shadow of
 * com.valdelix.macrochip.sdk.LGDataUtils that encodes and decodes with the layouts of
 * standin.LgCodec. Only the methods the app calls are here.
 */
@Implements(className = "com.valdelix.macrochip.sdk.LGDataUtils")
public class ShadowLGDataUtils {

    /** Takes the place of the System.loadLibrary block. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static byte[] convertControl(LGControlBean bean) {
        return LgCodec.encode(LgCodec.CONTROL, bean);
    }

    @Implementation
    public static byte[] convertCycle(LGCycleBean bean) {
        return LgCodec.encode(LgCodec.CYCLE, bean);
    }

    @Implementation
    public static byte[] convertFlyLine(LGFlyLineBean bean) {
        return LgCodec.encode(LgCodec.FLY_LINE, bean);
    }

    @Implementation
    public static byte[] convertSJSetInfo(SJLGSettingBean bean) {
        return LgCodec.encode(LgCodec.SETTING, bean);
    }

    @Implementation
    public static SJLGPlaneBean convertSjGetPlaneInfo(byte[] atr) {
        return LgCodec.decode(LgCodec.STATUS, atr, new SJLGPlaneBean());
    }

    @Implementation
    public static SMLGPlaneHyBean convertGetPlaneHySMInfo(byte[] atr) {
        return LgCodec.decode(LgCodec.STATUS_HY, atr, new SMLGPlaneHyBean());
    }

    @Implementation
    public static LGPlaneGpsBean convertGetPlaneGpsInfo(byte[] atr) {
        return LgCodec.decode(LgCodec.POSITION, atr, new LGPlaneGpsBean());
    }

    @Implementation
    public static LGGetFlyLineBean convertGetFlyLine(byte[] atr) {
        return LgCodec.decode(LgCodec.POINT_ACK, atr, new LGGetFlyLineBean());
    }

    @Implementation
    public static SJLGGetSettingBean converSJGetSetInfo(byte[] atr) {
        return LgCodec.decode(LgCodec.SETTING_REPLY, atr, new SJLGGetSettingBean());
    }
}
