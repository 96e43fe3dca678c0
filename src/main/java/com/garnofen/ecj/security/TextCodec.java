package com.garnofen.ecj.security;

import java.util.Base64;

/**
 * Reversible text transform of the wire format: Base64 of the UTF-8 bytes.
 */
public class TextCodec {

	public static String encode(String text) throws Exception {
		return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
	}

	public static String decode(String text) throws Exception {
		// The MIME decoder accepts line breaks in the input, which the basic decoder rejects.
		// encode never produces them.
		return new String(Base64.getMimeDecoder().decode(text), "UTF-8");
	}
}
