package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.framework.http.HttpResponse;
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

}
