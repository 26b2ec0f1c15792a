// Stands in for the app's backend web service: accounts (SMS code, register, log in, password, profile).
package backend;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(BackendServer s) {
		Store store = s.store;
		// 验证码：为该手机号生成并保存，data[0].code 返回（不发短信）
		s.routeJson("GetVerifyCode", p -> {
			String tel = BackendServer.need(p, "tel");
			Store.checkToken(p, tel);
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			JSONObject row = store.find("verify", "tel", tel);
			if (row == null) {
				row = new JSONObject();
				row.put("tel", tel);
				store.table("verify").add(row);
			}
			row.put("code", code);
			row.put("add_time", Store.now());
			JSONObject o = new JSONObject();
			o.put("code", code);
			return BackendServer.ok("验证码已发送", new JSONArray().put(o));
		});
		// 注册：username 手机号，password AES密文，user_name 推荐人（选填）
		s.routeJson("Regiser", p -> {
			String phone = BackendServer.need(p, "username");
			Store.checkToken(p, phone);
			String password = BackendServer.need(p, "password");
			if (Store.aesDecode(password) == null) {
				throw new ApiException(201, "密码格式错误");
			}
			if (store.find("user", "telephone", phone) != null) {
				throw new ApiException(201, "该手机号已注册");
			}
			String recommender = p.getOrDefault("user_name", "").trim();
			if (!recommender.isEmpty() && store.find("user", "telephone", recommender) == null) {
				throw new ApiException(201, "推荐人不存在");
			}
			JSONObject user = new JSONObject();
			user.put("id", store.nextId("user"));
			user.put("user_name", phone);
			user.put("nick_name", phone);
			user.put("telephone", phone);
			user.put("password", password);
			user.put("user_sex", "");
			user.put("avatar_src", "");
			user.put("balance", "0.00");
			user.put("total_balance", "0.00");
			user.put("integral", 0);
			user.put("recommender", recommender);
			user.put("add_time", Store.now());
			store.table("user").add(user);
			return BackendServer.ok("注册成功", new JSONArray().put(view(s, user)));
		});
		s.routeJson("Login", p -> {
			String phone = BackendServer.need(p, "username");
			Store.checkToken(p, phone);
			JSONObject user = store.find("user", "telephone", phone);
			if (user == null) {
				throw new ApiException(404, "该手机号未注册");
			}
			if (!samePassword(user.getString("password"), BackendServer.need(p, "password"))) {
				throw new ApiException(201, "密码错误");
			}
			return BackendServer.ok("登录成功", new JSONArray().put(view(s, user)));
		});
		// 忘记密码：为已注册的手机号设置新密码
		s.routeJson("EditPwd", p -> {
			String phone = BackendServer.need(p, "username");
			Store.checkToken(p, phone);
			JSONObject user = store.find("user", "telephone", phone);
			if (user == null) {
				throw new ApiException(404, "该手机号未注册");
			}
			String password = BackendServer.need(p, "password");
			if (Store.aesDecode(password) == null) {
				throw new ApiException(201, "密码格式错误");
			}
			user.put("password", password);
			return BackendServer.ok("密码修改成功", null);
		});
		s.routeJson("GetUserInfo", p -> {
			String uID = BackendServer.need(p, "uID");
			Store.checkToken(p, uID);
			return new JSONArray().put(view(s, store.user(uID)));
		});
		// 修改资料：昵称、性别、头像（Base64图片，存下后由 /img/ 提供）
		s.routeJson("EditUser", p -> {
			String uID = BackendServer.need(p, "uID");
			Store.checkToken(p, uID);
			JSONObject user = store.user(uID);
			String nick = p.getOrDefault("nick_name", "").trim();
			if (nick.isEmpty()) {
				throw new ApiException(201, "昵称不能为空");
			}
			String avatar = p.getOrDefault("avatar", "").trim();
			String name = avatar.isEmpty() ? null : s.saveImage(avatar);
			user.put("nick_name", nick);
			String sex = p.getOrDefault("sex", "").trim();
			if (!sex.isEmpty()) {
				user.put("user_sex", sex);
			}
			if (name != null) {
				user.put("avatar_src", name);
			}
			return BackendServer.ok("修改成功", new JSONArray().put(view(s, user)));
		});
	}

	/** 两段AES密文的明文相同 */
	private static boolean samePassword(String stored, String sent) {
		String a = Store.aesDecode(stored);
		return a != null && a.equals(Store.aesDecode(sent));
	}

	/** 用户记录（不含密码），头像为完整地址，express_num 为已代收待送的快递数 */
	static JSONObject view(BackendServer s, JSONObject user) throws JSONException {
		JSONObject o = BackendServer.copy(user);
		o.remove("password");
		o.put("avatar_src", s.img(user.optString("avatar_src")));
		int parcels = 0;
		for (JSONObject r : s.store.findAll("parcel", "user_id", user.getString("id"))) {
			if ("1".equals(r.optString("status"))) {
				parcels++;
			}
		}
		o.put("express_num", parcels);
		return o;
	}
}
