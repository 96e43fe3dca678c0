/*
 * Request descriptor handed to HttpExecutor. It carries the params table and the header table that
 * the tasks fill, and renders the params either as a query string or as a UTF-8 form body. Its
 * timeouts depend on whether the device is on wifi.
 */
package com.garnofen.ecj.protocol;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.framework.http.RequestParams;
import com.garnofen.ecj.framework.toast.HttpConstants;
import com.garnofen.ecj.framework.toast.Logger;
import com.garnofen.ecj.framework.toast.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class ProtocolRequest implements RequestParams {

	protected Hashtable<String, Object> params;

	protected Hashtable<String, String> headers;

	public ProtocolRequest() {
		this.headers = new Hashtable<String, String>();
	}

	public Hashtable<String, Object> getParamTable() {
		return params;
	}

	public void setParams(Hashtable<String, Object> params) {
		this.params = params;
	}

	public void setHeaders(Hashtable<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public String getParams() {

		// Null or empty params give an empty string.
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		Set<String> keySet = params.keySet();
		// A leading "&" joins onto a URL that already has a query; for example, URL ".../x?y=1"
		// with params {a=1} gives "&a=1".
		if (getUrl().contains("?")) {
			builder.append("&");
		}
		for (String key : keySet) {
			// Each value is URL-encoded after String.valueOf; pair order follows Hashtable
			// iteration and is not fixed.
			builder.append(key).append("=").append(java.net.URLEncoder.encode(String.valueOf(params.get(key)))).append("&");
		}
		// Drops the trailing "&" left after the last pair.
		builder.deleteCharAt(builder.length() - 1);

		return builder.toString();
	}

	@Override
	public HttpEntity getBody() {
		Hashtable<String, Object> params = getParamTable();
		// Null or empty params mean no body is sent; otherwise each value becomes a name/value
		// pair via string concatenation.
		if (params == null || params.size() <= 0) {
			return null;
		}
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		Set<String> keySet = params.keySet();
		for (String key : keySet) {
			BasicNameValuePair p = new BasicNameValuePair(key, params.get(key) + "");
			list.add(p);
		}

		Logger.logErrorTagged(HttpConstants.TAG, "POST--->");
		Logger.logErrorTagged(HttpConstants.TAG, "URL    =    " + getUrl());
		Logger.logErrorTagged(HttpConstants.TAG, "Param  =    " + params.toString());

		try {

			// UTF-8 is a standard charset, so the catch is not expected to run.
			return new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	@Override
	public Hashtable<String, String> getHeaders() {
		return headers;
	}

	@Override
	public Hashtable<String, Object> getTimeouts() {
		Hashtable<String, Object> timeouts = new Hashtable<String, Object>();

		// Values are milliseconds: 15000 on wifi, 20000 on any other network type.
		if ("wifi".equals(NetworkUtils.getNetworkType(NxtApp.instance))) {
			timeouts.put("conn-timeout", 15000);
			timeouts.put("socket-timeout", 15000);
		} else {
			timeouts.put("conn-timeout", 20000);
			timeouts.put("socket-timeout", 20000);
		}

		return timeouts;
	}

	@Override
	public int getMethod() {
		// Default method value; the request built by BaseProtocolTask overrides it with the task's
		// own value.
		return 1;
	}

}
