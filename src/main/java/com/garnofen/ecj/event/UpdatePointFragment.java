/*
 * Event that carries one public long code in what, set at construction.
 */
package com.garnofen.ecj.event;

public class UpdatePointFragment {
    public long what;

    public UpdatePointFragment(long what) {
        this.what = what;
    }
}
