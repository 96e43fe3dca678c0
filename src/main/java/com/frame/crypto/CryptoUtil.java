package com.frame.crypto;

import com.garnofen.ecj.security.Sha1Hasher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the password of the offline login as a digest and checks a typed password against it;
 * the MD5 of a file checks an upload.
 */
public class CryptoUtil {

	public static String encrypt(String plain) {
		try {
			// Any failure while hashing gives null instead of an exception.
			return Sha1Hasher.sha1Hex(plain);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean verify(String plain, String stored) {
		// A null stored digest never matches, and neither does a failed hash, because null never
		// equals a string.
		return stored != null && stored.equals(encrypt(plain));
	}

	/** The lowercase hex MD5 of the file's bytes. */
	public static String computeMd5(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int length;
			// read returns -1 at the end of the file and never 0 with this 8192-byte buffer.
			while ((length = in.read(buffer)) > 0) {
				md5.update(buffer, 0, length);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				// Each byte gives two hex digits, so the result is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 is reported as an IOException, so callers handle only one exception
			// type.
			throw new IOException(e);
		}
	}
}
