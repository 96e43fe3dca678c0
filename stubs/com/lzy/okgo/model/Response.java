/*
 * Stand-in for OkGo's Response (OkGo is not served), with the names the app calls:
 * body(), c() = isSuccessful, and a() code, b() message from the parent.
 */
package com.lzy.okgo.model;

public class Response<T> extends a<T> {
    private final T body;
    private final boolean successful;

    public Response(T body, boolean successful, int code, String message) {
        super(code, message);
        this.body = body;
        this.successful = successful;
    }

    public T body() {
        return body;
    }

    public boolean c() {
        return successful;
    }
}
