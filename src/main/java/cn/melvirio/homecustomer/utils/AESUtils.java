/*
 * Encrypts a string with AES under the class's fixed key and returns the ciphertext as Base64
 * text.
 */
package cn.melvirio.homecustomer.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

	private static final String KEY = "melvirio.hc.aes1";

	/**
	 * AES/ECB/PKCS5Padding加密，结果Base64编码（可能含换行）
	 */
	public static String encode(String content) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes("US-ASCII"), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
