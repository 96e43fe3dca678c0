package com.frame.io;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtil {

	/** Deletes everything inside the directory and keeps the directory. */
	public static void clearDirectory(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("not a directory: " + dir);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearDirectory(file);
			}
			if (!file.delete()) {
				throw new IOException("cannot delete " + file);
			}
		}
	}
}
