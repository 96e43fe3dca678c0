/* Stand-in for the ArcGIS runtime's request handler (a renderer that cannot be had here): the bytes of a GET of the URL, through okhttp. */
package com.esri.core.internal.io.handler;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class a {
    private static final OkHttpClient client = new OkHttpClient();

    public static byte[] a(String url, Map<String, String> params) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}
