/*
 * Looks up a village location. execute packs and signs the params and posts them to getLocation.
 * The handler parses any non-empty body into villageInfo.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.event.VillageBean;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;

import java.util.Hashtable;

public class VillageLocationTask extends BaseProtocolTask {

	private Context context;

	@Override
	protected String getUrl() {
		// No ".json" suffix, unlike the other endpoints.
		return getBaseUrl(context) + "/mobile/api/getLocation";
	}

	public VillageLocationTask.CommonResponse execute(Hashtable<String, Object> params, Context ctx)
			throws RxAppException {
		// Must come before the request runs, since getUrl builds the URL from this context.
		this.context = ctx;
		params = buildParams(ctx, params);
		ProtocolRequest body = createRequest();
		VillageLocationResponseHandler handler = new VillageLocationResponseHandler();
		VillageLocationTask.CommonResponse info = new VillageLocationTask.CommonResponse();
		// setHeaders puts in the table that buildHeaders returns, which is this request's own
		// table, already filled in place.
		body.setHeaders(buildHeaders(body, ctx, params));
		body.setParams(params);
		HttpExecutor.execute(body, handler);
		handler.onResult(info);
		return info;
	}

	@Override
	protected int getMethod() {
		return 2;
	}

	public static class CommonResponse extends HttpResponse {

		private static final long serialVersionUID = 3946402448890080750L;

		public VillageBean villageInfo;

	}

	private class VillageLocationResponseHandler extends EntityResponseCallback<VillageLocationTask.CommonResponse> {

		@Override
		protected void onResponse(VillageLocationTask.CommonResponse response, ResponseEntity entity) {
			try {
				response.setCode(entity.getHead().errCode);
				response.setOk(response.getCode() == 200);
				response.setMsg(entity.getHead().errMsg);
				// The body is parsed whenever it is non-empty, whatever the code, so a non-200
				// reply that has a body can still set villageInfo.
				if (!TextUtils.isEmpty(entity.getBody())) {
					String body = entity.getBody();
					if (!TextUtils.isEmpty(body)) {
						// Expects a single JSON object matching VillageBean; a parse error is
						// caught below and villageInfo stays null.
						response.villageInfo = JsonHelper.getInstance().fromJson(VillageBean.class, body);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
