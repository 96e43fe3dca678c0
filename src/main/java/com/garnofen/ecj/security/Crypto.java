/*
 * Wraps TextCodec and Sha1Hasher in static helpers that never throw. Errors are printed, and the
 * codec helpers then return null while the digest helpers return an empty string.
 */
package com.garnofen.ecj.security;

/**
 * 封装各种生成和验证的方法
 * 
 */
public class Crypto {
	/**
	 * 对文本连续做两次编码变换
	 * 
	 * @param text
	 *            待处理文本
	 * @return 处理结果，出错时为null
	 */
	public static String encodeTwice(String text) {
		try {
			return TextCodec.encode(TextCodec.encode(text));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对文本连续做两次解码变换
	 * 
	 * @param text
	 *            待处理文本
	 * @return 处理结果，出错时为null
	 */
	public static String decodeTwice(String text) {
		try {
			return TextCodec.decode(TextCodec.decode(text));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 四段文本各取SHA1摘要去掉末尾10位后拼接，再求SHA1
	 * 
	 * @return 摘要，出错时为空串
	 */
	public static String combineSegments(String deviceCode, String timestamp, String nonce,
			String json) {
		try {
			// Each SHA-1 hex digest is 40 characters, and dropping the last 10 keeps 30, so the
			// four parts join to 120 characters whose SHA-1 hex is the 40-character result. Each
			// input is hashed twice, once for the kept text and once for its length.
			return Sha1Hasher.sha1Hex(Sha1Hasher.sha1Hex(deviceCode).substring(0,
					Sha1Hasher.sha1Hex(deviceCode).length() - 10)
					+ Sha1Hasher.sha1Hex(timestamp).substring(0,
							Sha1Hasher.sha1Hex(timestamp).length() - 10)
					+ Sha1Hasher.sha1Hex(nonce).substring(0,
							Sha1Hasher.sha1Hex(nonce).length() - 10)
					+ Sha1Hasher.sha1Hex(json).substring(0,
							Sha1Hasher.sha1Hex(json).length() - 10));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// SHA1摘要去掉末尾5位
	public static String checksum(String text) {
		try {
			// Keeps the first 35 of the 40 hex characters.
			return Sha1Hasher.sha1Hex(text).substring(0,
					Sha1Hasher.sha1Hex(text).length() - 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
