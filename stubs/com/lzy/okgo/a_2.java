/*
 * Stand-in for OkGo (not served) under the names the pig-length call uses: a() = the instance,
 * a(client) = setOkHttpClient, d() = the client, a(url) = post, a(client, tag) = cancel by tag.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public a_2 a(OkHttpClient client) {
        OkGo.getInstance().setOkHttpClient(client);
        return this;
    }

    public OkHttpClient d() {
        return OkGo.getInstance().getOkHttpClient();
    }

    public static <T> PostRequest<T> a(String url) {
        return OkGo.post(url);
    }

    public static void a(OkHttpClient client, Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
