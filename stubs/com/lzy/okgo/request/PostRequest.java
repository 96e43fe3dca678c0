/*
 * Stand-in for OkGo's PostRequest (OkGo is not served): a POST of form fields, or of a multipart
 * body when asked or when a file is sent, through okhttp3 on its own thread; the callback is
 * answered on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {
    private final Request.Builder builder;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean multipart;

    public PostRequest(String url) {
        builder = new Request.Builder().url(url);
    }

    public PostRequest<T> headers(HttpHeaders headers) {
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return this;
    }

    public PostRequest<T> tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public PostRequest<T> params(String key, int value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        params.put(key, file);
        multipart = true;
        return this;
    }

    public PostRequest<T> isMultipart(boolean multipart) {
        this.multipart = this.multipart || multipart;
        return this;
    }

    private RequestBody body() {
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                form.add(param.getKey(), (String) param.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                // Every file part goes out as application/octet-stream, unlike OkGo, which guesses
                // the part's type from the file name.
                body.addFormDataPart(param.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                body.addFormDataPart(param.getKey(), (String) param.getValue());
            }
        }
        return body.build();
    }

    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(builder.post(body()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // a cancelled request is answered no more
                if (!call.isCanceled()) deliver(main, callback, new Response<T>(null, false, -1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Any non-2xx code goes to onError here without conversion, unlike OkGo, which
                    // treats only 404 and codes of 500 and up as network errors and converts the
                    // rest.
                    T body = response.isSuccessful() ? callback.convertResponse(response) : null;
                    deliver(main, callback, new Response<T>(body, response.isSuccessful(), response.code(), response.message()));
                } catch (Throwable e) {
                    deliver(main, callback, new Response<T>(null, false, response.code(), e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(Handler main, final AbsCallback<T> callback, final Response<T> response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
