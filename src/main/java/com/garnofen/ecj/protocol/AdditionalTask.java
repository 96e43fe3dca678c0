/*
 * Sends the caller's parameters to /mobile/api/additional.json under the base URL and parses a
 * successful reply into either a SynPly or a SynSrvy. send saves the context and bizType in
 * fields, builds params, request and headers through the base class, runs the request with
 * AdditionalResponseHandler, then calls onResult on a fresh CommonResponse and returns it. The
 * handler reads the saved bizType, so send must set it before the request runs.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class AdditionalTask extends BaseProtocolTask {

    private Context context;
    private String bizType;

    public CommonResponse send(Hashtable<String, Object> objects, Context mContext) throws RxAppException {
        context = mContext;
        // A non-String value throws ClassCastException out of send; a missing entry leaves bizType
        // null.
        bizType = (String) objects.get("bizType");
        Hashtable<String, Object> params = buildParams(mContext, objects);
        ProtocolRequest body = createRequest();
        ResponseCallback<CommonResponse> callback = new AdditionalResponseHandler();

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
        String api = baseUrl + "/mobile/api/additional.json";
        return api;
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;

        public SynPly synPly;
        public SynSrvy synSrvy;
    }

    private class AdditionalResponseHandler extends ResponseCallback<CommonResponse> {
        @Override
        protected void parseResponse(CommonResponse response, ResponseEntity entity) {
            try {
                response.setCode(entity.getHead().errCode);
                // ok is true only when the head's errCode is exactly 200.
                response.setOk(response.getCode() == 200);
                response.setMsg(entity.getHead().errMsg);
                if (entity.getHead().errCode == 200) {
                    String body = entity.getBody();
                    if (!TextUtils.isEmpty(body)) {
                        // For example bizType "1" fills synPly, while any other value such as "2"
                        // fills synSrvy; a null bizType throws NullPointerException, caught below,
                        // leaving both null.
                        if (bizType.equals("1")) {
                            response.synPly = JsonHelper.getInstance().fromJson(SynPly.class, body);
                        } else {
                            response.synSrvy = JsonHelper.getInstance().fromJson(SynSrvy.class, body);
                        }
                    }

                }
            } catch (Exception e) {
                // Parse failures are only printed; code, ok and msg set before the failure stay on
                // the response.
                e.printStackTrace();
            }
        }
    }
}
