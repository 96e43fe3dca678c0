/*
 * Stand-in for xUtils' HttpUtils (xUtils is not served): multipart POSTs through httpclient and
 * httpmime, sent at once (sendSync) or on their own thread (send).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.util.Map;

public class HttpUtils {
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public void configTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void configSoTimeout(int timeout) {
        readTimeout = timeout;
    }

    /** The reply of a synchronous request. */
    public static class ResponseStream {
        private final int statusCode;
        private final String text;

        ResponseStream(int statusCode, String text) {
            this.statusCode = statusCode;
            this.text = text;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String readString() {
            return text;
        }
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpConnectionParams.setConnectionTimeout(client.getParams(), connectTimeout);
            HttpConnectionParams.setSoTimeout(client.getParams(), readTimeout);
            // The method argument is ignored and every request goes out as a POST, unlike xUtils,
            // which sends with the method it is given.
            HttpPost post = new HttpPost(url);
            MultipartEntityBuilder entity = MultipartEntityBuilder.create();
            for (Map.Entry<String, Object> field : params.body.entrySet()) {
                if (field.getValue() instanceof File) {
                    entity.addPart(field.getKey(), new FileBody((File) field.getValue()));
                } else {
                    entity.addPart(field.getKey(), new StringBody((String) field.getValue(), ContentType.create("text/plain", "UTF-8")));
                }
            }
            for (Map.Entry<String, String> header : params.headers.entrySet()) {
                post.setHeader(header.getKey(), header.getValue());
            }
            post.setEntity(entity.build());
            HttpResponse response = client.execute(post);
            return new ResponseStream(response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            throw new HttpException(e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<String> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    final ResponseStream reply = sendSync(method, url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only status 200 counts as success in this stub, while xUtils passes
                            // any status below 300 to onSuccess.
                            if (reply.getStatusCode() == 200) {
                                callback.onSuccess(new ResponseInfo<String>(reply.readString()));
                            } else {
                                callback.onFailure(new HttpException(new Exception("HTTP " + reply.getStatusCode())), reply.readString());
                            }
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }
}
