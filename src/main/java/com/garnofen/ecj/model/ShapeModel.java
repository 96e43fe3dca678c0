package com.garnofen.ecj.model;

import java.util.List;

/**
 * A polygon in the geometry engine's JSON form: its rings of [x, y] pairs and its reference.
 */
public class ShapeModel {
    /**
     * Three levels deep: rings, then points, then [x, y]. One triangle, for example, is
     * [[[x1,y1],[x2,y2],[x3,y3],[x1,y1]]].
     */
    private List<List<List<Double>>> rings;
    private SpatialReferenceBean spatialReference;

    public void setRings(List<List<List<Double>>> rings) {
        this.rings = rings;
    }

    /**
     * SingleCrossShape uses this same bean type, so both classes write the reference in one form.
     */
    public SpatialReferenceBean getSpatialReference() {
        return spatialReference;
    }

    public void setSpatialReference(SpatialReferenceBean spatialReference) {
        this.spatialReference = spatialReference;
    }

    /** The reference by its well-known id. */
    public static class SpatialReferenceBean {
        /**
         * Both ids are written; each is 0 unless set.
         */
        private int wkid;
        private int latestWkid;

        public void setWkid(int wkid) {
            this.wkid = wkid;
        }

        public void setLatestWkid(int latestWkid) {
            this.latestWkid = latestWkid;
        }
    }
}
