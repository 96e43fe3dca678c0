/*
 * Sends a verification request in one of two ways: execute packs a key/value map through
 * buildParams, while executeWithBody serializes a whole object through buildBodyParams. Both then
 * sign the payload, post it to the verCode endpoint and share one handler. On code 200, that
 * handler parses a LabelCode list from the body.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.LabelCode;
import com.garnofen.ecj.model.ResponseEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class VerCodeTask extends BaseProtocolTask {

	private Context context;

	public VerCodeTask.CommonResponse execute(Hashtable<String, Object> params, Context ctx) throws RxAppException {
		// Set first, because getUrl reads it when the request runs.
		this.context = ctx;
		params = buildParams(ctx, params);
		ProtocolRequest body = createRequest();
		VerCodeResponseHandler handler = new VerCodeResponseHandler();
		VerCodeTask.CommonResponse info = new VerCodeTask.CommonResponse();
		body.getHeaders().putAll(buildHeaders(body, ctx, params));
		body.setParams(params);
		HttpExecutor.execute(body, handler);
		handler.onResult(info);
		return info;
	}

	public CommonResponse executeWithBody(Object labelCode, Context ctx) throws RxAppException {
		this.context = ctx;
		// No gzip step on this path; the object is serialized as one JSON value.
		Hashtable<String, Object> params = buildBodyParams(ctx, labelCode);
		ProtocolRequest body = createRequest();
		VerCodeResponseHandler handler = new VerCodeResponseHandler();
		VerCodeTask.CommonResponse info = new VerCodeTask.CommonResponse();
		body.getHeaders().putAll(buildHeaders(body, ctx, params));
		body.setParams(params);
		HttpExecutor.execute(body, handler);
		handler.onResult(info);
		return info;
	}

	public static class CommonResponse extends HttpResponse {

		private static final long serialVersionUID = 3946402448890080750L;
		/**
		 * Starts empty, so callers get an empty list rather than null when the code is not 200 or
		 * parsing fails.
		 */
		public List<LabelCode> labelCodes = new ArrayList<LabelCode>();
	}

	private class VerCodeResponseHandler extends EntityResponseCallback<VerCodeTask.CommonResponse> {

		@Override
		protected void onResponse(VerCodeTask.CommonResponse response, ResponseEntity entity) {
			try {
				response.setCode(entity.getHead().errCode);
				response.setOk(response.getCode() == 200);
				response.setMsg(entity.getHead().errMsg);
				// Only a 200 reply is parsed. The body must be a JSON array of LabelCode entries;
				// a parse failure is caught below and the empty list stays.
				if(entity.getHead().errCode == 200){
					String body = entity.getBody();
					response.labelCodes = JsonHelper.getInstance().fromJson(new TypeToken<List<LabelCode>>() {
					}.getType(), body);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/verCode.json";
	}

	@Override
	protected int getMethod() {
		return 2;
	}
}
