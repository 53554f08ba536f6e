/*
 * When subscribed, sends one waypoint from the list. The point at the stored index is encoded with
 * LGDataUtils.convertFlyLine and framed in a 16-byte packet with three header bytes and an XOR
 * check byte. The packet is logged as hex and written over TCP. The observer then receives that
 * index followed by completion, so it learns which waypoint was sent.
 */
package com.valdelix.macrochip.sj.gps.pro.rx.languang;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.ws.maplibrary.model.LngLat;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * @类描述:蓝光航点
 */

public class LgPointOnSubscribe implements ObservableOnSubscribe<Integer>{

    private int mIndex;

    private List<LngLat> mLngLats;

    private float verticalDistance;

    public LgPointOnSubscribe(List<LngLat> lngLats,float verticalDistance,int index){
        this.mLngLats = lngLats;
        this.verticalDistance = verticalDistance;
        this.mIndex = index;
    }
    @Override
    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
        byte data[] = new byte[16];

        data[0] = 'h';
        data[1] = 0x04;
        data[2] = 0x0C;

        LGFlyLineBean bean = new LGFlyLineBean();
        // get(mIndex) throws if the index is outside the list, and Observable.create passes that
        // exception to the observer's onError.
        bean.PointGpsLon = (float)(mLngLats.get(mIndex).getLongitude() * 10000000);
        bean.PointGpsLat = (float)(mLngLats.get(mIndex).getLatitude() * 10000000);
        bean.PointNum = mIndex;

        // Altitude is sent in tenths and truncated, so 2.5 gives 25 and 2.57 also gives 25.
        bean.PointAltitude = (int)(verticalDistance * 10);
        bean.PointSpeed = 4;
        bean.PointTime = 2;
        byte[] tmp_data = LGDataUtils.convertFlyLine(bean);

        System.arraycopy(tmp_data,0,data,3,tmp_data.length);

        // check covers bytes 1 to 11. XORing it with bytes 12 to 14 on the next line makes the
        // final byte the XOR of bytes 1 to 14, with index 0 left out.
        byte check = (byte) (data[1]^data[2]^data[3]^data[4]^data[5]^data[6]^data[7]^data[8]^data[9]^data[10]^data[11]);
        data[15] = (byte) (data[12]^check^data[13]^data[14]);
        LogUtils.d("航点线程",ObjectUtils.bytesToHexString(data),mLngLats.get(mIndex).toString(),mIndex);
        MyApplication.getInstance().writeTCPCmd(data);
        // The index and completion are delivered only after the TCP write returns, on whatever
        // observe scheduler the caller applied.
        e.onNext(mIndex);
        e.onComplete();
    }

    public int getIndex() {
        return mIndex;
    }
}
