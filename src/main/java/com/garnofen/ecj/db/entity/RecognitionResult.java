package com.garnofen.ecj.db.entity;

import java.util.List;

/**
 * Pig length estimate: the length and its two end points in image pixels.
 */
public class RecognitionResult {
    private double length;
    /**
     * The two end points, one inner list each.
     */
    private List<List<Integer>> est_points;

    public double getLength() {
        return length;
    }

    public List<List<Integer>> getEst_points() {
        return est_points;
    }
}
