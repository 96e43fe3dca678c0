/*
 * Stand-in for OkGo's Response (OkGo is not served): the body, whether the request succeeded, and
 * the HTTP code (-1 when there was none) with its message.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final boolean successful;
    private final int code;
    private final String message;

    public Response(T body, boolean successful, int code, String message) {
        this.body = body;
        this.successful = successful;
        this.code = code;
        this.message = message;
    }

    public T body() {
        return body;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
