package com.frame.network;

/**
 * The status code and the body text of an HTTP reply.
 */
public class HttpResult {
	/**
	 * Both fields are fixed at construction. HttpHelper always gives a body, which is empty when
	 * the reply had none.
	 */
	private final int statusCode;
	private final String body;

	public HttpResult(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
