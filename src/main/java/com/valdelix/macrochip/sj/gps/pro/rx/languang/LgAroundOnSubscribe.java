/*
 * When subscribed, builds one 16-byte circle command and writes it over UDP through MyApplication.
 * The packet holds three fixed header bytes, then the LGCycleBean encoded by
 * LGDataUtils.convertCycle, then a final XOR check byte. The observer receives no items.
 */
package com.valdelix.macrochip.sj.gps.pro.rx.languang;

import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * @类描述:蓝光环绕
 */

public class LgAroundOnSubscribe implements ObservableOnSubscribe<Integer>{

    private int CircleRadius;

    private LngLat mCentre;

    public LgAroundOnSubscribe(LngLat centre, int CircleRadius){
        this.mCentre = centre;
        this.CircleRadius = CircleRadius;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
        byte data[] = new byte[16];

        data[0] = 'h';
        data[1] = 0x03;
        data[2] = 0x0C;

        LGCycleBean bean = new LGCycleBean();
        // Degrees are scaled by 10,000,000 into the bean's float fields, so a longitude of 1.5
        // becomes 15,000,000.
        bean.CircleGpsLon = (float)(mCentre.getLongitude() * 10000000);
        bean.CircleGpsLat = (float)(mCentre.getLatitude() * 10000000);
        bean.CircleSpeed = 4;
        bean.CircleAltitude = 10;
        // The radius is narrowed to short, so values outside -32768..32767 wrap around.
        bean.CircleRadius = (short) CircleRadius;
        bean.CircleNumber = 0;
        byte[] tmp_data = LGDataUtils.convertCycle(bean);

        // The payload starts at index 3, and arraycopy throws if convertCycle returns more than 13
        // bytes.
        System.arraycopy(tmp_data,0,data,3,tmp_data.length);
        // The check byte is the XOR of bytes 1 to 14; the 'h' at index 0 is left out.
        data[15] = (byte) (data[1]^data[2]^data[3]^data[4]^data[5]^data[6]^data[7]^data[8]^data[9]^data[10]^data[11]^data[12]^data[13]^data[14]);


        MyApplication.getInstance().writeUDPCmd(data);
    }
}
