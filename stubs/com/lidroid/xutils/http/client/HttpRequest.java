/*
 * Stand-in for xUtils' HttpRequest (xUtils is not served): the HTTP methods.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
