/*
 * Stand-in for xUtils' RequestParams (xUtils is not served), with the names the app calls:
 * a(name, value) = a header, b(name, value) = a body field, a(name, file) and addBodyParameter = a file.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final Map<String, Object> body = new LinkedHashMap<>();

    public void a(String name, String value) {
        headers.put(name, value);
    }

    public void b(String name, String value) {
        body.put(name, value);
    }

    public void a(String name, File file) {
        body.put(name, file);
    }

    public void addBodyParameter(String name, File file) {
        body.put(name, file);
    }
}
