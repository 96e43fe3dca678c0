/*
 * Stand-in for OkGo's Response (OkGo is not served), with the names the app calls:
 * body(), c() = isSuccessful.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final boolean successful;

    public Response(T body, boolean successful) {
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
