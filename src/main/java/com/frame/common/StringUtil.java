/*
 * Null-safe checks that a string or a byte array has at least one element.
 */
package com.frame.common;

/**
 * Emptiness checks.
 */
public class StringUtil {

	public static boolean isNotEmpty(String text) {
		return text != null && text.length() > 0;
	}

	public static boolean isNotEmpty(byte[] data) {
		return data != null && data.length > 0;
	}
}
