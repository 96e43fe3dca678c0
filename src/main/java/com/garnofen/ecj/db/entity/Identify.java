package com.garnofen.ecj.db.entity;

/**
 * What the ID card recognition read: name and number.
 */
public class Identify {
    /**
     * Only getters, so these values cannot be changed through this class.
     */
    private String name;
    private String num;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
