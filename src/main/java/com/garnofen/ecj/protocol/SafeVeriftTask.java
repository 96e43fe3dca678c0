/*
 * Asks the securityValidation.json endpoint for a result and reports only the server's status.
 * execute builds the parameters and headers from the caller's Context, runs the request through
 * HttpExecutor with SafeVerifyResponseHandler, and returns the CommonResponse that was handed to
 * that handler. The handler copies errCode and errMsg from the response head onto the result and
 * sets ok from the code. The context field is shared state that getUrl reads, so execute must set
 * it before the request is created.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.util.Log;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class SafeVeriftTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 2;
	}

	public SafeVeriftTask.CommonResponse execute(
		Hashtable<String, Object> params, Context context) throws RxAppException {
		// Stored before the request is built because getUrl reads this field to form the URL.
		this.context = context;

		params = buildParams(context, params);

		final ProtocolRequest request = createRequest();
		ResponseCallback handler = new SafeVerifyResponseHandler();
		final CommonResponse result = new CommonResponse();
		Hashtable<String, String> headers = buildHeaders(request, context, params);
		// The built headers are merged into the request's own header map, and a built value
		// replaces one already there under the same key.
		request.getHeaders().putAll(headers);
		request.setParams(params);
		Log.i("lrxc","request: "+request);
		HttpExecutor.execute(request, handler);
		// The same result object goes to the handler and is then returned, so the caller sees the
		// code, ok flag and message the handler set on it.
		handler.onResult(result);
		return result;
	}

	private class SafeVerifyResponseHandler extends
			ResponseCallback<CommonResponse> {

		@Override
		protected void parseResponse(CommonResponse result,
				ResponseEntity entity) {

			result.setCode(entity.getHead().errCode);
			// ok is derived from the code just stored, so errCode 200 gives ok true and any other
			// value, such as 500, gives ok false.
			result.setOk(result.getCode() == 200);
			result.setMsg(entity.getHead().errMsg);

			if (entity.getHead().errCode == 200) {
				String body = entity.getBody();
			}

		}
		
	}

	public static class CommonResponse extends HttpResponse {
		private static final long serialVersionUID = 3946402448890080750L;

	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/securityValidation.json";
	}

}
