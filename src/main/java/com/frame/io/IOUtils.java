package com.frame.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IOUtils {

	public static void writeBytes(byte[] data, OutputStream out) throws IOException {
		out.write(data);
		// The bytes are pushed out before returning. The stream stays open, and the caller closes
		// it.
		out.flush();
	}

	/** Closes the stream if there is one, ignoring a failure. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				// Close failures are dropped, so this is for cleanup only.
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
