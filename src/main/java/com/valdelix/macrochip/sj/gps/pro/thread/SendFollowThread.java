/*
 * Sends the phone's last known position to the device over UDP about every 200 ms while running.
 * startLocation registers this object as the location listener, and the first fix starts the
 * thread, so nothing is sent before a location arrives. Each 19-byte frame holds latitude and
 * longitude scaled by 1e7 as big-endian ints, accuracy and orientation as big-endian 16-bit
 * values, two 0xFF or 0x00 bytes for the follow flag, and an XOR checksum. cancel removes the
 * listener and ends the loop.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.ws.maplibrary.location.LocationUtils;

/**
 * 上传跟随GPS数据
 */
public class SendFollowThread extends Thread
        implements LocationListener {


    private volatile boolean isRun = true;

    private double longitude, latitude;

    private LocationUtils locationUtils;

    private Location myLocation;

    /**
     * Never assigned in this class, so its two bytes are always 0.
     */
    private int orientation = 0;

    private float accuracy = 100;

    private boolean follow;

    private boolean starting = false;

    public SendFollowThread(Context context) {
        this.locationUtils = new LocationUtils(context);
    }

    @Override
    public void run() {
        while (isRun) {
            double latitude = this.latitude;
            double longitude = this.longitude;
            // The cast truncates toward zero; e.g. latitude 22.5 gives 225000000, sent as bytes
            // 0x0D 0x69 0x3A 0x40, and negative values go out in two's complement.
            int latitudeE7 = (int) (latitude * 1E07);
            int longitudeE7 = (int) (longitude * 1E07);
            byte[] head = new byte[19];
            int i = 0;
            head[i++] = 0x5A;
            head[i++] = 0x55;
            head[i++] = 15;
            head[i++] = 1;
            head[i++] = (byte) ((latitudeE7 & 0xff000000) >> 24);
            head[i++] = (byte) ((latitudeE7 & 0xff0000) >> 16);
            head[i++] = (byte) ((latitudeE7 & 0xff00) >> 8);
            head[i++] = (byte) (latitudeE7 & 0xff);
            head[i++] = (byte) ((longitudeE7 & 0xff000000) >> 24);
            head[i++] = (byte) ((longitudeE7 & 0xff0000) >> 16);
            head[i++] = (byte) ((longitudeE7 & 0xff00) >> 8);
            head[i++] = (byte) (longitudeE7 & 0xff);
            // The short cast drops the fraction, so an accuracy of 12.7 m is sent as 12.
            head[i++] = (byte) (((short) accuracy & 0xff00) >> 8);
            head[i++] = (byte) ((short) accuracy & 0xff);
            head[i++] = (byte) (((short) orientation & 0xff00) >> 8);
            head[i++] = (byte) ((short) orientation & 0xff);
            if (follow) {
                head[i++] = (byte) 0xff;
                head[i++] = (byte) 0xff;
            } else {
                head[i++] = 0x00;
                head[i++] = 0x00;
            }
            // 异或校验：不含两个帧头字节
            int end = 0;
            // The XOR covers bytes 2 to 17, leaving out the two leading bytes.
            for (int k = 2; k < head.length - 1; k++) {
                end ^= head[k];
            }
            head[head.length - 1] = (byte) end;
            MyApplication.getInstance().writeUDPCmd(head);
            try {
                this.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startLocation() {
        locationUtils.setLocationListener(this);
    }

    public void cancel() {
        locationUtils.removeLocationListener(this);
        this.isRun = false;
        this.interrupt();
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * Null until the first fix arrives.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        // Thread.start may be called only once, so the flag keeps later fixes from calling it
        // again, which would throw IllegalThreadStateException.
        if (!starting) {
            this.start();
            starting = true;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
