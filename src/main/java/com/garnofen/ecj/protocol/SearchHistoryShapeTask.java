/*
 * Queries getHistoryShapeVer02.json and decodes the reply body into a HisShapeResponse. execute
 * sets the Context used by getUrl, builds parameters and headers, passes the header table to
 * setHeaders, runs the request through HttpExecutor with SearchHistoryShapeResponseHandler, and
 * returns the result object handed to that handler. The handler copies status and message from the
 * head. It then decodes any non-empty body, without checking errCode first.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.event.HisShapeResponse;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class SearchHistoryShapeTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 2;
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/getHistoryShapeVer02.json";
	}
	public SearchHistoryShapeTask.CommonResponse execute(
		Hashtable<String, Object> params, Context context) throws RxAppException {
		// Assigned before getUrl can use it to build the URL.
		this.context = context;
		params = buildParams(context, params);

		final ProtocolRequest request = createRequest();
		ResponseCallback handler = new SearchHistoryShapeResponseHandler();
		final CommonResponse result = new CommonResponse();
		Hashtable<String, String> headers = buildHeaders(request, context, params);
		// The built table is passed with setHeaders here, whereas several tasks in this package
		// merge theirs into the request's map with putAll.
		request.setHeaders(headers);
		request.setParams(params);
		HttpExecutor.execute(request, handler);
		handler.onResult(result);
		return result;
	}

	private class SearchHistoryShapeResponseHandler extends ResponseCallback<CommonResponse> {

		@Override
		protected void parseResponse(CommonResponse result, ResponseEntity entity) {
			try{
				result.setCode(entity.getHead().errCode);
				result.setOk(result.getCode() == 200);
				result.setMsg(entity.getHead().errMsg);

				// Decoding depends only on the body being non-empty, not on errCode, so a non-200
				// reply with a body still sets bean; check ok before trusting it.
				if (!TextUtils.isEmpty(entity.getBody())) {
					String body = entity.getBody();
					if(!TextUtils.isEmpty(body)){

						result.bean = JsonHelper.getInstance().fromJson(HisShapeResponse.class, body);
					}
				}

			}catch(Exception e){
				// A decoding failure is printed and swallowed, leaving bean null while code, ok
				// and msg keep their values.
				e.printStackTrace();
			}
		}

	}

	public static class CommonResponse extends HttpResponse {

		private static final long serialVersionUID = 3946402448890080750L;
		/**
		 * Null when the body is empty or decoding throws.
		 */
		public HisShapeResponse bean;
	}

}
