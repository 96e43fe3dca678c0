/*
 * Fetches the score exchange page address. execute stores the Context for getUrl, builds
 * parameters and headers, runs the request through HttpExecutor with ScoreExchangeResponseHandler,
 * and returns the CommonResponse given to that handler. In onResponse the handler copies status
 * and message from the response head and stores the raw body in urlScore.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

/**
 * The address of the score exchange page (getScoreUrl.html, sent as GET).
 */
public class ScoreExchangeTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 1;
	}


	public static class CommonResponse extends HttpResponse {
		private static final long serialVersionUID = 3946402448890080750L;
		public String urlScore;

	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/getScoreUrl.html";
	}


	private class ScoreExchangeResponseHandler extends EntityResponseCallback<CommonResponse> {
		@Override
		protected void onResponse(CommonResponse result, ResponseEntity resp) {
			result.setCode(resp.getHead().errCode);
			result.setOk(result.getCode() == 200);
			result.setMsg(resp.getHead().errMsg);
			// The body is copied whatever errCode is, so only ok tells whether urlScore came from
			// a 200 reply.
			result.urlScore = resp.getBody();
		}
	}

	public CommonResponse execute(Hashtable<String, Object> params, Context context) throws RxAppException {
		// Set before createRequest because getUrl builds the URL from this field.
		this.context = context;
		Hashtable<String, Object> requestParams = buildParams(context, params);
		ProtocolRequest request = createRequest();
		ScoreExchangeResponseHandler handler = new ScoreExchangeResponseHandler();
		CommonResponse result = new CommonResponse();
		// The built headers are merged into the request's existing header map rather than
		// replacing it.
		request.getHeaders().putAll(buildHeaders(request, context, requestParams));
		request.setParams(requestParams);
		HttpExecutor.execute(request, handler);
		handler.onResult(result);
		return result;
	}
}
