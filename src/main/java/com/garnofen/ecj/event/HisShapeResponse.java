/*
 * Wraps a list of HisShapeBean objects through a getter and setter; the list is null until set.
 */
package com.garnofen.ecj.event;

import java.util.List;

@SuppressWarnings("ALL")
public class HisShapeResponse {
    private List<HisShapeBean> shapeList;

    public List<HisShapeBean> getShapeList() {
        return shapeList;
    }

    public void setShapeList(List<HisShapeBean> shapeList) {
        this.shapeList = shapeList;
    }
}
