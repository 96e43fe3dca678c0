package com.frame.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Plain HTTP requests.
 */
public class HttpHelper {

	/** GETs the address and reads the reply in the given charset; an error status has its error body. */
	public static HttpResult get(URI uri, String charset) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		// Connect and read are each given 10 s. A timeout throws out of get, and the connection is
		// still closed in the finally block.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			int status = connection.getResponseCode();
			// For status 400 and above the error stream is read. It may be null, which gives an
			// empty body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				in.close();
			}
			return new HttpResult(status, out.toString(charset));
		} finally {
			// The connection is closed on every path, including when reading throws.
			connection.disconnect();
		}
	}
}
