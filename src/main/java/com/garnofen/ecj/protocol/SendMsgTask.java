/*
 * Posts a request to sendSms.json and reports only whether the server accepted it. execute sets
 * the Context that getUrl builds the URL from, prepares parameters and headers, merges the headers
 * into the request, runs it through HttpExecutor with SendMsgResponseHandler, and returns the
 * CommonResponse handed to that handler. The handler copies the head's errCode and errMsg and sets
 * ok true only for code 200.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;
import java.util.List;

public class SendMsgTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 2;
	}

	public SendMsgTask.CommonResponse execute(
		Hashtable<String, Object> params, Context context) throws RxAppException {
		// Set first because getUrl builds the sendSms.json URL from it.
		this.context = context;

		params = buildParams(context, params);

		final ProtocolRequest request = createRequest();
		ResponseCallback handler = new SendMsgResponseHandler();
		final CommonResponse result = new CommonResponse();
		Hashtable<String, String> headers = buildHeaders(request, context, params);
		// Built headers are added to the request's header map, replacing any entry with the same
		// key.
		request.getHeaders().putAll(headers);
		request.setParams(params);
		HttpExecutor.execute(request, handler);
		handler.onResult(result);
		return result;
	}

	private class SendMsgResponseHandler extends
			ResponseCallback<CommonResponse> {

		@Override
		protected void parseResponse(CommonResponse result,
				ResponseEntity entity) {

			// Any exception here, such as a null head, is printed and swallowed, so the result
			// keeps whatever fields were set before it.
			try{
				result.setCode(entity.getHead().errCode);
				// Derived from the stored code: 200 gives ok true, any other code gives false.
				result.setOk(result.getCode() == 200);
				result.setMsg(entity.getHead().errMsg);

				if (entity.getHead().errCode == 200) {
					String body = entity.getBody();
				}

			}catch(Exception e){
				e.printStackTrace();
			}




		}

	}

	public static class CommonResponse extends HttpResponse {
		private static final long serialVersionUID = 3946402448890080750L;
		public List<SynSrvy> srvies;
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/sendSms.json";
	}

}
