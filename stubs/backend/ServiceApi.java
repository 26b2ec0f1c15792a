// Stands in for the app's backend web service: member and community services (messages and notices, withdrawals,
// likes and browsing history, feedback, parcels: courier companies, sending, parcels taken in, delivery time; repairs).
// Data in memory; seed in seed2.json.
// Parcels taken in for a user, table "parcel": id, user_id, express_id (tracking number), express_name, accept_tel,
// proxy_time (when taken in), receipt_time (when brought to the door), status ("1" taken in, waiting; "2" delivered).
// GetUserInfo's express_num = the number of the user's parcels with status "1".
package backend;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceApi {

	public static void register(final BackendServer s) {
		final Store st = s.store;

		// 消息：type 1 用户的公告（POST），type 2 物业通知，type 3 小区活动（GET）
		s.routeJson("UserMsg", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			String type = ShopApi.opt(p, "type");
			if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
				throw new ApiException(201, "消息类型错误");
			}
			if ("1".equals(type)) {
				st.user(uID);
			}
			JSONArray arr = new JSONArray();
			List<JSONObject> all = st.findAll("message", "type", type);
			Collections.reverse(all);
			for (JSONObject m : all) {
				String to = m.optString("accept_user_id");
				if ("1".equals(type) && !uID.equals(to) && !"0".equals(to)) {
					continue;
				}
				JSONObject o = BackendServer.copy(m);
				o.put("img_url", s.img(m.optString("img_url")));
				o.put("avatar_src", s.img(m.optString("avatar_src")));
				arr.put(o);
			}
			if ("1".equals(type) && arr.length() == 0) {
				throw new ApiException(201, "暂无公告");
			}
			return arr;
		});

		// 提现：money、account 为 AES 密文
		s.routeJson("Withdraw", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			String money = Store.aesDecode(p.get("money"));
			String account = Store.aesDecode(p.get("account"));
			if (money == null || account == null) {
				throw new ApiException(201, "提现信息有误");
			}
			double amount = ShopApi.toDouble(money, "提现金额有误");
			if (amount <= 0) {
				throw new ApiException(201, "提现金额有误");
			}
			JSONObject user = st.user(uID);
			double balance = ShopApi.num(user, "balance");
			if (amount > balance + 0.001) {
				throw new ApiException(201, "提现金额不能大于余额" + ShopApi.money(balance));
			}
			ShopApi.setMoney(user, "balance", balance - amount);
			JSONObject w = ShopApi.addRecord(st, "withdraw", uID);
			w.put("money", ShopApi.money(amount));
			w.put("user_name", ShopApi.opt(p, "user_name"));
			w.put("account", account);
			w.put("bank_name", ShopApi.opt(p, "bank_name"));
			w.put("status", "0");
			w.put("add_time", Store.now());
			return BackendServer.ok("提现申请已提交", null);
		});

		// 足迹：type 1 收藏的商品（collect），type 2 浏览记录（history）；分页
		// 浏览记录的 id 带前缀 "h"，CollectDels 据此分辨两张表
		s.routeJson("FootprintsList", p -> {
			String uID = p.get("uID");
			st.user(uID);
			String type = ShopApi.opt(p, "type");
			String table;
			if ("1".equals(type)) {
				table = "collect";
			} else if ("2".equals(type)) {
				table = "history";
			} else {
				throw new ApiException(201, "类型错误");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : st.findAll(table, "user_id", uID)) {
				if (st.find("goods", "id", r.optString("goods_id")) != null) {
					rows.add(r);
				}
			}
			Collections.reverse(rows);
			JSONArray arr = new JSONArray();
			for (JSONObject r : ShopApi.page(rows, p)) {
				JSONObject g = st.find("goods", "id", r.optString("goods_id"));
				JSONObject o = new JSONObject();
				o.put("id", ("history".equals(table) ? "h" : "") + r.optString("id"));
				o.put("info_id", g.optString("id"));
				o.put("cpy_id", g.optString("village_id"));
				o.put("category_id", g.optString("category_id"));
				o.put("goods_code", g.optString("goods_code"));
				o.put("good_num", g.optString("good_num", "0"));
				o.put("price", ShopApi.money(ShopApi.num(g, "price")));
				o.put("old_price", ShopApi.money(ShopApi.num(g, "old_price")));
				o.put("img_src", s.img(g.optString("img_src")));
				o.put("contents", g.optString("contents"));
				o.put("goods_name", g.optString("goods_name"));
				o.put("sales_num", g.optString("sales_num", "0"));
				o.put("is_sell", ShopApi.num(g, "num") > 0 ? "1" : "0");
				o.put("model", g.optString("model"));
				o.put("times", r.optString("add_time"));
				o.put("sub_title", g.optString("sub_title"));
				arr.put(o);
			}
			if (arr.length() == 0) {
				if (rows.isEmpty()) {
					throw new ApiException(201, "collect".equals(table) ? "暂无收藏的商品" : "暂无浏览记录");
				}
				throw new ApiException(201, "没有更多了");
			}
			return arr;
		});

		// 删除收藏或浏览记录（ids 逗号分隔，"h" 开头为浏览记录）
		s.routeJson("CollectDels", p -> {
			String ids = p.get("ids");
			Store.checkToken(p, ids);
			List<JSONObject> collects = new ArrayList<JSONObject>();
			List<JSONObject> histories = new ArrayList<JSONObject>();
			for (String id : ids.split(",")) {
				id = id.trim();
				if ("".equals(id)) {
					continue;
				}
				JSONObject r = id.startsWith("h") ? st.find("history", "id", id.substring(1)) : st.find("collect", "id", id);
				if (r == null) {
					throw new ApiException(404, "记录不存在");
				}
				(id.startsWith("h") ? histories : collects).add(r);
			}
			if (collects.isEmpty() && histories.isEmpty()) {
				throw new ApiException(201, "请选择要删除的记录");
			}
			st.table("collect").removeAll(collects);
			st.table("history").removeAll(histories);
			return BackendServer.ok("删除成功", null);
		});

		// 意见反馈
		s.routeJson("Suggest", p -> {
			String uID = ShopApi.userID(st, p);
			String contents = ShopApi.opt(p, "contents");
			if ("".equals(contents)) {
				throw new ApiException(201, "请输入反馈内容");
			}
			JSONObject r = ShopApi.addRecord(st, "suggest", uID);
			r.put("contents", contents);
			r.put("add_time", Store.now());
			return BackendServer.ok("提交成功，感谢您的反馈", null);
		});

		// 快递公司列表
		s.routeJson("ExpressList", p -> {
			JSONArray arr = new JSONArray();
			for (JSONObject e : st.table("express")) {
				arr.put(BackendServer.copy(e));
			}
			return arr;
		});

		// 寄快递：记下一件待寄的快递
		s.routeJson("SendExpress", p -> {
			String uID = ShopApi.userID(st, p);
			String[] keys = { "send_name", "send_tel", "send_address", "accept_name", "accept_tel", "accept_address", "send_time" };
			for (String k : keys) {
				if ("".equals(ShopApi.opt(p, k))) {
					throw new ApiException(201, "请填写完整的寄件信息");
				}
			}
			JSONObject e = st.find("express", "id", ShopApi.opt(p, "express_id"));
			if (e == null) {
				throw new ApiException(404, "快递公司不存在");
			}
			JSONObject r = ShopApi.addRecord(st, "express_send", uID);
			r.put("express_id", e.optString("id"));
			r.put("express_name", e.optString("name"));
			r.put("express_fee", e.optString("express_fee"));
			for (String k : keys) {
				r.put(k, ShopApi.opt(p, k));
			}
			r.put("status", "0");
			r.put("add_time", Store.now());
			return BackendServer.ok("提交成功，快递员会按时上门取件", null);
		});

		// 代收快递记录（type 2），分页；第一页之后没有记录时答非 200
		s.routeJson("ExpressLog", p -> {
			String uID = ShopApi.userID(st, p);
			if (!"2".equals(ShopApi.opt(p, "type"))) {
				throw new ApiException(201, "类型错误");
			}
			List<JSONObject> rows = st.findAll("parcel", "user_id", uID);
			Collections.reverse(rows);
			JSONArray arr = new JSONArray();
			for (JSONObject r : ShopApi.page(rows, p)) {
				JSONObject o = new JSONObject();
				o.put("id", r.optString("id"));
				o.put("express_id", r.optString("express_id"));
				o.put("express_name", r.optString("express_name"));
				o.put("accept_tel", r.optString("accept_tel"));
				o.put("proxy_time", r.optString("proxy_time"));
				o.put("receipt_time", r.optString("receipt_time"));
				o.put("status", r.optString("status"));
				arr.put(o);
			}
			if (arr.length() == 0 && !"1".equals(ShopApi.opt(p, "pageIndex"))) {
				throw new ApiException(201, "没有更多记录了");
			}
			return arr;
		});

		// 代收快递送货上门时间
		s.routeJson("PostProxyTime", p -> {
			String uID = ShopApi.userID(st, p);
			String times = ShopApi.opt(p, "times");
			ParsePosition pos = new ParsePosition(0);
			Date d = new SimpleDateFormat("yyyy-M-d H:m:s").parse(times, pos);
			if (d == null || pos.getIndex() != times.length()) {
				throw new ApiException(201, "时间格式错误");
			}
			String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
			List<JSONObject> waiting = new ArrayList<JSONObject>();
			for (JSONObject r : st.findAll("parcel", "user_id", uID)) {
				if ("1".equals(r.optString("status"))) {
					waiting.add(r);
				}
			}
			if (waiting.isEmpty()) {
				throw new ApiException(201, "您没有代收的快递");
			}
			for (JSONObject r : waiting) {
				r.put("receipt_time", when);
			}
			return BackendServer.ok("预约成功，快递将于" + when + "送到", null);
		});

		// 报修
		s.routeJson("RepairInfo", p -> {
			String uID = ShopApi.userID(st, p);
			String msg = ShopApi.opt(p, "msg");
			if ("".equals(msg)) {
				throw new ApiException(201, "请输入报修内容");
			}
			JSONObject r = ShopApi.addRecord(st, "repair", uID);
			r.put("msg", msg);
			r.put("status", "0");
			r.put("add_time", Store.now());
			return BackendServer.ok("报修已提交，物业会尽快处理", null);
		});
	}
}
