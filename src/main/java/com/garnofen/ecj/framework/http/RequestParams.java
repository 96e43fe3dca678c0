package com.garnofen.ecj.framework.http;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * Describes one request; getTimeouts may return null and uses the keys "conn-timeout" and
 * "socket-timeout" with Integer milliseconds.
 */
public interface RequestParams
{
	/**
	 * gets the headers
	 * @return the headers.
	 */
	Hashtable<String,String> getHeaders();
	
	/**
	 * gets the string format of the parameters
	 * @return the parameters.
	 */
	String getParams();
	
	
	/**
	 * gets the config of client parameters
	 * @return the client parameters params
	 */
	Hashtable<String,Object> getTimeouts();
	
	/**
	 * gets This entity represents the collected request parameters.
	 * @return the paramse
	 */
	HttpEntity getBody();
	
	/**
	 * gets url address
	 * @return the request url
	 */
	String getUrl();
	
	/**
	 * Returns 1 for GET; any other value makes HttpExecutor send a POST.
	 */
	int getMethod();
	
}
