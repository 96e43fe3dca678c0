/*
 * Event with an int mark and an optional message; the one-argument constructor leaves msg null.
 */
package com.garnofen.ecj.event;

public class VersionEvent {
    public int mark;
    public String msg;

    public VersionEvent(int mark) {
        this.mark = mark;
    }

    public VersionEvent(int mark, String msg) {
        this.mark = mark;
        this.msg = msg;
    }

}
