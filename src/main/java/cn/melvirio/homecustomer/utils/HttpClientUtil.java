/*
 * Wraps HttpUtils.connect for form POSTs and folds every outcome into one string: the body, or a
 * short status code that isExceptionGoingOn then classifies.
 */
package cn.melvirio.homecustomer.utils;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.apache.http.NameValuePair;

/**
 * 阻塞的表单POST请求，须在子线程中调用。
 * 成功返回响应体；"00"异常/无法连接，"01"响应为空，"02"状态码不是200，"03"超时
 */
public class HttpClientUtil {

	public static String sendPostRequest(Context context, String url, NameValuePair... params) {
		HttpURLConnection conn = null;
		try {
			// An empty params array gives an empty list, so the request is still a POST with an
			// empty body.
			conn = HttpUtils.connect(url, Arrays.asList(params));
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "02";
			}
			String result = HttpUtils.readStream(conn.getInputStream());
			if (result.trim().length() == 0) {
				return "01";
			}
			return result;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return "03";
		} catch (Exception e) {
			e.printStackTrace();
			return "00";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 请求是否出错（"00"、"02"、"03"或null） */
	public static boolean isExceptionGoingOn(String result) {
		return result == null || "00".equals(result) || "02".equals(result) || "03".equals(result);
	}
}
