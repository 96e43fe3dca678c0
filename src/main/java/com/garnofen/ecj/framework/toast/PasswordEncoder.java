package com.garnofen.ecj.framework.toast;

import com.garnofen.ecj.security.Sha1Hasher;

/**
 * One-way encoding of the login password (password + user name) as the server stores it.
 */
public class PasswordEncoder {

	public static String encode(String pwdPlusUserName) {
		try {
			// The input must already be the password followed by the user name.
			return Sha1Hasher.sha1Hex(pwdPlusUserName);
		} catch (Exception e) {
			// Any failure yields an empty string instead of an exception.
			return "";
		}
	}
}
