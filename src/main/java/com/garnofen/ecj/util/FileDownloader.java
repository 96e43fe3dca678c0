package com.garnofen.ecj.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of the update apk, reporting its progress to a handler.
 */
public class FileDownloader {

	/** The file name part of a path or URL. */
	public static String getFileName(String path) {
		// Everything after the last slash; "a/b.apk" gives "b.apk". A string with no slash is
		// returned whole.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Sends Message(what=progressWhat, arg1=bytes done, arg2=total) while downloading.
	 * @return the file, or null when the download failed
	 */
	public static File downloadFile(String url, String destPath, Handler handler, int progressWhat) {
		// This blocks on the network, so it must run off the main thread, where Android forbids
		// network calls.
		File file = new File(destPath);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(20000);
			// Any status other than 200 returns before the file is opened, so a file already at
			// destPath stays.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The length is -1 when the server does not send it, so arg2 can be -1. Progress
			// handlers must not divide by it.
			int total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int done = 0;
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
				done += length;
				if (handler != null) {
					// One message per read, each covering up to 8192 bytes.
					handler.sendMessage(Message.obtain(handler, progressWhat, done, total));
				}
			}
			out.close();
			in.close();
			connection.disconnect();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure after this point deletes whatever is at destPath, partial or not.
			file.delete();
			return null;
		}
	}
}
