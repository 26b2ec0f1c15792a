/*
 * Turns raw bytes into Base64 text through Android's encoder.
 */
package cn.melvirio.homecustomer.utils;

import android.util.Base64;

public class Base64Helper {

	/** 字节数组转Base64字符串（不换行） */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
