package com.garnofen.ecj.event;

import android.content.Context;

/**
 * An error reply that the main screen shows; code 300 (session expired) leads back to login.
 */
public class ResposeErrorEvent {
    private int code;
    private String msg;
    /**
     * The event holds the Context, so the sender stays reachable for as long as the event does.
     */
    private Context context;

    /**
     * msg is what the main screen shows; code 300 sends the user back to login.
     */
    public ResposeErrorEvent(int code, String msg, Context context) {
        this.code = code;
        this.msg = msg;
        this.context = context;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Context getContext() {
        return context;
    }
}
