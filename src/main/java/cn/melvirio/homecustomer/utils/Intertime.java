/*
 * Computes the gap between two time strings parsed with one pattern and splits it into days,
 * hours, minutes and seconds.
 */
package cn.melvirio.homecustomer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Intertime {

	/**
	 * 两个时间的差（to - from），返回{天, 时, 分, 秒}，天为整天数
	 */
	public int[] dateDiff(String from, String to, String pattern) {
		SimpleDateFormat sd = new SimpleDateFormat(pattern);
		try {
			long diff = sd.parse(to).getTime() - sd.parse(from).getTime();
			// A gap of 93784000 ms gives {1, 2, 3, 4}.
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = diff / (60 * 60 * 1000) % 24;
			long min = diff / (60 * 1000) % 60;
			long sec = diff / 1000 % 60;
			return new int[] { (int) day, (int) hour, (int) min, (int) sec };
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure returns all zeros, the same as two equal times.
			return new int[] { 0, 0, 0, 0 };
		}
	}
}
