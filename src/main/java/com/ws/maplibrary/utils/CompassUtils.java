/*
 * Reads the device orientation sensor and forwards its first value, the azimuth in degrees, to one
 * optional listener. Registration happens in the constructor and lasts until unbind. The listener
 * can be set or replaced at any time, and events are dropped while none is set.
 */
package com.ws.maplibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 指南针：方向传感器的方位角（0-360 度），创建时绑定，unbind 解绑
 */
public class CompassUtils implements SensorEventListener {

    private SensorManager sensorManager;
    private CompassLister compassLister;

    public CompassUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            // SENSOR_DELAY_UI asks for a rate suited to screen updates. On a device without this
            // sensor nothing is registered and the listener is never called.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setCompassLister(CompassLister compassLister) {
        this.compassLister = compassLister;
    }

    public void unbind() {
        // Unregisters this object from every sensor it listens to; calling it twice does no harm.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that arrive before setCompassLister are dropped here and not queued.
        if (compassLister != null) {
            // For the orientation sensor, values[0] is the azimuth, 0 to 360 degrees from north.
            compassLister.onOrientationChange(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface CompassLister {
        void onOrientationChange(float degress);
    }
}
