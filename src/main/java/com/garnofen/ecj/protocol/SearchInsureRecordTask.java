/*
 * Fetches the insurance record history from findPlyHistoryList.json as one SearchInsureRecordBean.
 * execute assigns the Context that getUrl reads, builds parameters and headers, hands the header
 * table to setHeaders, runs the request through HttpExecutor with
 * SearchInsureRecordResponseHandler, and returns the CommonResponse given to that handler. The
 * handler stores code, ok and message from the head. It then decodes a non-empty body whatever the
 * code.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.event.SearchInsureRecordBean;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class SearchInsureRecordTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 2;
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/findPlyHistoryList.json";
	}
	public SearchInsureRecordTask.CommonResponse execute(
		Hashtable<String, Object> params, Context context) throws RxAppException {
		// Set before getUrl builds the URL from it.
		this.context = context;


		params = buildParams(context, params);

		final ProtocolRequest request = createRequest();
		ResponseCallback handler = new SearchInsureRecordResponseHandler();
		final CommonResponse result = new CommonResponse();
		Hashtable<String, String> headers = buildHeaders(request, context, params);
		// The header table is handed over with setHeaders, not merged with putAll as in the save
		// tasks.
		request.setHeaders(headers);
		request.setParams(params);

		HttpExecutor.execute(request, handler);
		handler.onResult(result);
		return result;
	}

	private class SearchInsureRecordResponseHandler extends ResponseCallback<CommonResponse> {

		@Override
		protected void parseResponse(CommonResponse result, ResponseEntity entity) {
			try{
				result.setCode(entity.getHead().errCode);
				result.setOk(result.getCode() == 200);
				result.setMsg(entity.getHead().errMsg);


				// Only an empty or null body skips decoding; errCode is not checked, so a failed
				// reply that has a body can still fill bean.
				if (!TextUtils.isEmpty(entity.getBody())) {
					String body = entity.getBody();
					if(!TextUtils.isEmpty(body)){

						result.bean = JsonHelper.getInstance().fromJson(SearchInsureRecordBean.class, body);
					}
				}

			}catch(Exception e){
				// Exceptions are printed and swallowed; status fields set before the failure
				// remain, and bean stays null.
				e.printStackTrace();
			}
		}

	}

	public static class CommonResponse extends HttpResponse {


private static final long serialVersionUID = 3946402448890080750L;
/**
 * Null when the body was empty or could not be decoded.
 */
public SearchInsureRecordBean bean;
}

}
