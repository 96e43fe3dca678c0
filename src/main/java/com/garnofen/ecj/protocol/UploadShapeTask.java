/*
 * Uploads shape data. execute packs the params as usual, then unwraps the packed JSON and takes
 * out only its "shapes" value. It re-encrypts that value alone as the "json" entry that is signed
 * and posted to uploadShape. The handler records the server's code, its message and an ok flag
 * that is true for 200.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.model.ResponseEntity;
import com.garnofen.ecj.security.Crypto;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadShapeTask extends BaseProtocolTask {

	private Context context;

	public UploadShapeTask.CommonResponse execute(Hashtable<String, Object> params, Context ctx)
			throws RxAppException {
		this.context = ctx;
		Hashtable<String, Object> params_ = new Hashtable<String, Object>();
		String payload = "";
		try {
			params = buildParams(ctx, params);
			String json = "" + params.get("json");
			// decodeTwice expects a value made by encodeTwice, so this path relies on encrypting
			// being on when buildParams ran.
			String decrypt = Crypto.decodeTwice(json);
			JSONObject data = new JSONObject(decrypt);
			// Only the "shapes" value is sent and every other key is dropped; for example,
			// {"shapes":"s","id":"7"} sends just "s", encrypted twice again.
			payload = data.getString("shapes");
			payload = Crypto.encodeTwice(payload);
			params_.put("json", payload);
		} catch (JSONException e) {
			// If parsing fails, params_ stays empty, so no "json" entry is sent and the sign
			// covers the text "null".
			e.printStackTrace();
		}
		ProtocolRequest body = createRequest();
		UploadShapeResponseHandler handler = new UploadShapeResponseHandler();
		UploadShapeTask.CommonResponse info = new UploadShapeTask.CommonResponse();
		// The sign is computed over the re-encrypted shapes payload in params_, not over the
		// packed params.
		body.getHeaders().putAll(buildHeaders(body, ctx, params_));
		body.setParams(params_);
		HttpExecutor.execute(body, handler);
		handler.onResult(info);
		return info;
	}

	public static class CommonResponse extends HttpResponse {

		private static final long serialVersionUID = 3946402448890080750L;
	}

	private class UploadShapeResponseHandler extends EntityResponseCallback<UploadShapeTask.CommonResponse> {

		@Override
		protected void onResponse(UploadShapeTask.CommonResponse response, ResponseEntity entity) {
			try {
				response.setCode(entity.getHead().errCode);
				response.setOk(response.getCode() == 200);
				response.setMsg(entity.getHead().errMsg);
				if (entity.getHead().errCode == 200) {
					String body = entity.getBody();
					if (!TextUtils.isEmpty(body)) {

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/uploadShape.json";
	}

	@Override
	protected int getMethod() {
		return 2;
	}
}
