package com.garnofen.ecj.event;

/**
 * The place name getLocation answers for a position.
 */
public class VillageBean {
    /**
     * No setter: filled by reflection from the getLocation reply.
     */
    private String location;

    public String getLocation() {
        return location;
    }
}
