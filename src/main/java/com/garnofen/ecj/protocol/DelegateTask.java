/*
 * Sends the caller's parameters to /mobile/api/delegate.json under the base URL and fills only the
 * reply's code, success flag and message. send saves the context, builds params, the request and
 * headers through the base class, executes the request with DelegateResponseHandler, then calls
 * onResult on a new CommonResponse and returns it.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class DelegateTask extends BaseProtocolTask {

    /**
     * Set at the start of send and used by getUrl for the base URL, so the URL depends on a prior
     * send.
     */
    private Context context;

    public CommonResponse send(Hashtable<String, Object> objects, Context mContext) throws RxAppException {
        context = mContext;
        Hashtable<String, Object> params = buildParams(mContext, objects);
        ProtocolRequest body = createRequest();
        ResponseCallback<CommonResponse> callback = new DelegateResponseHandler();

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
        String api = baseUrl + "/mobile/api/delegate.json";
        return api;
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    /**
     * Adds no fields of its own; the outcome lives in code, ok and msg.
     */
    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;

    }

    private class DelegateResponseHandler extends ResponseCallback<CommonResponse> {
        @Override
        protected void parseResponse(CommonResponse response, ResponseEntity entity) {
            try {
                response.setCode(entity.getHead().errCode);
                // ok is true only for errCode 200; a code such as 403 gives false, and msg keeps
                // the server's errMsg.
                response.setOk(response.getCode() == 200);
                response.setMsg(entity.getHead().errMsg);
                if (entity.getHead().errCode == 200) {
                    String body = entity.getBody();
                    if (!TextUtils.isEmpty(body)) {
                    }

                }
            } catch (Exception e) {
                // Failures, such as a null head, are printed only, so fields set before the
                // failure remain.
                e.printStackTrace();
            }
        }
    }
}
