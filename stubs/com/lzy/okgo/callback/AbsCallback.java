/*
 * Stand-in for OkGo's callback (OkGo is not served), with the names the app calls:
 * b(Response) = onSuccess, a(Response) = onError; both are called on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void b(Response<T> response);

    public void a(Response<T> response) {
    }
}
