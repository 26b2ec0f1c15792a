// 替身：代替应用的后台 Web 服务（/appservice.asmx）中会员与小区服务部分：消息公告、提现、收藏与足迹、意见反馈、
// 快递（快递公司、寄件、代收记录、送货上门时间）、报修。数据在内存中，种子见 seed2.json。
// 代收快递表 "parcel"：id, user_id, express_id（快递单号）, express_name, accept_tel, proxy_time（代收时间）,
// receipt_time（上门时间）, status（"1" 已代收待送，"2" 已送达）。GetUserInfo 的 express_num = 该用户 status "1" 的条数。
package backend;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceApi {

	public static void register(final BackendServer s) {
		final Store st = s.store;

		// 消息：type 1 用户的公告（POST），type 2 物业通知，type 3 小区活动（GET）
		s.route("UserMsg", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			String type = ShopApi.opt(p, "type");
			if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
				throw new ApiException(201, "消息类型错误");
			}
			if ("1".equals(type)) {
				st.user(uID);
			}
			synchronized (st) {
				JSONArray arr = new JSONArray();
				List<JSONObject> all = st.findAll("message", "type", type);
				for (int i = all.size() - 1; i >= 0; i--) {
					JSONObject m = all.get(i);
					String to = m.optString("accept_user_id");
					if ("1".equals(type) && !uID.equals(to) && !"0".equals(to)) {
						continue;
					}
					JSONObject o = ShopApi.copy(m);
					ShopApi.put(o, "img_url", ShopApi.img(s, m.optString("img_url")));
					ShopApi.put(o, "avatar_src", ShopApi.img(s, m.optString("avatar_src")));
					arr.put(o);
				}
				if ("1".equals(type) && arr.length() == 0) {
					throw new ApiException(201, "暂无公告");
				}
				return arr;
			}
		});

		// 提现：money、account 为 AES 密文
		s.route("Withdraw", p -> {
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
			synchronized (st) {
				JSONObject user = st.user(uID);
				double balance = ShopApi.num(user, "balance");
				if (amount > balance + 0.001) {
					throw new ApiException(201, "提现金额不能大于余额" + ShopApi.money(balance));
				}
				ShopApi.setMoney(user, "balance", balance - amount);
				JSONObject w = new JSONObject();
				ShopApi.put(w, "id", st.nextId("withdraw"));
				ShopApi.put(w, "user_id", uID);
				ShopApi.put(w, "money", ShopApi.money(amount));
				ShopApi.put(w, "user_name", ShopApi.opt(p, "user_name"));
				ShopApi.put(w, "account", account);
				ShopApi.put(w, "bank_name", ShopApi.opt(p, "bank_name"));
				ShopApi.put(w, "status", "0");
				ShopApi.put(w, "add_time", Store.now());
				st.table("withdraw").add(w);
				return BackendServer.ok("提现申请已提交", null);
			}
		});

		// 足迹：type 1 收藏的商品（collect），type 2 浏览记录（history）；分页
		// 浏览记录的 id 带前缀 "h"，CollectDels 据此分辨两张表
		s.route("FootprintsList", p -> {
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
			synchronized (st) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				List<JSONObject> all = st.findAll(table, "user_id", uID);
				for (int i = all.size() - 1; i >= 0; i--) {
					if (st.find("goods", "id", all.get(i).optString("goods_id")) != null) {
						rows.add(all.get(i));
					}
				}
				JSONArray arr = new JSONArray();
				for (JSONObject r : ShopApi.page(rows, p)) {
					JSONObject g = st.find("goods", "id", r.optString("goods_id"));
					JSONObject o = new JSONObject();
					ShopApi.put(o, "id", ("history".equals(table) ? "h" : "") + r.optString("id"));
					ShopApi.put(o, "info_id", g.optString("id"));
					ShopApi.put(o, "cpy_id", g.optString("village_id"));
					ShopApi.put(o, "category_id", g.optString("category_id"));
					ShopApi.put(o, "goods_code", g.optString("goods_code"));
					ShopApi.put(o, "good_num", g.optString("good_num", "0"));
					ShopApi.put(o, "price", ShopApi.money(ShopApi.num(g, "price")));
					ShopApi.put(o, "old_price", ShopApi.money(ShopApi.num(g, "old_price")));
					ShopApi.put(o, "img_src", ShopApi.img(s, g.optString("img_src")));
					ShopApi.put(o, "contents", g.optString("contents"));
					ShopApi.put(o, "goods_name", g.optString("goods_name"));
					ShopApi.put(o, "sales_num", g.optString("sales_num", "0"));
					ShopApi.put(o, "is_sell", ShopApi.num(g, "num") > 0 ? "1" : "0");
					ShopApi.put(o, "model", g.optString("model"));
					ShopApi.put(o, "times", r.optString("add_time"));
					ShopApi.put(o, "sub_title", g.optString("sub_title"));
					arr.put(o);
				}
				if (arr.length() == 0) {
					if (rows.isEmpty()) {
						throw new ApiException(201, "collect".equals(table) ? "暂无收藏的商品" : "暂无浏览记录");
					}
					throw new ApiException(201, "没有更多了");
				}
				return arr;
			}
		});

		// 删除收藏或浏览记录（ids 逗号分隔，"h" 开头为浏览记录）
		s.route("CollectDels", p -> {
			String ids = p.get("ids");
			Store.checkToken(p, ids);
			synchronized (st) {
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
			}
		});

		// 意见反馈
		s.route("Suggest", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			st.user(uID);
			String contents = ShopApi.opt(p, "contents");
			if ("".equals(contents)) {
				throw new ApiException(201, "请输入反馈内容");
			}
			synchronized (st) {
				JSONObject r = new JSONObject();
				ShopApi.put(r, "id", st.nextId("suggest"));
				ShopApi.put(r, "user_id", uID);
				ShopApi.put(r, "contents", contents);
				ShopApi.put(r, "add_time", Store.now());
				st.table("suggest").add(r);
				return BackendServer.ok("提交成功，感谢您的反馈", null);
			}
		});

		// 快递公司列表
		s.route("ExpressList", p -> {
			synchronized (st) {
				JSONArray arr = new JSONArray();
				for (JSONObject e : st.table("express")) {
					arr.put(ShopApi.copy(e));
				}
				return arr;
			}
		});

		// 寄快递：记下一件待寄的快递
		s.route("SendExpress", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			st.user(uID);
			String[] keys = { "send_name", "send_tel", "send_address", "accept_name", "accept_tel", "accept_address", "send_time" };
			for (String k : keys) {
				if ("".equals(ShopApi.opt(p, k))) {
					throw new ApiException(201, "请填写完整的寄件信息");
				}
			}
			synchronized (st) {
				JSONObject e = st.find("express", "id", ShopApi.opt(p, "express_id"));
				if (e == null) {
					throw new ApiException(404, "快递公司不存在");
				}
				JSONObject r = new JSONObject();
				ShopApi.put(r, "id", st.nextId("express_send"));
				ShopApi.put(r, "user_id", uID);
				ShopApi.put(r, "express_id", e.optString("id"));
				ShopApi.put(r, "express_name", e.optString("name"));
				ShopApi.put(r, "express_fee", e.optString("express_fee"));
				for (String k : keys) {
					ShopApi.put(r, k, ShopApi.opt(p, k));
				}
				ShopApi.put(r, "status", "0");
				ShopApi.put(r, "add_time", Store.now());
				st.table("express_send").add(r);
				return BackendServer.ok("提交成功，快递员会按时上门取件", null);
			}
		});

		// 代收快递记录（type 2），分页；第一页之后没有记录时答非 200
		s.route("ExpressLog", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			st.user(uID);
			if (!"2".equals(ShopApi.opt(p, "type"))) {
				throw new ApiException(201, "类型错误");
			}
			synchronized (st) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				List<JSONObject> all = st.findAll("parcel", "user_id", uID);
				for (int i = all.size() - 1; i >= 0; i--) {
					rows.add(all.get(i));
				}
				JSONArray arr = new JSONArray();
				for (JSONObject r : ShopApi.page(rows, p)) {
					JSONObject o = new JSONObject();
					ShopApi.put(o, "id", r.optString("id"));
					ShopApi.put(o, "express_id", r.optString("express_id"));
					ShopApi.put(o, "express_name", r.optString("express_name"));
					ShopApi.put(o, "accept_tel", r.optString("accept_tel"));
					ShopApi.put(o, "proxy_time", r.optString("proxy_time"));
					ShopApi.put(o, "receipt_time", r.optString("receipt_time"));
					ShopApi.put(o, "status", r.optString("status"));
					arr.put(o);
				}
				if (arr.length() == 0 && !"1".equals(ShopApi.opt(p, "pageIndex"))) {
					throw new ApiException(201, "没有更多记录了");
				}
				return arr;
			}
		});

		// 代收快递送货上门时间
		s.route("PostProxyTime", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			st.user(uID);
			String times = ShopApi.opt(p, "times");
			ParsePosition pos = new ParsePosition(0);
			Date d = new SimpleDateFormat("yyyy-M-d H:m:s").parse(times, pos);
			if (d == null || pos.getIndex() != times.length()) {
				throw new ApiException(201, "时间格式错误");
			}
			String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
			synchronized (st) {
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
					ShopApi.put(r, "receipt_time", when);
				}
				return BackendServer.ok("预约成功，快递将于" + when + "送到", null);
			}
		});

		// 报修
		s.route("RepairInfo", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			st.user(uID);
			String msg = ShopApi.opt(p, "msg");
			if ("".equals(msg)) {
				throw new ApiException(201, "请输入报修内容");
			}
			synchronized (st) {
				JSONObject r = new JSONObject();
				ShopApi.put(r, "id", st.nextId("repair"));
				ShopApi.put(r, "user_id", uID);
				ShopApi.put(r, "msg", msg);
				ShopApi.put(r, "status", "0");
				ShopApi.put(r, "add_time", Store.now());
				st.table("repair").add(r);
				return BackendServer.ok("报修已提交，物业会尽快处理", null);
			}
		});
	}
}
