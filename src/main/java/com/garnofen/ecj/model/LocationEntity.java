/*
 * Holds the longitude, latitude, address text and source label of a position as a plain mutable
 * value.
 */
package com.garnofen.ecj.model;

/**
 * The last known position, its address and its source ("GPS", "网络", ...).
 */
public class LocationEntity {
    /**
     * Both coordinates are 0.0 until set, which cannot be told apart from a real position at 0, 0.
     */
    private double longitude;
    private double latitude;
    private String address;
    /**
     * Starts as an empty string rather than null, so it reads as non-null until setSource is given
     * null.
     */
    private String source = "";

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
