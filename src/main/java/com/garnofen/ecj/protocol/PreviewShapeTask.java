/*
 * Requests a shape preview from the previewShape endpoint and returns the decoded list of Shape
 * entities in bean. execute stores the context that getUrl reads, builds parameters and headers
 * from them, and sends the request through HttpExecutor with PreviewShapeResponseHandler. It then
 * hands the CommonResponse to onResult and returns it. The handler copies the status head and
 * decodes any non-empty body, whatever errCode is.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PreviewShapeTask extends BaseProtocolTask {
    private Context context;

    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;
        /**
         * Null when the body is empty or fails to decode.
         */
        public ArrayList<Shape> bean;
    }

    @Override
    protected String getUrl() {
        return getBaseUrl(context) + "/mobile/api/previewShape.json";
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    public CommonResponse execute(Hashtable<String, Object> params, Context context) throws RxAppException {
        this.context = context;
        Hashtable<String, Object> requestParams = buildParams(context, params);


        ProtocolRequest bodyRequset = createRequest();
        ResponseCallback handler = new PreviewShapeResponseHandler();

        CommonResponse result = new CommonResponse();
        // The header map is built from the finished parameters, so buildParams must come before
        // it.
        bodyRequset.setHeaders(buildHeaders(bodyRequset, context, requestParams));
        bodyRequset.setParams(requestParams);
        HttpExecutor.execute(bodyRequset, handler);
        handler.onResult(result);
        return result;
    }

    private class PreviewShapeResponseHandler extends EntityResponseCallback<CommonResponse> {

        @Override
        protected void onResponse(CommonResponse result, ResponseEntity resp) {
            try {
                result.setCode(resp.getHead().errCode);
                result.setOk(result.getCode() == 200);
                result.setMsg(resp.getHead().errMsg);
                // The body is decoded whenever non-empty, regardless of errCode, so bean can be
                // filled on a failed reply; ok tells the two apart.
                if (!TextUtils.isEmpty(resp.getBody())) {
                    String body = resp.getBody();
                    if (!TextUtils.isEmpty(body)) {
                        // The TypeToken asks for a List<Shape>; the cast to ArrayList succeeds
                        // only if JsonHelper yields an ArrayList, otherwise the ClassCastException
                        // is caught below and bean stays null.
                        result.bean = (ArrayList<Shape>) JsonHelper.getInstance().fromJson(new TypeToken<List<Shape>>() {
                        }.getType(), body);
                    }
                }
            } catch (Exception e) {
                // 格式错误
                e.printStackTrace();
            }

        }


    }


}
