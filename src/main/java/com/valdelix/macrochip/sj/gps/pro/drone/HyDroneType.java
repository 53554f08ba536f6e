/*
 * Classifies the drone type string held in MyApplication.lgDroneType against fixed model names.
 */
package com.valdelix.macrochip.sj.gps.pro.drone;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

public class HyDroneType {
    public static final String FX = "FX";
    public static final String SMLGM401 = "SMLGM401";
    public static final String TQK3RXFX = "TQK3RXFX";

    public static boolean isFx() {
        // True when lgDroneType contains FX anywhere or equals SMLGM401 exactly; lgDroneType has
        // to be set before this is called.
        if (MyApplication.lgDroneType.contains(FX)) {
            return true;
        }

        if (MyApplication.lgDroneType.equals(SMLGM401)) {
            return true;
        }

        return false;
    }

}
