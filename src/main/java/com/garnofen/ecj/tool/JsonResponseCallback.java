package com.garnofen.ecj.tool;

import com.garnofen.ecj.db.entity.BaseResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.model.ResponseEntity;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

/**
 * An OkGo callback that checks and decodes the server's reply (as ResponseCallback does) and hands
 * it to parseResponse; a reply that does not decode is an error.
 */
public abstract class JsonResponseCallback extends AbsCallback<String> {

    public abstract Object parseResponse(BaseResponse body);

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        // An OkHttp body can be read only once; this string is what onSuccess later receives.
        return response.body().string();
    }

    @Override
    public void onSuccess(Response<String> response) {
        // A one-element array, so the anonymous decoder can set the flag.
        final boolean[] decoded = {false};
        ResponseCallback<Object> decoder = new ResponseCallback<Object>() {
            @Override
            protected void parseResponse(Object data, ResponseEntity entity) {
                // Reached only when ResponseCallback accepted the reply, so the flag marks a valid
                // reply.
                decoded[0] = true;
                JsonResponseCallback.this.parseResponse(new BaseResponse(entity.getHead(), entity.getBody()));
            }
        };
        // The bytes go through the same checks and decoding as the protocol tasks' replies.
        decoder.onBytes(response.body().getBytes());
        // Triggers the check and the call to parseResponse. No typed data is needed, so null is
        // passed.
        decoder.onResult(null);
        if (!decoded[0]) {
            // A rejected reply becomes an error with code -1, and parseResponse is never called.
            onError(new Response<String>(null, false, -1, "返回数据校验失败"));
        }
    }
}
