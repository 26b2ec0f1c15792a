/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as hex text.
 */
package cn.melvirio.homecustomer.utils;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 字符串(UTF-8)的MD5值，32位小写十六进制
	 */
	public static String GetMD5Code(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking turns the signed byte into 0 to 255, so byte -1 prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
