/*
 * Declares the uploadIdCard endpoint, the same method code as the other tasks here, and a response
 * type carrying an Identify entity; getUrl builds the address from the context field.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.db.entity.Identify;
import com.garnofen.ecj.framework.http.HttpResponse;

public class IdentifyTask extends BaseProtocolTask {
    private Context context;
    public static class CommonResponse extends HttpResponse {
        private static final long serialVersionUID = 3946402448890080750L;
        public Identify identify;
    }

    @Override
    protected String getUrl() {
        return getBaseUrl(context) + "/mobile/api/uploadIdCard.json";
    }

    @Override
    protected int getMethod() {
        return 2;
    }
}
