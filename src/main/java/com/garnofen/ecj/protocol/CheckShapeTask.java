/*
 * Posts caller parameters to /mobile/api/insuranceCrossValidateAction.json under the base URL and
 * copies the crossId and body strings out of a successful reply. execute stores the context,
 * builds params, the request and headers, runs the request with CheckShapeResponseHandler, then
 * calls onResult on a fresh CommonResponse and returns it. The request gets its URL and method by
 * asking this task and carries fixed timeouts.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.model.ResponseEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnofen.ecj.framework.toast.NetworkUtils;

import java.util.Hashtable;

/**
 * The result of an earlier shape cross-validation, by its crossId.
 */
public class CheckShapeTask extends BaseProtocolTask {
    /**
     * Assigned in execute before the request is built; getUrl needs it for the base URL.
     */
    private Context context;

    @Override
    protected String getUrl() {
        String baseUrl = getBaseUrl(context);
        String api = baseUrl + "/mobile/api/insuranceCrossValidateAction.json";
        return api;
    }

    @Override
    protected ProtocolRequest createRequest() {
        return new ProtocolRequest() {

            @Override
            public String getUrl() {
                return CheckShapeTask.this.getUrl();
            }

            @Override
            public int getMethod() {
                return CheckShapeTask.this.getMethod();
            }

            @Override
            public Hashtable<String, Object> getTimeouts() {
                Hashtable<String, Object> timeouts = new Hashtable<String, Object>();
                String netType = NetworkUtils.getNetworkType(NxtApp.instance);
                // Both branches store 10 * 60 * 1000 = 600000 for the connection and socket keys,
                // so wifi and other networks get the same values.
                if ("wifi".equals(netType)) {
                    timeouts.put("conn-timeout", 10 * 60 * 1000);
                    timeouts.put("socket-timeout", 10 * 60 * 1000);
                } else {
                    timeouts.put("conn-timeout", 10 * 60 * 1000);
                    timeouts.put("socket-timeout", 10 * 60 * 1000);
                }
                return timeouts;
            }
        };
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;

        public String crossId;
        public String body;
    }

    private class CheckShapeResponseHandler extends EntityResponseCallback<CommonResponse> {
        @Override
        protected void onResponse(CommonResponse result, ResponseEntity resp) {
            result.setCode(resp.getHead().errCode);
            result.setOk(result.getCode() == 200);
            result.setMsg(resp.getHead().errMsg);
            // isOk is true only when errCode was 200, as set just above; other codes leave crossId
            // and body null.
            if (result.isOk()) {
                // A body that is not a JSON object makes getAsJsonObject throw, and nothing in
                // this method catches it.
                JsonObject body = JsonParser.parseString(resp.getBody()).getAsJsonObject();
                // A missing crossId or body key makes get return null, so getAsString throws
                // NullPointerException.
                result.crossId = body.get("crossId").getAsString();
                result.body = body.get("body").getAsString();
            }
        }
    }

    public CommonResponse execute(Hashtable<String, Object> crossId, Context context) throws RxAppException {
        // Must come before createRequest, since the request's getUrl calls back into this task and
        // reads context.
        this.context = context;
        Hashtable<String, Object> params = buildParams(context, crossId);
        ProtocolRequest request = createRequest();
        CheckShapeResponseHandler handler = new CheckShapeResponseHandler();
        CommonResponse result = new CommonResponse();
        request.getHeaders().putAll(buildHeaders(request, context, params));
        request.setParams(params);
        HttpExecutor.execute(request, handler);
        handler.onResult(result);
        return result;
    }
}
