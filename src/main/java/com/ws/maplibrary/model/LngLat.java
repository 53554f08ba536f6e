/*
 * A longitude and latitude pair fixed at construction, plus a sendSuccess flag that can be set
 * later.
 */
package com.ws.maplibrary.model;

/**
 * 经纬度
 */
public class LngLat {

    private double longitude;
    private double latitude;
    private boolean sendSuccess;

    /**
     * Longitude comes first; swapping the arguments gives no error and silently mirrors the point.
     */
    public LngLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    @Override
    public String toString() {
        // Prints only the coordinates; the sendSuccess flag is left out.
        return "LngLat{longitude=" + longitude + ", latitude=" + latitude + "}";
    }
}
