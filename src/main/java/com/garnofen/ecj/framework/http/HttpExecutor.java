/*
 * Runs one blocking HTTP request on the calling thread with the Apache client and delivers the
 * result to a ResponseCallback as raw bytes. sendRequest builds a fresh client from the params'
 * timeout table, then builds a GET or POST with the same timeouts and the params' headers. It
 * executes the request and passes the entity bytes to onBytes whatever the status code. Any
 * exception instead produces a locally built error reply in the same encoded, checksummed form, so
 * callers parse success and failure the same way. execute and executeRequest only forward to
 * sendRequest.
 */
package com.garnofen.ecj.framework.http;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.framework.toast.Logger;
import com.garnofen.ecj.model.HeadEntity;
import com.garnofen.ecj.model.ResponseEntity;
import com.garnofen.ecj.security.Crypto;

import java.util.Hashtable;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpExecutor 
{
	public static void execute(RequestParams params, ResponseCallback<?> callback) throws RxAppException
	{
		executeRequest(params, callback, true);
	}

	public static void executeRequest(RequestParams params, ResponseCallback<?> callback, boolean android) throws RxAppException
	{
		sendRequest(params, callback, android);
	}

	/**
	 * Executes the request and hands the response body to the callback;
	 * on failure an error response is handed over instead.
	 * @throws RxAppException
	 */

	public static void sendRequest(RequestParams params, ResponseCallback<?> callback, boolean android) throws RxAppException
	{
		HttpClient httpClient = null;
		try {
			httpClient = createClient(params);
			HttpUriRequest request = buildRequest(params);
			org.apache.http.HttpResponse response = httpClient.execute(request);
			// Codes other than 200, 201, 204 and 206 are only printed; the body is still delivered
			// to the callback.
			final int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CREATED && statusCode != HttpStatus.SC_NO_CONTENT
					&& statusCode != HttpStatus.SC_PARTIAL_CONTENT)
			{
				System.out.println("statusCode="+statusCode);
			}
			if (callback != null) {
				// Callers always receive raw bytes through onBytes, never onResult; a reply without
				// a body, such as 204, gives no bytes.
				callback.onBytes(response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity()));
			}
		}
		catch(Exception e)
		{
			// The error head always carries code 404, whatever exception occurred, with a fixed
			// message and an empty body.
			HeadEntity head = new HeadEntity();
			head.setErrCode(404);
			head.setErrMsg("\u670d\u52a1\u5668\u8fde\u63a5\u5f02\u5e38,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc!");
			ResponseEntity responseEntity = new ResponseEntity();
			responseEntity.setHead(head);
			responseEntity.setBody("");
			String res = JsonHelper.getInstance().toJson(responseEntity);
			// Matches the payload-comma-checksum layout that ResponseCallback.onBytes splits and
			// verifies when encryption is on.
			res = Crypto.encodeTwice(res);
			// The callback gets the encoded payload followed by a comma and its checksum.
			String locals = res+","+Crypto.checksum(res);
			if (callback != null) {
				callback.onBytes(locals.getBytes());
			}
		}
		finally {
			// A new client is created for every call, so shutting down its connection manager
			// frees the connection and nothing is reused between requests.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * createClient, applies the "conn-timeout" and "socket-timeout" values of the params
	 * 
	 * @param params
	 */
	private static HttpClient createClient(RequestParams params)
	{
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		// Turns off the Expect: 100-continue handshake, so POST bodies are sent without waiting
		// for an interim reply.
		httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		Hashtable<String,Object> timeouts  = params.getTimeouts();
		if (timeouts != null) 
		{
			if (timeouts.containsKey("conn-timeout")) 
			{
				// Values must be Integer milliseconds. Any other type throws ClassCastException,
				// which sendRequest turns into the error reply.
				int timeoutConnection = (Integer) timeouts.get("conn-timeout");
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			}

			if (timeouts.containsKey("socket-timeout")) 
			{
				int timeoutSocket = (Integer)timeouts.get("socket-timeout");
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
			}
		}
		return client;
	} 

	/**
	 * buildRequest,use the method to send and the params to request
	 * 
	 * @param params
	 * @return
	 * @throws RxAppException 
	 */
	private static HttpUriRequest buildRequest(RequestParams params) throws RxAppException
	{
		String url = params.getUrl();
		String _params = params.getParams();
		Logger.logDebugTagged("McHttpClient",url+_params);
		HttpUriRequest _request = null;
		// method 1 is GET, anything else is sent as POST
		if (params.getMethod() != 1) 
		{
			// For POST, the params string is only logged; the request body comes from getBody.
			_request = new HttpPost(url);
			((HttpPost) _request).setEntity(params.getBody());
		} else 
		{
			// The params string is appended after "?" as is, so it must already be URL-encoded. An
			// empty string still leaves a trailing "?".
			_request = new HttpGet(url+"?"+_params);
		}

		Hashtable<String,Object> timeouts  = params.getTimeouts();
		if (timeouts != null) 
		{
			if (timeouts.containsKey("socket-timeout")) 
			{
				int timeoutSocket = (Integer)timeouts.get("socket-timeout");
				// The request also gets the same timeouts that createClient set on the client.
				HttpConnectionParams.setSoTimeout(_request.getParams(), timeoutSocket);

			}
			if (timeouts.containsKey("conn-timeout")) 
			{
				int timeoutConnection = (Integer)timeouts.get("conn-timeout");
				HttpConnectionParams.setConnectionTimeout(_request.getParams(), timeoutConnection);

			}
		}

		_request.setParams(_request.getParams());

		Hashtable<String, String>  headers = params.getHeaders();
		if (headers != null && headers.size() > 0)
		{
			for (String  key : headers.keySet()) 
			{
				// setHeader replaces any existing header of the same name, so each key produces
				// exactly one header.
				_request.setHeader(key, headers.get(key));
			}
		}
		return _request;
	}

}
