/*
 * Retrieves a single record from getPly.json as a SearchPlyBean. execute sets the Context that
 * getUrl uses, builds parameters and headers, sets the headers on the request, runs it through
 * HttpExecutor with SearchPlyResponseHandler, and returns the CommonResponse handed to that
 * handler. The handler copies status and message from the head. It then decodes the body whenever
 * the body is non-empty, regardless of the code.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.event.SearchPlyBean;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class SearchPlyTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 2;
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/getPly.json";
	}
	public SearchPlyTask.CommonResponse execute(
		Hashtable<String, Object> params, Context context) throws RxAppException {
		// Set before getUrl uses it to form the URL.
		this.context = context;


		params = buildParams(context, params);

		final ProtocolRequest request = createRequest();
		ResponseCallback handler = new SearchPlyResponseHandler();
		final CommonResponse result = new CommonResponse();
		Hashtable<String, String> headers = buildHeaders(request, context, params);
		// The header table is installed with setHeaders rather than merged with putAll.
		request.setHeaders(headers);
		request.setParams(params);
		HttpExecutor.execute(request, handler);
		handler.onResult(result);
		return result;
	}

	private class SearchPlyResponseHandler extends ResponseCallback<CommonResponse> {

		@Override
		protected void parseResponse(CommonResponse result, ResponseEntity entity) {
			try{
				result.setCode(entity.getHead().errCode);
				result.setOk(result.getCode() == 200);
				result.setMsg(entity.getHead().errMsg);


				// A non-empty body is decoded even when errCode is not 200, so ok must be checked
				// together with bean.
				if (!TextUtils.isEmpty(entity.getBody())) {
					String body = entity.getBody();
					if(!TextUtils.isEmpty(body)){

						result.bean = JsonHelper.getInstance().fromJson(SearchPlyBean.class, body);
					}
				}

			}catch(Exception e){
				// Exceptions are printed and swallowed, so a decoding error leaves bean null with
				// the status fields intact.
				e.printStackTrace();
			}
		}

	}

	public static class CommonResponse extends HttpResponse {

/**
 * Null when the body is empty or decoding fails.
 */
public SearchPlyBean bean;
}

}
