/*
 * Stand-in for OkGo's HttpHeaders (OkGo is not served): the headers of a request.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {
    public final Map<String, String> headersMap = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // This keeps a null key or value, while OkGo's HttpHeaders drops such a pair.
        headersMap.put(key, value);
    }
}
