package com.garnofen.ecj.protocol;

/**
 * A server call: the URL it goes to, its HTTP method (1 = GET, else POST) and the request it builds.
 */
public abstract class ProtocolTask {

	/** The URL of the call. */
	protected abstract String getUrl();

	/** The HTTP method: 1 = GET, anything else POST. */
	protected abstract int getMethod();

	/**
	 * Returns a fresh request. Callers fill in its headers and params afterwards.
	 */
	protected abstract ProtocolRequest createRequest();
}
