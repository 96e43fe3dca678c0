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
		// listFiles gives null for something that is not a directory or cannot be listed.
		if (files == null) {
			throw new IOException("not a directory: " + dir);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A subdirectory is emptied first, because delete fails on a directory that is not
				// empty.
				clearDirectory(file);
			}
			if (!file.delete()) {
				// The first file that cannot be deleted stops the loop, and the files after it
				// stay.
				throw new IOException("cannot delete " + file);
			}
		}
	}

	/** The whole content of the file. */
	public static byte[] readFile(File file) throws IOException {
		// The array is sized by the length read before the file is opened. readFully throws
		// EOFException if the file is shorter than that.
		byte[] data = new byte[(int) file.length()];
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}

	/** Creates the directory and its missing parents. */
	public static boolean mkdirs(String path) {
		// This is also false when the directory already exists.
		return new File(path).mkdirs();
	}
}
