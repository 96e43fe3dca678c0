/*
 * Appends a line prefixed with the time to log-yyyy_MM_dd.txt in the configured log directory, one
 * file per day.
 */
package com.garnofen.ecj.util;

import com.garnofen.ecj.application.NxtApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends a timed line to the day's log file under CJB_DATA/Log.
 */
public class FileLogger {

	/**
	 * Synchronized so lines from different threads are not interleaved in the file; a write
	 * failure is only printed.
	 */
	public static synchronized void log(String line) {
		Date now = new Date();
		File file = new File(NxtApp.getInstance().getAppConfig().getLogDir(),
				"log-" + new SimpleDateFormat("yyyy_MM_dd", Locale.CHINA).format(now) + ".txt");
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(now) + " " + line + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
