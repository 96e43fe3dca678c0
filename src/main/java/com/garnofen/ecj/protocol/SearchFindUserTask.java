/*
 * Searches for users through findUser.json and returns them as a list. execute sets the Context
 * that getUrl reads, builds parameters and headers, merges the headers into the request, runs it
 * through HttpExecutor with SearchFindUserResponseHandler, and returns the CommonResponse passed
 * to that handler. The handler copies code, ok and message from the head. When the code is 200 and
 * the body is non-empty, it decodes the body into a List of FindUser.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.FindUser;
import com.garnofen.ecj.model.ResponseEntity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.List;

public class SearchFindUserTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 2;
	}

	public SearchFindUserTask.CommonResponse execute(
		Hashtable<String, Object> params, Context context) throws RxAppException {
		// Must be set before the request is built, since getUrl uses it for the URL.
		this.context = context;

		params = buildParams(context, params);

		final ProtocolRequest request = createRequest();
		ResponseCallback handler = new SearchFindUserResponseHandler();
		final CommonResponse result = new CommonResponse();
		Hashtable<String, String> headers = buildHeaders(request, context, params);
		request.getHeaders().putAll(headers);
		request.setParams(params);
		HttpExecutor.execute(request, handler);
		handler.onResult(result);
		return result;
	}

	private class SearchFindUserResponseHandler extends
			ResponseCallback<CommonResponse> {

		@Override
		protected void parseResponse(CommonResponse result,
				ResponseEntity entity) {

			// Any exception, whether from a missing head or a body that fails to decode, is
			// printed and swallowed, leaving the status fields already set and findUser null.
			try{
				result.setCode(entity.getHead().errCode);
				result.setOk(result.getCode() == 200);
				result.setMsg(entity.getHead().errMsg);

				if (entity.getHead().errCode == 200) {
					String body = entity.getBody();

					if(!TextUtils.isEmpty(body)){
						// The anonymous TypeToken subclass keeps the generic List<FindUser> type
						// at runtime; passing List.class alone would lose the element type.
						Type type = new TypeToken<List<FindUser>>(){}.getType();
						result.findUser = JsonHelper.getInstance().fromJson(type, body);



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
		 * Null unless the code is 200, the body is non-empty and decoding succeeds.
		 */
		public List<FindUser> findUser;
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/findUser.json";
	}

}
