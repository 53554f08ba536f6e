/*
 * Lists the protocol variants, each with an integer index; SettingSPUtils stores that integer as
 * the product. getProtocol maps an index back to a constant with a linear scan and returns null
 * for unknown indexes. getProtocoString returns a Chinese display label and uses the default label
 * for NONE.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

public enum ProtocolEnum {
    NONE(0),
    VISON(1),
    LAN_GUANG(2),
    FEI_SHA(3),
    BI_TE(4),
    LI_HUANG(5),
    SHI_JI(6);

    ProtocolEnum(int index) {
        this.index = index;
    }

    private int index = 0;


    public static ProtocolEnum getProtocol(int index) {
        for (ProtocolEnum protocol : ProtocolEnum.values()) {
            if (protocol.getIndex() == index) {
                return protocol;
            }
        }
        // No constant has this index (for example 7), so callers must handle null.
        return null;
    }

    public int getIndex() {
        return index;
    }

    public static String getProtocoString(ProtocolEnum protocol) {
        // Passing null, as getProtocol returns for an unknown index, makes this enum switch throw
        // NullPointerException.
        switch (protocol) {
            case VISON:
                return "纬盛";
            case LAN_GUANG:
                return "蓝光";
            case FEI_SHA:
                return "飞沙";
            case BI_TE:
                return "比特";
            case LI_HUANG:
                return "立煌";
            case SHI_JI:
                return "世季";
            default:
                return "无";
        }

    }
}
