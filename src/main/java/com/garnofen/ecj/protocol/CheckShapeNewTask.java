/*
 * Submits a CheckShape to /mobile/api/newInsuranceCrossValidateAction.json under the base URL and
 * returns the server's CheckRepeatBean. checkShape stores the context, builds body params from the
 * CheckShape, creates a request whose URL and method come from this task, attaches headers and
 * params, runs it with CheckShapeNewResponseHandler, then calls onResult on a fresh
 * CommonResponse. The request also supplies fixed connection and socket timeouts.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.entity.CheckShape;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.NetworkUtils;
import com.garnofen.ecj.model.CheckRepeatBean;
import com.garnofen.ecj.model.ResponseEntity;
import com.google.gson.Gson;

import java.util.Hashtable;

public class CheckShapeNewTask extends BaseProtocolTask {
    private Context context;

    public CommonResponse checkShape(CheckShape check, Context mContext) throws RxAppException {
        context = mContext;
        Hashtable<String, Object> params = buildBodyParams(mContext, check);
        ProtocolRequest body = createRequest();
        ResponseCallback<CommonResponse> callback = new CheckShapeNewResponseHandler();

        CommonResponse mResponse = new CommonResponse();
        Hashtable<String, String> headers = buildHeaders(body, context, params);
        body.getHeaders().putAll(headers);
        body.setParams(params);
        body.getTimeouts();
        HttpExecutor.execute(body, callback);
        callback.onResult(mResponse);
        return mResponse;
    }

    @Override
    protected String getUrl() {
        String baseUrl = getBaseUrl(context);
        String api = baseUrl + "/mobile/api/newInsuranceCrossValidateAction.json";
        return api;
    }

    @Override
    protected ProtocolRequest createRequest() {
        // The anonymous request asks this task for its URL and method each time, so getUrl reads
        // the context field as it is at that moment, not at creation.
        return new ProtocolRequest() {

            @Override
            public String getUrl() {
                return CheckShapeNewTask.this.getUrl();
            }

            @Override
            public int getMethod() {
                return CheckShapeNewTask.this.getMethod();
            }

            @Override
            public Hashtable<String, Object> getTimeouts() {
                Hashtable<String, Object> timeouts = new Hashtable<String, Object>();
                // Uses the application instance, not the context passed to checkShape.
                String netType = NetworkUtils.getNetworkType(NxtApp.instance);
                // Both branches put 10 * 60 * 1000 = 600000 under each key, so the network type
                // does not change the timeouts.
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

    private class CheckShapeNewResponseHandler extends ResponseCallback<CommonResponse> {
        @Override
        protected void parseResponse(CommonResponse response, ResponseEntity entity) {
            try {
                response.setCode(entity.getHead().errCode);
                response.setOk(response.getCode() == 200);
                response.setMsg(entity.getHead().errMsg);
                // Only errCode 200 leads to body parsing; other codes leave checkRepeatBean null.
                if (entity.getHead().errCode == 200) {
                    Gson gson = new Gson();
                    // Gson returns null for a null or empty body, and the check below then leaves
                    // checkRepeatBean unset; malformed JSON throws and is caught below.
                    CheckRepeatBean bean = gson.fromJson(entity.getBody(), CheckRepeatBean.class);
                    if (bean != null) {
                        response.checkRepeatBean = bean;
                    }
                }
            } catch (Exception e) {
                // Failures are only printed, so the caller still sees the code and message already
                // set.
                e.printStackTrace();
            }
        }
    }

    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;

        public CheckRepeatBean checkRepeatBean;
    }
}
