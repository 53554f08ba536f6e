/*
 * Does the same frame building as the consumer form, but once per subscription: it builds a
 * 20-byte settings frame from the constructor's height, distance and return height, writes it over
 * TCP, then emits 0 and completes.
 */
package com.valdelix.macrochip.sj.gps.pro.rx.languang;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.SJLGSettingBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 发送设置数据
 */
public class LgSettingOnSubscribe implements ObservableOnSubscribe<Integer> {

    private int height;

    private int distance;

    private int goHomeHeight;

    public LgSettingOnSubscribe(int height, int distance, int goHomeHeight) {
        this.height = height;
        this.distance = distance;
        this.goHomeHeight = goHomeHeight;
    }


    @Override
    public void subscribe(ObservableEmitter<Integer> e) throws Exception {

        byte[] head = new byte[20];
        int j = 0;
        head[j++] = 104;
        head[j++] = 10;
        head[j++] = 16;
        SJLGSettingBean bean = new SJLGSettingBean();
        bean.Camera1 = 0;
        bean.Camera2 = 0;
        bean.Camera3 = 0;
        bean.Camera4 = 0;
        bean.Camera5 = 0;
        bean.Camera6 = 0;
        bean.Camera7 = 0;
        bean.Camera8 = 0;
        bean.Weight = 0;
        bean.TransDist = 0;

        bean.Resolution = 0;
        bean.MagDec = 0;

        // The short casts wrap out-of-range values, e.g. a distance of 70000 is sent as 4464.
        bean.Limhigh = (short) height;
        bean.Limdistance = (short) distance;
        bean.GohmeLimhig = (short) goHomeHeight;
        byte[] rtnSet = LGDataUtils.convertSJSetInfo(bean);
        // The converted bytes must fit in indices 3 to 19 or arraycopy throws.
        System.arraycopy(rtnSet, 0, head, j, rtnSet.length);

        // 异或校验：从第二个字节到倒数第二个字节
        byte end = 0;
        // The XOR runs over indices 1 to 18, so index 0 is left out and index 19 receives the
        // result.
        for (int k = 1; k < head.length - 1; k++) {
            end ^= head[k];
        }
        head[head.length - 1] = end;
        LogUtils.d("LgSettingOnSubscribe 发送设置数据", height, distance, goHomeHeight);
        MyApplication.getInstance().writeTCPCmd(head);
        // The 0 carries no data; it is only emitted once writeTCPCmd has returned, and any
        // exception thrown earlier reaches the subscriber as an error instead.
        e.onNext(0);
        e.onComplete();
    }
}
