/*
 * Stand-in for xUtils' ResponseInfo (xUtils is not served) under the name the inventory upload
 * uses: field a = the reply text.
 */
package com.lidroid.xutils.http;

public class c<T> {
    public final T a;

    public c(T a) {
        this.a = a;
    }
}
