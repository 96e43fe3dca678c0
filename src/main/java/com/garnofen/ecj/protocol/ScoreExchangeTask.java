package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.framework.http.HttpResponse;

/**
 * Holds only the URL suffix and response shape for getScoreUrl.html. No execute method is defined
 * here.
 */
public class ScoreExchangeTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getParams() {
		return 1;
	}


	public static class CommonResponse extends HttpResponse {
		private static final long serialVersionUID = 3946402448890080750L;
		public String urlScore;

	}

	@Override
	protected String getHeaders() {
		// Here context is never assigned, so getBaseUrl receives null unless a subclass sets it.
		return getBaseUrl(context) + "/mobile/api/getScoreUrl.html";
	}

}
