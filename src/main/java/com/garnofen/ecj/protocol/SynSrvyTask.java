/*
 * Fetches survey sync data. execute stores the context, packs and signs the params and posts them
 * to the synSrvy endpoint. The handler then parses the returned list into srvies and saves the
 * server timestamp in preferences.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;
import com.garnofen.ecj.util.PrefsUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class SynSrvyTask extends BaseProtocolTask {

	private Context context;

	public SynSrvyTask.CommonResponse execute(Hashtable<String, Object> params, Context ctx) throws RxAppException {
		// Must be set first, because getUrl builds the base URL from this context when the request
		// runs.
		this.context = ctx;
		params = buildParams(ctx, params);
		ProtocolRequest body = createRequest();
		SynSrvyResponseHandler handler = new SynSrvyResponseHandler();
		SynSrvyTask.CommonResponse info = new SynSrvyTask.CommonResponse();
		// buildHeaders writes into and returns this request's own header table, and needs the
		// packed params for the sign.
		body.getHeaders().putAll(buildHeaders(body, ctx, params));
		body.setParams(params);
		HttpExecutor.execute(body, handler);
		// info is handed to the handler after the call returns; onResponse below sets its code,
		// message and list.
		handler.onResult(info);
		return info;
	}

	public static class CommonResponse extends HttpResponse {

		private static final long serialVersionUID = 3946402448890080750L;

		public List<SynSrvy> srvies;
		
	}

	private class SynSrvyResponseHandler extends EntityResponseCallback<SynSrvyTask.CommonResponse> {

		@Override
		protected void onResponse(SynSrvyTask.CommonResponse response, ResponseEntity entity) {
			try {
				response.setCode(entity.getHead().errCode);
				// ok is true only for code 200.
				response.setOk(response.getCode() == 200);
				response.setMsg(entity.getHead().errMsg);
				if (entity.getHead().errCode == 200) {
					String body = entity.getBody();
	
					// On 200 the body must be a JSON object with "timestamp" and "list" keys; a
					// missing key throws and is caught below, leaving srvies unset and no
					// timestamp saved.
					JSONObject json = new JSONObject(body);
					String timestamp = json.getString("timestamp");
					body = json.getString("list");
					// An empty list string leaves srvies null, but the timestamp is still saved.
					if (!TextUtils.isEmpty(body)) {
						response.srvies = JsonHelper.getInstance().fromJson(
								new TypeToken<List<SynSrvy>>() {
								}.getType(), body);
					}
					// kept once the list has been read
					PrefsUtil.saveLong(context, "srvytimestamp", Long.parseLong(timestamp));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/synSrvy.json";
	}

	@Override
	protected int getMethod() {
		// Overrides the default method value of 1 in ProtocolRequest.
		return 2;
	}
}
