package com.valdelix.baselibrary.model;

/**
 * What the drone's camera reported about its stream: its stream info text ("firVersion=...;
 * deviceId=...;band=..."; layout at BasePlayActivity.runStream) is read by BasePlayActivity.
 * streamType says in which form BasePlayActivity.onUpdateFrame hands on each frame: the JPEG
 * bytes as received, or the decoded picture as NV21 YUV.
 */
public class PlayInfo {

    public enum StreamType {
        JPEG, YUV
    }

    public static StreamType streamType = StreamType.JPEG;
    public static String firVersion = "";
    public static int deviceId;
    /**
     * The Wi-Fi band of the camera, "5G" or "2.4G".
     */
    public static String band = "";

    public static boolean is5G() {
        return "5G".equals(band);
    }

    /**
     * Takes the values out of a stream info text; keys that it lacks keep their value.
     */
    public static void parse(String info) {
        for (String item : info.split(";")) {
            String[] kv = item.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            switch (kv[0].trim()) {
                case "firVersion":
                    firVersion = kv[1].trim();
                    break;
                case "deviceId":
                    deviceId = Integer.parseInt(kv[1].trim());
                    break;
                case "band":
                    band = kv[1].trim();
                    break;
                default:
                    break;
            }
        }
    }
}
