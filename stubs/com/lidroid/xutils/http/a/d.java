/*
 * Stand-in for xUtils' RequestCallBack (xUtils is not served) under the names the inventory upload
 * uses: a(c) = success, a(error, message) = failure; answered on the main thread.
 */
package com.lidroid.xutils.http.a;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.c;

public abstract class d<T> {
    public abstract void a(c<T> responseInfo);

    public abstract void a(HttpException error, String msg);
}
