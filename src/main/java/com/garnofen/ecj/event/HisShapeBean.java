package com.garnofen.ecj.event;

/**
 * A history shape of getHistoryShapeVer02.json.
 */
public class HisShapeBean {
    /**
     * No accessors: only reflection-based mapping can fill or read these fields.
     */
    private String id;
    private String shape;
}
