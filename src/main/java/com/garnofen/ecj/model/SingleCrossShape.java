package com.garnofen.ecj.model;

import java.util.List;

/**
 * One ring of an overlap, as a polygon in the geometry engine's JSON form.
 */
public class SingleCrossShape {
    /**
     * Holds the one ring of the overlap, in the same three-level form as ShapeModel.
     */
    private List<List<List<Double>>> rings;
    /**
     * Reuses ShapeModel's reference bean, so the overlap carries the same reference as the shape
     * it came from.
     */
    private ShapeModel.SpatialReferenceBean spatialReference;

    public void setRings(List<List<List<Double>>> rings) {
        this.rings = rings;
    }

    public void setSpatialReference(ShapeModel.SpatialReferenceBean spatialReference) {
        this.spatialReference = spatialReference;
    }
}
