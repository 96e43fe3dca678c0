/*
 * Sends insurant detail data. execute packs and signs the params and posts them to
 * saveInsurantDetail. The handler records only the server's code, its message and an ok flag that
 * is true for 200 in the returned CommonResponse.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class UploadFarmerTask extends BaseProtocolTask {

	private Context context;

	public UploadFarmerTask.CommonResponse execute(Hashtable<String, Object> params, Context ctx)
			throws RxAppException {
		// Needed before the request runs, because getUrl builds the base URL from it.
		this.context = ctx;
		params = buildParams(ctx, params);
		ProtocolRequest body = createRequest();
		UploadFarmerResponseHandler handler = new UploadFarmerResponseHandler();
		UploadFarmerTask.CommonResponse info = new UploadFarmerTask.CommonResponse();
		// Headers are built from the packed params, so the sign matches the "json" entry that is
		// sent.
		body.getHeaders().putAll(buildHeaders(body, ctx, params));
		body.setParams(params);
		HttpExecutor.execute(body, handler);
		handler.onResult(info);
		return info;
	}

	public static class CommonResponse extends HttpResponse {

		private static final long serialVersionUID = 3946402448890080750L;
	}

	private class UploadFarmerResponseHandler extends EntityResponseCallback<UploadFarmerTask.CommonResponse> {

		@Override
		protected void onResponse(UploadFarmerTask.CommonResponse response, ResponseEntity entity) {
			try {
				response.setCode(entity.getHead().errCode);
				// ok mirrors a 200 code; any other code leaves ok false, with the server's message
				// kept.
				response.setOk(response.getCode() == 200);
				response.setMsg(entity.getHead().errMsg);
				int err = entity.getHead().errCode;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/saveInsurantDetail.json";
	}

	@Override
	protected int getMethod() {
		return 2;
	}
}
