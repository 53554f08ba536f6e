/*
 * Application entry point that splits incoming TCP bytes into packets of two framings, records
 * which framing was seen in protocol and hands each packet to a parser with the shared
 * analysisListener. Frames found by the hex marker 5a5f are checksum-checked and passed to
 * AnalysisUtils; buffers led by byte 0x58 are cut by their length byte and passed to
 * LanGuangParse. While 0x58 packets arrive, the app keeps re-requesting settings through
 * getLgDroneType until lgDroneType is filled or ten requests have gone out. UDP data only resizes
 * the map circle.
 */
package com.valdelix.macrochip.sj.gps.pro.app;

import android.text.TextUtils;

import com.bravetra.entity.Setting;
import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.rx.RxThread;
import com.valdelix.macrochip.sj.gps.pro.rx.languang.LgSettingOnSubscribe;
import com.valdelix.macrochip.sj.gps.pro.utils.AnalysisUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.ByteUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.LanGuangParse;
import com.valdelix.macrochip.sj.gps.pro.utils.ProtocolEnum;
import com.ws.maplibrary.CustomMapView;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

public class MyApplication extends BaseApplication {

    public static MyApplication instance;
    public static int DRONE_TYPE = 0;
    /**
     * Number of getLgDroneType calls; it is never reset, so at most ten settings requests are made
     * while this instance lives.
     */
    private int mSendCount;
    /**
     * Handle of the settings request in flight, disposed before each new request and once the
     * drone type is known.
     */
    private Disposable mDisposable;

    /**
     * Starts as NONE and is overwritten by whichever framing the latest TCP data matched.
     */
    public static ProtocolEnum protocol = ProtocolEnum.NONE;
    public static String lgDroneType;

    @Override
    public void onCreate() {
        // These ConfigureInfo flags are assigned before super.onCreate(), so anything the base
        // start-up reads from them already sees these values.
        ConfigureInfo.LOG_SHOW_PASSWORD = true;
        ConfigureInfo.LOG_SHOW_DELETE_ALL = false;
        //Crash
        ConfigureInfo.CAUGHT_EXCEPTION = true;

        super.onCreate();
        // instance is set only after super.onCreate() returns, so getInstance() yields null before
        // then.
        instance = this;
        //Log
        LogUtils.setShowLog(AppUtils.isDebug());
        VideoPlayFilterActivity.isShowVr = false;
        String.format("APP:%s APP version:%s", this.getString(R.string.app_name), "2.2.4");

        initAlbum();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onTcpReceiveData(byte[] data) {
        super.onTcpReceiveData(data);
        String message = ObjectUtils.bytesToHexString(data);
        if (analysisListener != null && message.contains("5a5f")) {
            // Everything before the first marker is dropped; splitting removes the marker from
            // each fragment, so it is put back below before offsets are taken.
            String[] fragments = message.substring(message.indexOf("5a5f")).substring(4).split("5a5f");
            for (String s : fragments) {
                try {
                    s = "5a5f" + s;
                    // The third byte (hex chars 4 to 6) gives the payload length; each byte takes
                    // two hex chars, and 8 chars add four bytes beyond the payload. Example: "0a"
                    // gives 10*2+8 = 28 chars, a 14-byte frame, and any chars after that are cut
                    // off.
                    int length = Integer.parseInt(s.substring(4, 6), 16) * 2 + 8;
                    if (s.length() >= length) {
                        s = s.substring(0, length);
                        byte[] d = ObjectUtils.hexStringToByte(s);
                        if (AnalysisUtils.check(d)) {
                            protocol = ProtocolEnum.SHI_JI;
                            AnalysisUtils.sjrc(analysisListener, d);
                        } else {
                            LogRecordUtils.addLog("\u6821\u9a8c\u4e0d\u5bf9\uff0c\u4e22\u5f03\u6570\u636e\uff1a" + s);
                        }
                    } else {
                        LogUtils.i("\u6570\u636e\u4e0d\u6b63\u5e38 \u4e0d\u89e3\u6790 " + s + "\n \u5b8c\u6574\uff1a" + message);
                        LogRecordUtils.addLog("\u6570\u636e\u4e0d\u6b63\u5e38 \u4e0d\u89e3\u6790 " + s + "\n \u5b8c\u6574\uff1a" + message);
                    }
                } catch (Exception e) {
                    // A broken fragment is dropped; the fragments after it are still read.
                    e.printStackTrace();
                }
            }
        } else if (data.length >= 5 && data[0] == 0x58) {
            protocol = ProtocolEnum.LAN_GUANG;
            // Split the buffer into packets: byte 2 holds the payload length, plus 4 header/footer bytes
            while (data[0] == 0x58 && data.length >= 5) {
                int temp = ByteUtils.byteToInt(data[2]);
                // Example: byte 2 equal to 16 gives a 20-byte packet; if fewer bytes remain, the
                // loop stops and the incomplete tail is not kept for the next call.
                int currentLen = temp + 4;
                if (currentLen > data.length) {
                    break;
                }
                byte[] currentBytes = new byte[currentLen];
                System.arraycopy(data, 0, currentBytes, 0, currentLen);
                LanGuangParse.parse(analysisListener, currentBytes);

                // After every packet the settings request is either cancelled, once lgDroneType is
                // non-empty or ten sends were made, or started again.
                if (!TextUtils.isEmpty(lgDroneType) || mSendCount >= 10) {
                    RxThread.getInstance().dispose(mDisposable);
                } else {
                    getLgDroneType();
                }
                // The rest of the buffer becomes data; the loop continues only while it still
                // begins with 0x58 and holds at least 5 bytes.
                if (data.length > currentLen) {
                    byte[] nextBytes = new byte[data.length - currentLen];
                    System.arraycopy(data, currentLen, nextBytes, 0, data.length - currentLen);
                    data = nextBytes;
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void onUdpReceiveData(byte[] data) {
        super.onUdpReceiveData(data);

        // Runs on every UDP packet, so the radius follows the current PlayInfo.is5G() value: 300
        // when true, 100 otherwise.
        if (PlayInfo.is5G()) {
            CustomMapView.CIRCLE_RADIUS = 300;
        } else {
            CustomMapView.CIRCLE_RADIUS = 100;
        }
    }

    protected void initAlbum() {
        // Configures the Setting singleton with the device locale and VideoPlayFilterActivity as
        // the handler for mp4 files.
        Setting.getInstance()
                .locale(Locale.getDefault())
                .mp4(VideoPlayFilterActivity.class);
    }

    private void getLgDroneType() {
        // The count rises before subscribing, so a request that fails still uses up one of the ten
        // attempts; disposing the previous subscription keeps only one request running at a time.
        mSendCount += 1;
        LgSettingOnSubscribe lgSettingOnSubscribe = new LgSettingOnSubscribe(600, 120, 120);
        RxThread.getInstance().dispose(mDisposable);
        mDisposable = RxThread.getInstance().createObservable(lgSettingOnSubscribe).subscribe();
    }

    public static boolean isAutoSendSetting() {
        return true;
    }

}
