/*
 * Sends the caller's parameters to /mobile/api/findPly.json under the base URL and parses a
 * successful body into a SynPly. send stores the context, builds params, request and headers
 * through the base class, runs the request with FindPlyResponseHandler, then calls onResult on a
 * new CommonResponse and returns it.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class FindPlyTask extends BaseProtocolTask {

    /**
     * Set first in send because getUrl needs it for the base URL.
     */
    private Context context;

    public CommonResponse send(Hashtable<String, Object> objects, Context mContext) throws RxAppException {
        context = mContext;
        Hashtable<String, Object> params = buildParams(mContext, objects);
        ProtocolRequest body = createRequest();
        ResponseCallback<CommonResponse> callback = new FindPlyResponseHandler();

        CommonResponse mResponse = new CommonResponse();
        Hashtable<String, String> headers = buildHeaders(body, context, params);
        body.getHeaders().putAll(headers);
        body.setParams(params);
        HttpExecutor.execute(body, callback);
        callback.onResult(mResponse);
        return mResponse;
    }

    @Override
    protected String getUrl() {
        String baseUrl = getBaseUrl(context);
        String api = baseUrl + "/mobile/api/findPly.json";
        return api;
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;

        /**
         * Null unless the reply had errCode 200, a non-empty body and JSON that JsonHelper parsed
         * without throwing.
         */
        public SynPly synPly;
    }

    private class FindPlyResponseHandler extends ResponseCallback<CommonResponse> {
        @Override
        protected void parseResponse(CommonResponse response, ResponseEntity entity) {
            try {
                response.setCode(entity.getHead().errCode);
                // ok is true only for errCode 200; msg is copied from the head whatever the code.
                response.setOk(response.getCode() == 200);
                response.setMsg(entity.getHead().errMsg);
                if (entity.getHead().errCode == 200) {
                    String body = entity.getBody();
                    if (!TextUtils.isEmpty(body)) {
                        response.synPly = JsonHelper.getInstance().fromJson(SynPly.class, body);
                    }

                }
            } catch (Exception e) {
                // Errors, such as a null head or bad JSON, are printed only, so synPly stays null.
                e.printStackTrace();
            }
        }
    }
}
