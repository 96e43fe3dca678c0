/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes and returns it as 40 lowercase hex
 * characters.
 */
package com.garnofen.ecj.security;

import java.security.MessageDigest;

/**
 * 
 * 
 * 生成SHA1摘要
 * 
 */
public class Sha1Hasher {

	/**
	 * 获取SHA1摘要数据 每个字节Byte转换成2个16进制
	 * 
	 * @param plainText
	 *            需要摘要的数据
	 * @return SHA1摘要数据
	 */
	public static String sha1Hex(String plainText) throws Exception {
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("SHA");
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] outData = sha.digest(plainText.getBytes("UTF-8"));
		int x = 0;
		StringBuffer hexBuff = new StringBuffer();
		for (int i = 0; i < outData.length; i++) {
			// Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"), and values under
			// 16, such as 10, get a leading 0 to give "0a".
			x = outData[i] & 0xFF;
			if (x < 16) {
				hexBuff.append("0");
			}
			hexBuff.append(Integer.toHexString(x));
		}
		return hexBuff.toString();
	}
}
