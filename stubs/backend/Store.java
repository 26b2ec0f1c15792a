// Stands in for the app's backend web service: its data, kept in memory, loaded from seed.json and seed2.json.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

	// 与App的AESUtils相同的密钥
	private static final byte[] AES_KEY = "melvirio.hc.aes1".getBytes(StandardCharsets.US_ASCII);

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

	public Store() {
		load("/backend/seed.json");
		load("/backend/seed2.json");
	}

	/** 读入一个种子文件，没有该文件时跳过 */
	private void load(String resource) {
		try (InputStream in = Store.class.getResourceAsStream(resource)) {
			if (in == null) {
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			JSONObject seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			Iterator<String> names = seed.keys();
			while (names.hasNext()) {
				String name = names.next();
				JSONArray rows = seed.getJSONArray(name);
				List<JSONObject> table = table(name);
				for (int i = 0; i < rows.length(); i++) {
					table.add(rows.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("bad seed " + resource, e);
		}
	}

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> table = tables.get(name);
		if (table == null) {
			table = new ArrayList<JSONObject>();
			tables.put(name, table);
		}
		return table;
	}

	public synchronized String nextId(String table) {
		long max = 0;
		for (JSONObject row : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(row.optString("id")));
			} catch (NumberFormatException e) {
				// 非数字id不计
			}
		}
		return String.valueOf(max + 1);
	}

	public synchronized JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table)) {
			if (row.has(key) && row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	public synchronized List<JSONObject> findAll(String table, String key, String value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (row.has(key) && row.optString(key).equals(value)) {
				rows.add(row);
			}
		}
		return rows;
	}

	public JSONObject user(String uID) throws ApiException {
		JSONObject user = uID == null ? null : find("user", "id", uID);
		if (user == null) {
			throw new ApiException(404, "用户不存在");
		}
		return user;
	}

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void checkToken(Map<String, String> p, String value) throws ApiException {
		String token = p.get("token");
		if (value == null || token == null || !token.equals(md5(value))) {
			throw new ApiException(403, "token错误");
		}
	}

	/** App的AESUtils.encode的逆运算；无法解密时为null */
	public static String aesDecode(String base64) {
		if (base64 == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
