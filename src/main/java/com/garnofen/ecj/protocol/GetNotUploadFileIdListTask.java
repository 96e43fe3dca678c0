/*
 * Asks the getNotUploadFileIdList endpoint which file ids are still not uploaded and returns them
 * as a list of strings. execute turns a typed GetNotUploadFileIdListTaskRequest into body
 * parameters, builds headers from them, sends the request through HttpExecutor and passes the
 * CommonResponse through the handler's onResult. On errCode 200 the handler parses the body as a
 * JSON object and decodes its notUploadIdList member into filesId.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.GetNotUploadFileIdListTaskRequest;
import com.garnofen.ecj.model.ResponseEntity;
import com.google.gson.reflect.TypeToken;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class GetNotUploadFileIdListTask extends BaseProtocolTask {
    private Context context;
    private class GetNotUploadFileIdListResponseHandler extends EntityResponseCallback<CommonResponse> {

        @Override
        protected void onResponse(CommonResponse result, ResponseEntity resp) {
            try {
                result.setCode(resp.getHead().errCode);
                result.setOk(result.getCode() == 200);
                result.setMsg(resp.getHead().errMsg);
                if (resp.getHead().errCode == 200) {
                    String body = resp.getBody();
                    // A body that isn't a JSON object, or one without the notUploadIdList key,
                    // throws a JSONException here or on the next line; the catch below swallows
                    // it, so filesId stays null while code, ok and msg are already set.
                    JSONObject jsonObject = new JSONObject(body);
                    // For an array value getString returns its JSON text, for example ["a1","b2"],
                    // which Gson then decodes into a two-element list.
                    String  notUploadIdList = jsonObject.getString("notUploadIdList");
                    if (!TextUtils.isEmpty(notUploadIdList)) {
                        result.filesId=JsonHelper.getInstance().fromJson(new TypeToken<List<String>>() {
                        }.getType(), notUploadIdList);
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
         * Stays null unless errCode is 200 and the id list parsed.
         */
        public List<String> filesId;

    }

    @Override
    protected String getUrl() {
        return getBaseUrl(context) + "/mobile/api/getNotUploadFileIdList.json";
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    public CommonResponse execute(GetNotUploadFileIdListTaskRequest params, Context context) throws RxAppException {
        this.context = context;
        // buildBodyParams takes the typed request object rather than a Hashtable; headers below
        // are derived from its output.
        Hashtable<String, Object> requestParams = buildBodyParams(context,params);

        ProtocolRequest bodyRequset = createRequest();
        ResponseCallback handler = new GetNotUploadFileIdListResponseHandler();


        CommonResponse result = new CommonResponse();
        Hashtable<String, String> headers = buildHeaders(bodyRequset,context,requestParams);
        bodyRequset.getHeaders().putAll(headers);
        bodyRequset.setParams(requestParams);
        HttpExecutor.execute(bodyRequset, handler);
        handler.onResult(result);
        return result;
    }
}
