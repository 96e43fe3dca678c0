/*
 * Submits a record to savePly.json and returns the numeric id the server sends back. execute
 * prepares parameters and headers with the caller's Context, merges the headers into the request,
 * runs it through HttpExecutor with SavePlyResponseHandler, and returns the CommonResponse the
 * handler fills. The handler sets code, ok and message from the response head. Only when the code
 * is 200 and the body is non-empty does it parse the body as an int into id.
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

public class SavePlyTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 2;
	}

	public SavePlyTask.CommonResponse execute(
		Hashtable<String, Object> params, Context context) throws RxAppException {
		// Set first because getUrl builds the URL from this context.
		this.context = context;

		params = buildParams(context, params);

		final ProtocolRequest request = createRequest();
		ResponseCallback handler = new SavePlyResponseHandler();
		final CommonResponse result = new CommonResponse();
		Hashtable<String, String> headers = buildHeaders(request, context, params);
		request.getHeaders().putAll(headers);
		request.setParams(params);
		HttpExecutor.execute(request, handler);
		handler.onResult(result);
		return result;
	}

	private class SavePlyResponseHandler extends
			ResponseCallback<CommonResponse> {

		@Override
		protected void parseResponse(CommonResponse result,
				ResponseEntity entity) {

			// Exceptions are printed and swallowed, so fields already set keep their values; if
			// parsing the body throws, code, ok and msg stay set and id stays 0.
			try{
				result.setCode(entity.getHead().errCode);
				result.setOk(result.getCode() == 200);
				result.setMsg(entity.getHead().errMsg);

				if (entity.getHead().errCode == 200) {
					String body = entity.getBody();

					// An empty or null body skips parsing and leaves id at its default 0.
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
		 * Server-assigned id; 0 when the code is not 200, when the body is empty or when parsing
		 * fails.
		 */
		public int id;
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/savePly.json";
	}

}
