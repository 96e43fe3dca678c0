package com.frame.crypto;

import com.garnofen.ecj.security.Sha1Hasher;

/**
 * Keeps the password of the offline login as a digest and checks a typed password against it.
 */
public class CryptoUtil {

	public static String encrypt(String plain) {
		try {
			return Sha1Hasher.sha1Hex(plain);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean verify(String plain, String stored) {
		return stored != null && stored.equals(encrypt(plain));
	}
}
