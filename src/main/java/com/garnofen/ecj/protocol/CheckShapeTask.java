package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.toast.NetworkUtils;

import java.util.Hashtable;

/**
 * Shape cross-validation task for the older endpoint; it defines no send method of its own.
 */
public class CheckShapeTask extends BaseProtocolTask {
    /**
     * Never assigned in this class, so getBaseUrl receives null unless it is set elsewhere.
     */
    private Context context;

    @Override
    protected String getHeaders() {
        String baseUrl = getBaseUrl(context);
        String api = baseUrl + "/mobile/api/insuranceCrossValidateAction.json";
        return api;
    }

    @Override
    protected ProtocolRequest getBody() {
        return new ProtocolRequest() {

            @Override
            public String getUrl() {
                return CheckShapeTask.this.getHeaders();
            }

            @Override
            public int getMethod() {
                return CheckShapeTask.this.getParams();
            }

            // Same ten-minute (600000 ms) limits on every network type.
            @Override
            public Hashtable<String, Object> getTimeouts() {
                Hashtable<String, Object> timeouts = new Hashtable<String, Object>();
                String netType = NetworkUtils.getNetworkType2(NxtApp.instance);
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
    protected int getParams() {
        return 2;
    }

    /**
     * Exposes the crossId and body strings, but this class contains nothing that fills them.
     */
    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;

        public String crossId;
        public String body;
    }
}
