/*
 * Hashes text to MD5 through one shared instance and returns 32 lowercase hex characters.
 */
package com.dorravik.wemap.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5签名
 */
public class Md5Token {

	private static Md5Token instance = null;

	public static synchronized Md5Token getInstance() {
		if (instance == null) {
			instance = new Md5Token();
		}
		return instance;
	}

	/**
	 * 文本的MD5，32位小写十六进制
	 */
	public String getLongToken(String text) {
		try {
			// text must be non-null. MD5 is a standard algorithm that Java platforms supply, so
			// the catch below is not expected to run.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns byte -1 into 255, which prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
