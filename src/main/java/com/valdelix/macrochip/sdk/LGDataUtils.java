/*
 * Static bridge to the LGDataUtils native library, loaded when the class initialises, that
 * converts between the bean types of the mode package and raw byte arrays. Every method is native:
 * those taking a bean return a byte array built from it, and those taking a byte array return a
 * new bean of the named type. The class keeps no fields, so calls share no Java-side state and can
 * be made in any order once the library has loaded.
 */
package com.valdelix.macrochip.sdk;

import com.valdelix.macrochip.mode.LGControlBean;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.LGGetCycleBean;
import com.valdelix.macrochip.mode.LGGetFlyLineBean;
import com.valdelix.macrochip.mode.LGGetSettingBean;
import com.valdelix.macrochip.mode.LGInfo3BHyBean;
import com.valdelix.macrochip.mode.LGInfo3HyBean;
import com.valdelix.macrochip.mode.LGPlaneBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.mode.LGSettingBean;
import com.valdelix.macrochip.mode.LGTestBean;
import com.valdelix.macrochip.mode.SJLGGetSettingBean;
import com.valdelix.macrochip.mode.SJLGPlaneBean;
import com.valdelix.macrochip.mode.SJLGSettingBean;
import com.valdelix.macrochip.mode.SMLGPlaneHyBean;

public class LGDataUtils {
    static {
        //动态库
        System.loadLibrary("LGDataUtils");
    }

    /**
     * Six methods encode a bean into bytes: convertControl, convertFlyLine, convertHyControl,
     * convertCycle, converSetInfo and convertSJSetInfo.
     */
    public native static byte[] convertControl(LGControlBean bean);

    public native static byte[] convertFlyLine(LGFlyLineBean bean);

    public native static byte[] convertHyControl(LGControlHyBean bean);

    public native static byte[] convertCycle(LGCycleBean bean);

    /**
     * The other twelve methods decode a byte array into a bean of the named type.
     */
    public native static LGGetCycleBean convertGetCycle(byte[] data);

    public native static LGGetFlyLineBean convertGetFlyLine(byte[] data);

    public native static LGInfo3HyBean convertGetHyInfo3(byte[] data);

    public native static LGInfo3BHyBean convertGetHyInfo3B(byte[] data);

    public native static LGPlaneGpsBean convertGetPlaneGpsInfo(byte[] data);

    public native static LGPlaneHyBean convertGetPlaneHyInfo(byte[] data);

    public native static SMLGPlaneHyBean convertGetPlaneHySMInfo(byte[] data);

    public native static LGPlaneBean convertGetPlaneInfo(byte[] data);

    public native static LGTestBean convertGetTestInfo(byte[] data);

    /**
     * The name is spelled conver, not convert; JNI finds a native method by its package, class and
     * method name unless the library registers it itself, so renaming this method on the Java side
     * alone can break the link.
     */
    public native static byte[] converSetInfo(LGSettingBean bean);

    public native static LGGetSettingBean converGetSetInfo(byte[] data);

    public native static SJLGPlaneBean convertSjGetPlaneInfo(byte[] data);

    public native static byte[] convertSJSetInfo(SJLGSettingBean bean);

    public native static SJLGGetSettingBean converSJGetSetInfo(byte[] data);
}
