/*
 * Mutable planar point whose public x and y doubles can be read directly or through the two
 * getters.
 */
package com.frame.gis.geo;

public class Coordinate2 {
    public double x;
    public double y;

    public Coordinate2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
