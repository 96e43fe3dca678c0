/*
 * Looks up the list of insurance items from findPlyList.json and returns it as a SearchInsureBean.
 * execute stores the Context for getUrl, builds parameters and headers, sets the headers on the
 * request, runs it through HttpExecutor with SearchInsureResponseHandler, and returns the result
 * object passed to that handler. The handler fills code, ok and message from the head. It decodes
 * any non-empty body, whether or not the code is 200.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.event.SearchInsureBean;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class SearchInsureTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 2;
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/findPlyList.json";
	}
	public SearchInsureTask.CommonResponse execute(
		Hashtable<String, Object> params, Context context) throws RxAppException {
		// Set before getUrl reads it for the URL.
		this.context = context;


		params = buildParams(context, params);

		final ProtocolRequest request = createRequest();
		ResponseCallback handler = new SearchInsureResponseHandler();
		final CommonResponse result = new CommonResponse();
		Hashtable<String, String> headers = buildHeaders(request, context, params);
		// setHeaders is used here, while some tasks in this package instead merge into the
		// request's existing header map.
		request.setHeaders(headers);
		request.setParams(params);

		HttpExecutor.execute(request, handler);
		handler.onResult(result);
		return result;
	}

	private class SearchInsureResponseHandler extends ResponseCallback<CommonResponse> {

		@Override
		protected void parseResponse(CommonResponse result, ResponseEntity entity) {
			try{
				result.setCode(entity.getHead().errCode);
				result.setOk(result.getCode() == 200);
				result.setMsg(entity.getHead().errMsg);


				// errCode is not checked before decoding, so for example a 500 reply with a JSON
				// body still sets bean while ok is false.
				if (!TextUtils.isEmpty(entity.getBody())) {
					String body = entity.getBody();
					if(!TextUtils.isEmpty(body)){

						result.bean = JsonHelper.getInstance().fromJson(SearchInsureBean.class, body);
					}
				}

			}catch(Exception e){
				// Failures are printed and swallowed; the caller detects them only through ok or a
				// null bean.
				e.printStackTrace();
			}
		}

	}

	public static class CommonResponse extends HttpResponse {


private static final long serialVersionUID = 3946402448890080750L;
/**
 * Null if the body was empty or decoding threw.
 */
public SearchInsureBean bean;
}

}
