/*
 * Uploads a file as a multipart POST to the pigEstimate endpoint with OkGo and reports a decoded
 * RecognitionResult or an error message through a RecognitionCallback held by weak reference.
 * request checks connectivity, installs a client with 60-second timeouts on the OkGo singleton,
 * then sends. parseResponse and onError turn the reply into onSuccess or onFailure. Each callback
 * call first checks the reference, so once the callback has been collected, outcomes are dropped.
 * The request is tagged with this task so cancel can abort it.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.support.annotation.Keep;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.entity.BaseResponse;
import com.garnofen.ecj.db.entity.RecognitionResult;
import com.garnofen.ecj.framework.toast.NetworkUtils;
import com.garnofen.ecj.tool.GsonFactory;
import com.garnofen.ecj.tool.JsonResponseCallback;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@Keep
public class RecognitionTask {

    /**
     * Replaced on every request call, so a task reports only to the callback of its latest
     * request.
     */
    private WeakReference<RecognitionCallback> callbackWeakReference;

    public void request(File bundleAsset, Context context, WeakReference<RecognitionCallback> callbackWeakReference) throws IOException {
        this.callbackWeakReference = callbackWeakReference;
        // The early return happens only while the callback is still referenced; with no network
        // and a cleared reference the upload is still attempted.
        if (!NetworkUtils.isNetworkAvailable(context) && this.callbackWeakReference.get() != null) {
            this.callbackWeakReference.get().onFailure("网络异常，请检查网络");
            return;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        // Replaces the client on the shared OkGo instance, so later OkGo requests in the process
        // also get these 60000 ms timeouts.
        OkGo.getInstance().setOkHttpClient(builder.build());
        OkGo.<String>post(getURL(context))
                .tag(this)
                .params("conn-timeout", 60000)
                .params("socket-timeout", 60000)
                .params("file", bundleAsset)
                .headers(GsonFactory.createHeaders("{}"))
                .isMultipart(true)
                .execute(new JsonResponseCallback() {
                    @Override
                    public Object parseResponse(BaseResponse body) {
                        // Only errCode 200 counts as success; the toString text of the body is
                        // decoded by a new Gson into RecognitionResult, and the raw body is
                        // returned to OkGo.
                        if (body.getHead().getErrCode() == 200) {
                            String bodyJson = body.getBody().toString();
                            Gson gson = new Gson();
                            RecognitionResult result = gson.fromJson(bodyJson, RecognitionResult.class);
                            if (callbackWeakReference.get() != null)
                                callbackWeakReference.get().onSuccess(result);
                            return body.getBody();
                        } else {
                            if (callbackWeakReference.get() != null)
                                callbackWeakReference.get().onFailure(body.getHead().getErrMsg());
                            return null;
                        }
                    }


                    @Override
                    public void onError(Response<String> response) {
                        String msg = "网络不给力，请稍后再试";
                        // -1 and 408 give the weak-network text, while 404 and 500 give fixed
                        // texts; any other code becomes code plus message, for example 502 with
                        // "Bad Gateway" gives "502: Bad Gateway".
                        switch (response.code()) {
                            case -1:
                                msg = "网络不给力，请稍后再试";
                                break;
                            case 404:
                                msg = "404: 服务不可用";
                                break;
                            case 408:
                                msg = "网络不给力，请稍后再试";
                                break;
                            case 500:
                                msg = "服务器内部错误";
                                break;
                            default:
                                msg = response.code() + ": " + response.message();
                                break;
                        }
                        if (callbackWeakReference.get() != null)
                            callbackWeakReference.get().onFailure(msg);
                    }
                });
    }

    protected String getURL(Context context) {
        return getHost(context) + "/mobile/api/pigEstimate.json";
    }

    public String getHost(Context context) {
        // Always plain http, prefixed to the host the app reports for this context.
        return "http://" + NxtApp.instance.getServerHost(context);
    }

    public void cancel(){
        // Cancels by the tag set in request, using whatever client OkGo holds at cancel time.
        OkGo.cancelTag(OkGo.getInstance().getOkHttpClient(), this);
    }

    public interface RecognitionCallback {
        void onSuccess(RecognitionResult result);

        void onFailure(String message);
    }
}
