/*
 * Builds OkGo request headers by reusing BaseProtocolTask's header logic through a throwaway
 * subclass, then copying each header across.
 */
package com.garnofen.ecj.tool;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.protocol.BaseProtocolTask;
import com.lzy.okgo.model.HttpHeaders;

import java.util.Hashtable;
import java.util.Map;

/**
 * The request headers of the wire format (token, device, sign over the json value) for the OkGo calls.
 */
public class GsonFactory {

	public static HttpHeaders createHeaders(String json) {
		final Hashtable<String, Object> params = new Hashtable<String, Object>();
		if (json != null) {
			// Hashtable rejects null values, so the json entry is added only when there is one.
			params.put("json", json);
		}
		// getUrl and getMethod only satisfy the abstract class; build calls the protected
		// buildHeaders with the app instance as the context.
		Hashtable<String, String> headers = new BaseProtocolTask() {
			@Override
			protected String getUrl() {
				return "";
			}

			@Override
			protected int getMethod() {
				return 2;
			}

			Hashtable<String, String> build() {
				return buildHeaders(createRequest(), NxtApp.instance, params);
			}
		}.build();
		HttpHeaders httpHeaders = new HttpHeaders();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			httpHeaders.put(header.getKey(), header.getValue());
		}
		return httpHeaders;
	}
}
