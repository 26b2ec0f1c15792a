/*
 * Opens connections with 10-second connect and read timeouts, sends a GET or a UTF-8 form POST,
 * and reads the whole body as UTF-8. request is the path behind get and post and turns any
 * exception or non-200 status into null. connect and readStream are package-visible so other
 * helpers drive the connection themselves and must disconnect it.
 */
package cn.melvirio.homecustomer.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 阻塞的网络请求，须在子线程中调用；失败返回null
 */
public class HttpUtils {

	private static final int TIMEOUT = 10000;

	/** GET请求，返回响应体；失败或状态码不是200返回null */
	public static String get(Context context, String url) {
		return request(url, null);
	}

	/** 表单POST请求(UTF-8)，返回响应体；失败或状态码不是200返回null */
	public static String post(Context context, String url, List<NameValuePair> params) {
		// A null list becomes an empty one so the call still goes out as POST; only a null passed
		// to connect means GET.
		return request(url, params != null ? params : new ArrayList<NameValuePair>());
	}

	private static String request(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			conn = connect(url, params);
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 发出请求：params为null时GET，否则表单POST(UTF-8) */
	static HttpURLConnection connect(String url, List<NameValuePair> params) throws Exception {
		HttpURLConnection conn = open(url);
		if (params == null) {
			conn.setRequestMethod("GET");
		} else {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Writing the body here sends it before the caller asks for the response code.
			OutputStream out = conn.getOutputStream();
			out.write(formBody(params).getBytes("UTF-8"));
			out.close();
		}
		return conn;
	}

	/**
	 * 打开连接；地址中的汉字、空格按UTF-8转义（与Android自带的连接一致），#后的部分不发送
	 */
	private static HttpURLConnection open(String url) throws Exception {
		StringBuilder ascii = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c > 127 || c == ' ') {
				// URLEncoder writes a space as "+", which in a path would mean a literal plus, so
				// it becomes %20; for example "a b" becomes "a%20b" and 中 becomes %E4%B8%AD.
				ascii.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
			} else {
				ascii.append(c);
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** 拼接表单参数 */
	private static String formBody(List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append('=');
				// A null value is sent as an empty string; for example name q with value "a b"
				// gives "q=a+b".
				sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String readBody(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		return readStream(conn.getInputStream());
	}

	/** 读取全部内容(UTF-8) */
	static String readStream(InputStream in) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		in.close();
		// Decoding only after all bytes are collected keeps a multi-byte character intact when it
		// spans two 4096-byte reads.
		return baos.toString("UTF-8");
	}
}
