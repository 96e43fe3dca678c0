/*
 * Sends a user lookup to the findUser endpoint and returns the decoded list of users. execute
 * stores the context, builds the parameter table, builds headers from it, attaches both to a
 * request from createRequest and runs it through HttpExecutor with a FindUserResponseHandler. The
 * same CommonResponse is then handed to the handler's onResult and returned. The handler copies
 * the status head into the result and decodes the body only when errCode is 200.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.FindUser;
import com.garnofen.ecj.model.ResponseEntity;
import com.google.gson.reflect.TypeToken;

import java.util.Hashtable;
import java.util.List;

public class FindUserTask extends BaseProtocolTask{
    private Context context;
    private class FindUserResponseHandler extends EntityResponseCallback<CommonResponse> {

        @Override
        protected void onResponse(CommonResponse result, ResponseEntity resp) {
            try {
                result.setCode(resp.getHead().errCode);
                // ok is true only for errCode 200; for example errCode 500 gives ok false, msg
                // from errMsg, and findUser left null.
                result.setOk(result.getCode() == 200);
                result.setMsg(resp.getHead().errMsg);
                if (resp.getHead().errCode == 200) {
                    String body = resp.getBody();
                    if (!TextUtils.isEmpty(body)) {
                        // The anonymous TypeToken subclass keeps the List<FindUser> element type
                        // at runtime for JsonHelper; a malformed body throws here and is caught
                        // below, which leaves findUser null while code, ok and msg stay set.
                        result.findUser=JsonHelper.getInstance().fromJson(new TypeToken<List<FindUser>>() {
                        }.getType(), body);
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
        public List<FindUser> findUser;
    }

    @Override
    protected String getUrl() {
        // Reads the context field, so execute must assign it before the request is created or
        // sent.
        return getBaseUrl(context) + "/mobile/api/findUser.json";
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    public CommonResponse execute(Hashtable<String, Object> params, Context context) throws RxAppException {
        this.context = context;
        Hashtable<String, Object> requestParams = buildParams(context,params);

        ProtocolRequest bodyRequset = createRequest();
        ResponseCallback handler = new FindUserResponseHandler();


        CommonResponse result = new CommonResponse();
        // Headers are built from the finished parameter table, so buildParams must run first;
        // putAll merges them into the request's existing header map.
        Hashtable<String, String> headers = buildHeaders(bodyRequset,context,requestParams);
        bodyRequset.getHeaders().putAll(headers);
        bodyRequset.setParams(requestParams);
        HttpExecutor.execute(bodyRequset, handler);
        handler.onResult(result);
        return result;
    }
}
