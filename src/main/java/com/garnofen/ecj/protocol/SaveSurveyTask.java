/*
 * Saves a survey through saveSurvey.json and hands back the int id from the reply. execute stores
 * the Context that getUrl needs, builds parameters and headers from it, merges the headers into
 * the request, runs the request through HttpExecutor with SaveSurveyResponseHandler, and returns
 * the result object passed to that handler. The handler records status and message from the head.
 * Only a 200 reply with a non-empty body is then read as an int id.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class SaveSurveyTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 2;
	}

	public SaveSurveyTask.CommonResponse execute(
		Hashtable<String, Object> params, Context context) throws RxAppException {
		// Set first because getUrl builds the URL from this context.
		this.context = context;

		params = buildParams(context, params);

		final ProtocolRequest request = createRequest();
		ResponseCallback handler = new SaveSurveyResponseHandler();
		final CommonResponse result = new CommonResponse();
		Hashtable<String, String> headers = buildHeaders(request, context, params);
		request.getHeaders().putAll(headers);
		request.setParams(params);
		HttpExecutor.execute(request, handler);
		handler.onResult(result);
		return result;
	}

	private class SaveSurveyResponseHandler extends
			ResponseCallback<CommonResponse> {

		@Override
		protected void parseResponse(CommonResponse result,
				ResponseEntity entity) {

			// A throw anywhere below, such as a null head, is printed and swallowed, and the
			// result keeps whatever was set before it.
			try{
				result.setCode(entity.getHead().errCode);
				result.setOk(result.getCode() == 200);
				result.setMsg(entity.getHead().errMsg);

				if (entity.getHead().errCode == 200) {
					String body = entity.getBody();

					// Skipping an empty body leaves id at 0, so a 200 reply with no body still
					// reports ok true.
					if(!TextUtils.isEmpty(body)){
						result.id = JsonHelper.getInstance().fromJson(int.class, body);
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}




		}

	}

	public static class CommonResponse extends HttpResponse {
		private static final long serialVersionUID = 3946402448890080750L;
		/**
		 * Stays 0 unless a 200 reply carries a body that parses as an int.
		 */
		public int id;
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/saveSurvey.json";
	}

}
