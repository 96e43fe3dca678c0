/*
 * Stand-in for OkGo's PostRequest (OkGo is not served): a POST sent through okhttp3 on its own
 * thread; the callback is answered on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest<T> {
    private final Request.Builder builder;

    public PostRequest(String url) {
        builder = new Request.Builder().url(url).post(new FormBody.Builder().build());
    }

    public PostRequest<T> headers(HttpHeaders headers) {
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return this;
    }

    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, null, false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    deliver(main, callback, response.isSuccessful() ? callback.convertResponse(response) : null,
                            response.isSuccessful());
                } catch (Throwable e) {
                    deliver(main, callback, null, false);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(Handler main, final AbsCallback<T> callback, T body, final boolean ok) {
        final Response<T> response = new Response<T>(body, ok);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.b(response);
                } else {
                    callback.a(response);
                }
            }
        });
    }
}
