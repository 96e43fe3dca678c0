/*
 * Holds one x and y coordinate pair as public mutable doubles.
 */
package com.garnofen.ecj.event;

public class LocationBean {
    public double x;
    public double y;

    public LocationBean(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
