/*
 * Fetches the user's score from the getUserScore endpoint and returns the reply body as raw text
 * in userScore. execute stores the context for getUrl, builds parameters and then headers from
 * them, and sets both on a fresh request. It runs the request through HttpExecutor with the score
 * handler, then hands the result object to onResult and returns it.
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

public class GetUserScoreTask extends BaseProtocolTask {
    private Context context;
    private class GetUserScoreResponseHandler extends EntityResponseCallback<CommonResponse> {

        @Override
        protected void onResponse(CommonResponse result, ResponseEntity resp) {
            try {
                result.setCode(resp.getHead().errCode);
                result.setOk(result.getCode() == 200);
                result.setMsg(resp.getHead().errMsg);
                // Unlike the status-gated tasks, the body is copied whenever it is non-empty,
                // whatever errCode is, so a failed reply can also fill userScore; check ok before
                // using it.
                if (!TextUtils.isEmpty(resp.getBody())) {
                    String body = resp.getBody();
                    if (!TextUtils.isEmpty(body)) {
                        result.userScore = body;
                    }
                }
            } catch (Exception e) {
                // 格式错误
                e.printStackTrace();
            }

        }

    }
    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;
        /**
         * Raw body string, not decoded; null when the body is empty.
         */
        public String userScore;
    }

    @Override
    protected String getUrl() {
        return getBaseUrl(context) + "/mobile/api/getUserScore.json";
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    public CommonResponse execute(Hashtable<String, Object> taskRequest, Context context) throws RxAppException {
        this.context = context;
        Hashtable<String, Object> requestParams = buildParams(context, taskRequest);

        ProtocolRequest bodyRequset = createRequest();
        ResponseCallback handler = new GetUserScoreResponseHandler();


        CommonResponse result = new CommonResponse();
        // The header map is built from the finished parameters, so buildParams must come first.
        bodyRequset.setHeaders(buildHeaders(bodyRequset,context,requestParams));
        bodyRequset.setParams(requestParams);
        HttpExecutor.execute(bodyRequset, handler);
        handler.onResult(result);
        return result;
    }

}
