package com.garnofen.ecj.adapter;

/**
 * The level of a region pick: county, town or village.
 */
public enum GeoType {
    /**
     * CITY is the county level; GeoResultAdapter shows county names for it.
     */
    CITY, TOWN, VILLAGE
}
