/*
 * Declares only the uploadFile endpoint path, the method value and an empty response type; unlike
 * the other tasks, it defines no execute method.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.framework.http.HttpResponse;

public class UploadFileTask extends BaseProtocolTask {

	private Context context;

	public static class CommonResponse extends HttpResponse {
		private static final long serialVersionUID = 3946402448890080750L;
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/uploadFile.json";
	}

	@Override
	protected int getMethod() {
		return 2;
	}
}
