package com.valdelix.macrochip.sj.gps.pro.flightRecord.model;

/**
 * One flight record: when it started and the largest distance (m), speed (m/s) and altitude (m)
 * seen during the flight.
 */
public class FlightBean {

    private long date;
    private float distance;
    private float speed;
    private float altitude;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    @Override
    public String toString() {
        return "FlightBean{date=" + date + ", distance=" + distance + ", speed=" + speed + ", altitude=" + altitude + "}";
    }
}
