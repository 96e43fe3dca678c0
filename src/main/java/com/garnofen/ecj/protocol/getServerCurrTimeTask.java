/*
 * Asks the server for its current time with a POST to getServerTime.json and returns the outcome
 * as a CommonResponse. execute stores the context, builds the parameters and headers, and runs the
 * request through HttpExecutor with a ServerTimeResponseHandler. It then hands the still-empty
 * result to the handler's onResult, through which the parsed head and body are filled in.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.model.ResponseEntity;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * The server's clock: serverTime is epoch milliseconds as text.
 */
public class getServerCurrTimeTask extends BaseProtocolTask {
    /**
     * Set by execute and read by getUrl, so the URL can only be built once execute has stored it.
     */
    private Context context;

    /**
     * Copies the head's code and message into the result and marks it ok only for code 200. The
     * time is read from the body's "time" key only in that case, and a malformed body leaves
     * serverTime null while the code and message stay set.
     */
    private class ServerTimeResponseHandler extends ResponseCallback<CommonResponse> {
        @Override
        protected void parseResponse(CommonResponse result, ResponseEntity resp) {
            try {
                result.setCode(resp.getHead().errCode);
                result.setOk(result.getCode() == 200);
                result.setMsg(resp.getHead().errMsg);
                if (result.isOk() && !TextUtils.isEmpty(resp.getBody())) {
                    result.serverTime = new JSONObject(resp.getBody()).getString("time");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 1L;
        public String serverTime;
    }

    @Override
    protected String getUrl() {
        return getBaseUrl(context) + "/mobile/api/getServerTime.json";
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    public CommonResponse execute(Hashtable<String, Object> params, Context context) throws RxAppException {
        this.context = context;
        Hashtable<String, Object> requestParams = buildParams(context, params);
        ProtocolRequest request = createRequest();
        ResponseCallback<CommonResponse> handler = new ServerTimeResponseHandler();
        CommonResponse result = new CommonResponse();
        request.getHeaders().putAll(buildHeaders(request, context, requestParams));
        request.setParams(requestParams);
        HttpExecutor.execute(request, handler);
        handler.onResult(result);
        return result;
    }
}
