/*
 * Shared request building for the endpoint tasks. A subclass packs its payload into a single
 * "json" entry with buildParams or buildBodyParams, then calls buildHeaders, which signs that same
 * entry, so the params must be built before the headers. createRequest returns a request that
 * reads its URL and method back from the task. getBaseUrl prefixes the server host from NxtApp.
 * The gzipParams and encrypting flags on NxtApp.instance decide whether the payload is gzipped and
 * whether it is encrypted.
 */
package com.garnofen.ecj.protocol;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.security.Crypto;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.util.PrefsUtil;
import com.garnofen.ecj.util.AppUpdater;
import com.frame.util.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

public abstract class BaseProtocolTask extends ProtocolTask {

	/**
	 * encrypt request param
	 * 
	 * @param ctx
	 * @param params
	 */
	protected Hashtable<String, Object> buildParams(Context ctx, Hashtable<String, Object> params) {
		// commits collects the per-key values that become the JSON object; pairs is what is
		// returned and only ever holds the single "json" key.
		Hashtable<String, Object> commits = new Hashtable<String, Object>();
		Hashtable<String, Object> pairs = new Hashtable<String, Object>();

		// 请求参数构建
		if (params != null && !params.isEmpty()) {
			Set<?> entrySet = params.entrySet();
			Iterator<?> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> next = (Map.Entry<String, Object>) iterator.next();
				// The raw value is stored first. When gzipParams is on it is overwritten with the
				// gzipped string, and if gzipping throws, the raw value stays. A null value would
				// throw on toString.
				commits.put(next.getKey(), next.getValue());
				if (NxtApp.instance.gzipParams) {
					try {
						commits.put(next.getKey(), gzipEncode(next.getValue().toString()));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// When encrypting is on, the serialized map goes through Crypto.encodeTwice; otherwise the
		// plain JSON string is sent. Either way it sits under "json".
		if (NxtApp.instance.encrypting) {
			pairs.put("json", Crypto.encodeTwice(JsonHelper.getInstance().toJson(commits)));
		} else {
			pairs.put("json", JsonHelper.getInstance().toJson(commits));
		}
		System.out.println("提交参数=" + JsonHelper.getInstance().toJson(commits));
		return pairs;
	}

	/**
	 * Same packing as buildParams, but the whole given object is serialized as one value, with no
	 * per-key copy and no gzip step.
	 */
	protected Hashtable<String, Object> buildBodyParams(Context ctx, Object labelCode) {
		Hashtable<String, Object> pairs = new Hashtable<String, Object>();

		if (NxtApp.instance.encrypting) {
			pairs.put("json", Crypto.encodeTwice(JsonHelper.getInstance().toJson(labelCode)));
		} else {
			pairs.put("json", JsonHelper.getInstance().toJson(labelCode));
		}
		System.out.println("提交参数=" + JsonHelper.getInstance().toJson(labelCode));
		return pairs;
	}

	/**
	 * build request headers
	 * 
	 * @param request
	 * @param ctx
	 * @param params
	 */
	protected Hashtable<String, String> buildHeaders(ProtocolRequest request, Context ctx,
			Hashtable<String, Object> params) {
		Hashtable<String, String> headers = request.getHeaders();

		// A missing token is sent as an empty string.
		headers.put("token", PrefsUtil.loadStringOrDefault(ctx, "token", ""));
		headers.put("EquipmentType",
				Build.BRAND + Build.MODEL + " | " + Build.CPU_ABI + " | android" + Build.VERSION.RELEASE);
		headers.put("ClientId", NxtApp.instance.clientId);
		headers.put("deviceCode", NxtApp.instance.getDeviceUuid(ctx));
		
		// The sign covers device id, timestamp, nonce and the "json" value, so params must already
		// come from buildParams or buildBodyParams. Null params throw here, and a missing "json"
		// key is signed as the text "null".
		long timestamp = NxtApp.instance.timestamp;
		int nonce = NxtApp.instance.generateCode();	
		headers.put("sign", Crypto.combineSegments(NxtApp.instance.getDeviceUuid(ctx),timestamp+"",nonce+"",params.get("json")+""));
		headers.put("timestamp", timestamp+"");
		headers.put("nonce", nonce+"");
		
		// The in-memory session key wins; otherwise the stored one is used, or "none" when nothing
		// has been saved.
		if (!TextUtils.isEmpty(NxtApp.instance.sessionKey)) {
			headers.put("SessionKey", NxtApp.instance.sessionKey);
		} else {
			headers.put("SessionKey", PreferenceUtils
					.getPreference(ctx, "SP_SESSION_KEY", "none").toString());
		}

		headers.put("VersionCode", AppUpdater.getPackageInfo(ctx).versionCode+"");// 版本号
		// Only header names are logged, not their values.
		Log.e("headpairs", headers.keySet().toString());// 提交头部
		return headers;
	}

	@Override
	protected ProtocolRequest createRequest() {
		// The anonymous request defers URL and method to this task, so both are read when the
		// request is used, not fixed here.
		ProtocolRequest protocolRequest = new ProtocolRequest() {

			@Override
			public String getUrl() {
				return BaseProtocolTask.this.getUrl();
			}

			@Override
			public int getMethod() {
				return BaseProtocolTask.this.getMethod();
			}

		};

		return protocolRequest;
	}

	@Override
	protected abstract String getUrl();

	@Override
	protected abstract int getMethod();

	public String getBaseUrl(Context context) {
		return "http://" + NxtApp.instance.getServerHost(context);
	}

	/**
	 * gzip encode
	 * 
	 * @param str
	 * @return
	 * @throws IOException
	 */
	public static String gzipEncode(String str) throws IOException {
		// Null and empty strings are returned as they are, without gzip.
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
		gzipOutputStream.write(str.getBytes());
		// Closing finishes the gzip stream, so the trailer is written before the bytes are read.
		gzipOutputStream.close();
		// ISO-8859-1 maps each byte to exactly one char, so the compressed bytes survive as a
		// string; str.getBytes() uses the platform default charset.
		return out.toString("ISO-8859-1");
	}

}
