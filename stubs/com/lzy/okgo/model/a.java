/*
 * Stand-in for OkGo's response (OkGo is not served) under the name the pig-length call uses:
 * a() = the HTTP code (-1 when there was none), b() = the message.
 */
package com.lzy.okgo.model;

public class a<T> {
    private final int code;
    private final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
