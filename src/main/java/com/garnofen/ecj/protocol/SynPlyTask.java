/*
 * Pulls a batch of SynPly records from synPly.json and remembers the server timestamp of that
 * sync. execute sets the shared context field, builds parameters and headers, merges the headers
 * into the request, runs it through HttpExecutor with SynPlyResponseHandler, and returns the
 * CommonResponse given to that handler. For a 200 reply the handler reads the body as a JSON
 * object with "timestamp" and "list" strings and decodes list into SynPly records. It then saves
 * the timestamp under "plytimestamp" through PrefsUtil using the same context. Any exception stops
 * the remaining steps.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.http.HttpExecutor;
import com.garnofen.ecj.framework.http.HttpResponse;
import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.ResponseEntity;
import com.garnofen.ecj.util.PrefsUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class SynPlyTask extends BaseProtocolTask {

	private Context context;


	@Override
	protected int getMethod() {
		return 2;
	}

	public SynPlyTask.CommonResponse execute(
		Hashtable<String, Object> params, Context context) throws RxAppException {
		// Set before use because both getUrl and the handler's PrefsUtil call read this
		// context.
		this.context = context;

		params = buildParams(context, params);

		final ProtocolRequest request = createRequest();
		ResponseCallback handler = new SynPlyResponseHandler();
		final CommonResponse result = new CommonResponse();
		Hashtable<String, String> headers = buildHeaders(request, context, params);
		// The built headers are merged into the request's existing header map.
		request.getHeaders().putAll(headers);
		request.setParams(params);
		HttpExecutor.execute(request, handler);
		handler.onResult(result);
		return result;
	}

	private class SynPlyResponseHandler extends
			ResponseCallback<CommonResponse> {

		@Override
		protected void parseResponse(CommonResponse result,
				ResponseEntity entity) {

			// Exceptions are printed and swallowed; since the timestamp is saved last, any failure
			// before that line leaves the stored "plytimestamp" unchanged.
			try{
				result.setCode(entity.getHead().errCode);
				result.setOk(result.getCode() == 200);
				result.setMsg(entity.getHead().errMsg);

				if (entity.getHead().errCode == 200) {
					String body = entity.getBody();
					// A body that is not a JSON object throws a JSONException here, so neither the
					// list nor the timestamp is stored.
					JSONObject obj = new JSONObject(body);
					
					// Read as a string and parsed to long, so a value such as "1700000000000"
					// becomes 1700000000000L; a non-numeric value throws after the list is read.
					String timestamp = obj.getString("timestamp");
					
					// getString throws if "list" is missing, and Android's JSONObject coerces a
					// nested array to its JSON text, so an array value still reaches fromJson as a
					// string.
					String list = obj.getString("list");
					
					// An empty list string leaves synPlyList null, but the timestamp is still
					// saved below.
					if(!TextUtils.isEmpty(list)){
						// The TypeToken subclass keeps the List<SynPly> element type at runtime
						// for the decoder.
						Type type = new TypeToken<List<SynPly>>(){}.getType();
						result.synPlyList = JsonHelper.getInstance().fromJson(type, list);

					}
					
					// remember the server timestamp of this sync, once its list has been read
					PrefsUtil.saveLong(context, "plytimestamp", Long.parseLong(timestamp));
				}

			}catch(Exception e){
				e.printStackTrace();
			}




		}

	}

	public static class CommonResponse extends HttpResponse {
		private static final long serialVersionUID = 3946402448890080750L;
		/**
		 * Null when the code is not 200, the list is empty, or reading the body throws.
		 */
		public List<SynPly> synPlyList;
	}

	@Override
	protected String getUrl() {
		return getBaseUrl(context) + "/mobile/api/synPly.json";
	}

}
