/*
 * Holds the crossId and result strings that CheckShapeNewTask reads with Gson from a successful
 * cross-validation reply body.
 */
package com.garnofen.ecj.model;

public class CheckRepeatBean {
    private String crossId;
    private String result;

    public String getCrossId() {
        return crossId;
    }

    public void setCrossId(String crossId) {
        this.crossId = crossId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
