/*
 * Generic event that pairs a string tag with a payload of type T; both are null until set.
 */
package com.garnofen.ecj.event;

public class NotifyDataEvent<T> {
    private String TAG;
    private T data;

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
