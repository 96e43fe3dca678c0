/*
 * Logs a user in: execute enriches the caller's parameter table with device identity and a device
 * description, sends it to the login endpoint and returns the decoded User. The table goes through
 * buildParams, headers are built from the result, and the request runs through HttpExecutor with a
 * LoginResponseHandler. The CommonResponse is then handed to onResult and returned. The handler
 * decodes a non-empty body into userinfo whatever errCode is, so ok must be checked before
 * trusting it.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.entity.User;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;
import com.garnofen.ecj.util.DeviceUtils;

import java.util.Hashtable;

public class LoginTask extends BaseProtocolTask {
    private Context context;

    private class LoginResponseHandler extends EntityResponseCallback<CommonResponse> {

        @Override
        protected void onResponse(CommonResponse result, ResponseEntity resp) {
            try {
                result.setCode(resp.getHead().errCode);
                result.setOk(result.getCode() == 200);
                result.setMsg(resp.getHead().errMsg);
                if (!TextUtils.isEmpty(resp.getBody())) {
                    String body = resp.getBody();
                    if (!TextUtils.isEmpty(body)) {
                        // A body that doesn't parse as a User throws and is caught below, leaving
                        // userinfo null.
                        result.userinfo = JsonHelper.getInstance().fromJson(User.class, body);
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
        public User userinfo;
    }

    @Override
    protected String getUrl() {
        return getBaseUrl(context) + "/mobile/api/login.json";
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    public CommonResponse execute(Hashtable<String, Object> taskRequest, Context context) throws RxAppException {
        this.context = context;
        // Writes straight into the caller's Hashtable, so these keys stay in it after the call;
        // Hashtable.put throws NullPointerException on a null value, so getDeviceUuid and getImei
        // must return non-null.
        taskRequest.put("deviceCode", NxtApp.instance.getDeviceUuid(context));
        // Brand and model are joined with no separator; for example "Acme" and "X1" give "AcmeX1".
        taskRequest.put("deviceModel", Build.BRAND + Build.MODEL);
        StringBuffer devParam = new StringBuffer();
        String cpu = "CPU指令集:" + Build.CPU_ABI;
        String ram = "RAM容量:" + DeviceUtils.getRamSize(context);
        String rom = "ROM容量:" + DeviceUtils.getRomSize();
        String resolution = "主屏分辨率:" + DeviceUtils.getScreenResolution(context);
        String networkType = "网络类型:" + DeviceUtils.getNetworkType(context);
        // Each labelled part is appended with a leading space, so deviceParam starts with a space,
        // for example " CPU指令集:arm64-v8a RAM容量:...".
        if (!TextUtils.isEmpty(cpu)) {
            devParam.append(" " + cpu);
        }
        if (!TextUtils.isEmpty(ram)) {
            devParam.append(" " + ram);
        }
        if (!TextUtils.isEmpty(rom)) {
            devParam.append(" " + rom);
        }
        if (!TextUtils.isEmpty(resolution)) {
            devParam.append(" " + resolution);
        }
        if (!TextUtils.isEmpty(networkType)) {
            devParam.append(" " + networkType);
        }
        taskRequest.put("deviceParam", devParam.toString());
        // For example, release "11" gives "android11".
        taskRequest.put("mobileOS", "android"+Build.VERSION.RELEASE);
        taskRequest.put("imei", NxtApp.instance.getImei());
        // Called after all device keys are added, so they reach the request parameters and the
        // headers built from them.
        Hashtable<String, Object> requestParams = buildParams(context, taskRequest);

        ProtocolRequest bodyRequset = createRequest();
        ResponseCallback handler = new LoginResponseHandler();


        CommonResponse result = new CommonResponse();
        bodyRequset.setHeaders(buildHeaders(bodyRequset, context, requestParams));
        bodyRequset.setParams(requestParams);
        HttpExecutor.execute(bodyRequset, handler);
        handler.onResult(result);
        return result;
    }


}
