/*
 * Pairs a shape id with an overlap area, both held as strings, so callers must parse crossArea
 * before doing any arithmetic.
 */
package com.garnofen.ecj.db.entity;

public class PostCalculate {

    /**
     * 图斑原始编号
     */
    private String crossId;

    /**
     * 重叠面积
     */
    private String crossArea;



    public String getCrossId() {
        return crossId;
    }

    public void setCrossId(String crossId) {
        this.crossId = crossId;
    }

    public String getCrossArea() {
        return crossArea;
    }

    public void setCrossArea(String crossArea) {
        this.crossArea = crossArea;
    }
}
