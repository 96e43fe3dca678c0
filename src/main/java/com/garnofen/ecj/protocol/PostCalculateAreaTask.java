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

public class PostCalculateAreaTask extends BaseProtocolTask {
    private Context context;

    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;

        public String crossId;

        public String body;

    }

    @Override
    protected String getHeaders() {
        return getBaseUrl(context) + "/mobile/api/postCrossArea.json";
    }

    @Override
    protected int getParams() {
        return 2;
    }

    @Override
    protected ProtocolRequest getBody() {
        return new ProtocolRequest() {

            @Override
            public String getUrl() {
                return PostCalculateAreaTask.this.getHeaders();
            }

            @Override
            public int getMethod() {
                return PostCalculateAreaTask.this.getParams();
            }

            @Override
            public Hashtable<String, Object> getTimeouts() {
                Hashtable<String, Object> params;
                params = new Hashtable<>();

                if ("wifi".equals(NetworkUtils.getNetworkType2(NxtApp.instance))) {
                    params.put("conn-timeout", 60000);
                    params.put("socket-timeout", 60000);
                } else {
                    params.put("conn-timeout", 60000);
                    params.put("socket-timeout", 60000);
                }
                return params;
            }
        };
    }


    private class PostCalculateResponseHandler extends EntityResponseCallback<CommonResponse> {
        @Override
        protected void onResponse(CommonResponse result, ResponseEntity resp) {
            result.setCode(resp.getHead().errCode);
            result.setOk(result.getCode() == 200);
            result.setMsg(resp.getHead().errMsg);
            if (result.isOk()) {
                JsonObject body = JsonParser.parseString(resp.getBody()).getAsJsonObject();
                result.crossId = body.get("crossId").getAsString();
                result.body = body.get("body").getAsString();
            }
        }
    }

    public CommonResponse execute(com.garnofen.ecj.db.entity.PostCalculate area, Context context) throws RxAppException {
        this.context = context;
        Hashtable<String, Object> params = buildBodyParams(context, area);
        ProtocolRequest request = getBody();
        PostCalculateResponseHandler handler = new PostCalculateResponseHandler();
        CommonResponse result = new CommonResponse();
        request.getHeaders().putAll(buildHeaders(request, context, params));
        request.setParams(params);
        HttpExecutor.execute(request, handler);
        handler.onResult(result);
        return result;
    }
}
