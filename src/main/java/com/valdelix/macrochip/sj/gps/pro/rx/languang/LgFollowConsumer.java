/*
 * Sends the phone's position to the aircraft on each timer tick. setLocation stores the latest
 * fix. Each accept scales that fix to integers in 1e-7 degree units and packs longitude, then
 * latitude, low byte first into a 12-byte packet with three header bytes and an XOR check byte.
 * The packet is then written over UDP.
 */
package com.valdelix.macrochip.sj.gps.pro.rx.languang;

import android.location.Location;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.functions.Consumer;

/**
 * @类描述:蓝光跟随
 */

public class LgFollowConsumer implements Consumer<Long>{

    private Location mLocation;

    @Override
    public void accept(Long i) throws Exception {
        int latitude = 0;
        int longitude = 0;
        // If there is no fix yet, or the accuracy is worse than 8 metres, both coordinates stay 0
        // and a packet of zeros is still sent.
        if(mLocation != null && mLocation.getAccuracy() <= 8){
            // The cast truncates toward zero, so 22.12345678 becomes 221234567.
            latitude = (int)(mLocation.getLatitude() * 10000000);//纬度
            longitude = (int)(mLocation.getLongitude() * 10000000);//经度

            LogUtils.d("lat  "+ latitude + "  lon" + longitude);
        }

        byte data[] = new byte[12];

        data[0] = 'h';
        data[1] = 0x02;
        data[2] = 0x08;

        // Low byte goes first, so 0x01020304 is written as 04 03 02 01. The byte cast keeps only
        // the low eight bits, so the sign-extending >> on the top byte does not change the result.
        data[3] = (byte) (longitude&0xff);
        data[4] = (byte) ((longitude&0xff00)>>8);
        data[5] = (byte) ((longitude&0xff0000)>>16);
        data[6] = (byte) ((longitude&0xff000000)>>24);

        data[7] = (byte) (latitude&0xff);
        data[8] = (byte) ((latitude&0xff00)>>8);
        data[9] = (byte) ((latitude&0xff0000)>>16);
        data[10] = (byte) ((latitude&0xff000000)>>24);

        // The check byte is the XOR of bytes 1 to 10; index 0 is not included.
        data[11] = (byte) (data[2]^data[1]^data[3]^data[4]^data[5]^data[6]^data[7]^data[8]^data[9]^data[10]);


        MyApplication.getInstance().writeUDPCmd(data);
    }

    /**
     * The fix is stored as given and used on the next tick.
     */
    public void setLocation(Location mLocation) {
        this.mLocation = mLocation;
    }
}
