/*
 * Sends the current control state to the aircraft on every timer tick. Each accept calls initBean,
 * which copies every stored field into one reused LGControlBean. The bean is encoded with
 * LGDataUtils.convertControl, framed in a 13-byte packet with three header bytes and an XOR check
 * byte, and written over UDP. The setters only change fields, so a value set once repeats in every
 * later packet until it is set again. The first three sticks are always sent at 128 and both trims
 * at 32.
 */
package com.valdelix.macrochip.sj.gps.pro.rx.languang;

import com.valdelix.macrochip.mode.LGControlBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

/**
 * @类描述:蓝光控制
 */

public class LgControlConsumer implements Consumer<Long> {

    /**
     * Each of these starts at 0 and is copied into the bean on every tick.
     */
    private int speedValue = 0;
    private int stopValue = 0;
    private int toflyValue = 0;
    private int toLandValue = 0;
    private int oneKeyBack = 0;
    private int wutouValue = 0;
    private int followValue = 0;
    private int aroundValue = 0;
    private int pointValue = 0;
    private int cancelValue = 0;
    private int unlockValue = 0;
    private int levelCorrect = 0;
    private int mearthCorrect = 0;
    private int display = 0;

    /**
     * rocker4 is sent as twice this value, so the default 64 gives 128, the same centre value the
     * other sticks use.
     */
    private int rotate = 64;

    private LGControlBean bean = new LGControlBean();

    @Override
    public void accept(Long aLong) throws Exception {
        byte data[] = new byte[13];

        data[0] = 'h';
        data[1] = 0x01;
        data[2] = 0x09;

        // The shared bean is rewritten from the fields before every encode, so each packet
        // reflects the fields' values at that tick.
        initBean();
        byte[] tmp_data = LGDataUtils.convertControl(bean);

        // The payload starts at index 3, and arraycopy throws if convertControl returns more than
        // 10 bytes.
        System.arraycopy(tmp_data,0,data,3,tmp_data.length);
        // The check byte is the XOR of bytes 1 to 11, leaving out the 'h' at index 0.
        data[12] = (byte) (data[1]^data[2]^data[3]^data[4]^data[5]^data[6]^data[7]^data[8]^data[9]^data[10]^data[11]);

        MyApplication.getInstance().writeUDPCmd(data);
    }

    private void initBean(){
        bean.rocker1 = 128;
        bean.rocker2 = 128;
        bean.rocker3 = 128;
        bean.rocker4 = rotate * 2;
        bean.leftRightTrim = 32;
        bean.upDownTrim = 32;
        bean.speed = speedValue;
        bean.noHead = wutouValue;
        // gpsMode takes its value from cancelValue, so setCancelValue is what changes it.
        bean.gpsMode = cancelValue;
        bean.autoTakeoff = toflyValue;
        bean.autoLand = toLandValue;
        bean.goHome = oneKeyBack;
        bean.lockUnlock = unlockValue;
        bean.levelCor = levelCorrect;
        bean.magCor = mearthCorrect;
        bean.stop = stopValue;
        bean.followMe = followValue;
        bean.circleFly = aroundValue;
        // popublicFly takes its value from pointValue.
        bean.popublicFly = pointValue;
        bean.ctrlPanel = 0;
        bean.display = display;
    }

    public void setSpeedValue(int speedValue) {
        this.speedValue = speedValue;
    }

    public void setStopValue(int stopValue) {
        this.stopValue = stopValue;
    }

    public void setToflyValue(int toflyValue) {
        this.toflyValue = toflyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setOneKeyBack(int oneKeyBack) {
        this.oneKeyBack = oneKeyBack;
    }

    public void setWutouValue(int wutouValue) {
        this.wutouValue = wutouValue;
    }

    public void setFollowValue(int followValue) {
        this.followValue = followValue;
    }

    public void setAroundValue(int aroundValue) {
        this.aroundValue = aroundValue;
    }

    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }

    public void setCancelValue(int cancelValue) {
        this.cancelValue = cancelValue;
    }

    public void setUnlockValue(int unlockValue) {
        this.unlockValue = unlockValue;
    }

    public void setLevelCorrect(int levelCorrect) {
        this.levelCorrect = levelCorrect;
    }

    public void setMearthCorrect(int mearthCorrect) {
        this.mearthCorrect = mearthCorrect;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    /**
     * Pass half the wanted rocker4 value, because initBean doubles it; for example, 80 sends 160.
     */
    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    private int getRockerValue(float value){
        int result;
        if(132 > value && value > 124){
            result = 128;
        }else {
            result = (int) value;
        }
        return result;
    }
}
