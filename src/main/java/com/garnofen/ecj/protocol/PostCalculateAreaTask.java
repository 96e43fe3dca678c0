/*
 * Posts a PostCalculate record to the postCrossArea endpoint and returns the crossId and body
 * strings from the reply. createRequest is overridden with an anonymous ProtocolRequest whose URL
 * and method delegate back to this task and whose timeout table is rebuilt on each call. execute
 * builds body parameters from the record and headers from those parameters, then sends through
 * HttpExecutor with PostCalculateResponseHandler. It hands the result to onResult and returns it.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.entity.PostCalculate;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.model.ResponseEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnofen.ecj.framework.toast.NetworkUtils;

import java.util.Hashtable;

public class PostCalculateAreaTask extends BaseProtocolTask {
    private Context context;

    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;

        public String crossId;

        public String body;

    }

    @Override
    protected String getUrl() {
        return getBaseUrl(context) + "/mobile/api/postCrossArea.json";
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    @Override
    protected ProtocolRequest createRequest() {
        return new ProtocolRequest() {

            @Override
            public String getUrl() {
                // Delegates to the task's getUrl, which reads the context field, so execute must
                // set context before the request's URL is read.
                return PostCalculateAreaTask.this.getUrl();
            }

            @Override
            public int getMethod() {
                return PostCalculateAreaTask.this.getMethod();
            }

            @Override
            public Hashtable<String, Object> getTimeouts() {
                Hashtable<String, Object> timeouts = new Hashtable<>();

                // NetworkUtils is queried with the application instance, not the execute context;
                // on wifi and on every other network type both keys get 60000.
                if ("wifi".equals(NetworkUtils.getNetworkType(NxtApp.instance))) {
                    timeouts.put("conn-timeout", 60000);
                    timeouts.put("socket-timeout", 60000);
                } else {
                    timeouts.put("conn-timeout", 60000);
                    timeouts.put("socket-timeout", 60000);
                }
                return timeouts;
            }
        };
    }


    private class PostCalculateResponseHandler extends EntityResponseCallback<CommonResponse> {
        @Override
        protected void onResponse(CommonResponse result, ResponseEntity resp) {
            // There is no try/catch here, unlike the other handlers: a non-object body, or a
            // missing crossId or body key that makes get return null, throws out of onResponse.
            result.setCode(resp.getHead().errCode);
            result.setOk(result.getCode() == 200);
            result.setMsg(resp.getHead().errMsg);
            if (result.isOk()) {
                JsonObject body = JsonParser.parseString(resp.getBody()).getAsJsonObject();
                // getAsString needs a JSON primitive; for example {"crossId":"17","body":"x"}
                // gives crossId "17" and body "x".
                result.crossId = body.get("crossId").getAsString();
                result.body = body.get("body").getAsString();
            }
        }
    }

    public CommonResponse execute(PostCalculate area, Context context) throws RxAppException {
        this.context = context;
        Hashtable<String, Object> params = buildBodyParams(context, area);
        ProtocolRequest request = createRequest();
        PostCalculateResponseHandler handler = new PostCalculateResponseHandler();
        CommonResponse result = new CommonResponse();
        // putAll merges the headers into the request's existing map; parameters are built first
        // because buildHeaders reads them.
        request.getHeaders().putAll(buildHeaders(request, context, params));
        request.setParams(params);
        HttpExecutor.execute(request, handler);
        handler.onResult(result);
        return result;
    }
}
