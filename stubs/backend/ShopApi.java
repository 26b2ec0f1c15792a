// Stands in for the app's backend web service: cart list/edit/delete/pay, orders, delivery addresses, coupons and system info.
// Data in memory (Store tables cart, goods, user, order, user_info, coupon, system_info); seed in seed2.json.
// Points are the user's balance (the app's checkout takes GetUserInfo's balance as the points it may use).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopApi {

	// 订单状态：1 未付款，2 已付款，3 已出库，4 已收货，5 已取消，6 拒收，7 已评价
	public static void register(final BackendServer s) {
		final Store st = s.store;

		// 购物车列表（GET token&uID，或 POST）
		s.routeJson("CartList", p -> {
			String uID = userID(st, p);
			JSONArray arr = new JSONArray();
			for (JSONObject c : st.findAll("cart", "user_id", uID)) {
				JSONObject g = st.find("goods", "id", c.optString("goods_id"));
				if (g == null) {
					continue;
				}
				JSONObject o = new JSONObject();
				o.put("id", c.optString("id"));
				o.put("goods_id", g.optString("id"));
				o.put("goods_name", g.optString("goods_name"));
				o.put("sub_title", g.optString("sub_title"));
				o.put("img_src", s.img(g.optString("img_src")));
				o.put("model", g.optString("model"));
				o.put("price", money(num(g, "price")));
				o.put("old_price", money(num(g, "old_price")));
				o.put("num", String.valueOf((int) num(c, "num")));
				o.put("shipment", money(num(g, "shipment")));
				arr.put(o);
			}
			if (arr.length() == 0) {
				throw new ApiException(201, "购物车是空的", new JSONArray());
			}
			return arr;
		});

		// 修改购物车数量（id = 购物车记录）
		s.routeJson("CartEdit", p -> {
			String id = p.get("id");
			Store.checkToken(p, id);
			int n = toInt(p.get("num"), "数量错误");
			if (n < 1) {
				throw new ApiException(201, "数量至少为1");
			}
			JSONObject c = st.find("cart", "id", id);
			if (c == null) {
				throw new ApiException(404, "购物车记录不存在");
			}
			JSONObject g = GoodsApi.goods(st, c.optString("goods_id"));
			int stock = (int) num(g, "num");
			if (n > stock) {
				throw new ApiException(501, "库存不足，最多只能购买" + stock + "件");
			}
			setNum(c, "num", n);
			return null;
		});

		// 删除购物车记录（ids 逗号分隔）
		s.routeJson("CartDel", p -> {
			String ids = p.get("ids");
			Store.checkToken(p, ids);
			st.table("cart").removeAll(cartLines(st, ids, null));
			return BackendServer.ok("删除成功", null);
		});

		// 结算：把所选购物车记录生成一个订单
		s.routeJson("CartPay", p -> {
			String ids = p.get("ids");
			Store.checkToken(p, ids);
			String uID = p.get("uID");
			JSONObject user = st.user(uID);
			List<JSONObject> lines = cartLines(st, ids, uID);
			String payInteg = opt(p, "payInteg");
			double integ = toDouble("".equals(payInteg) ? "0" : payInteg, "积分格式错误");
			if (integ < 0) {
				throw new ApiException(201, "积分格式错误");
			}
			double balance = num(user, "balance");
			if (integ > balance + 0.001) {
				throw new ApiException(201, "积分不足，当前可用" + money(balance));
			}
			JSONObject coupon = null;
			String couponId = p.get("coupon_id");
			if (couponId != null && !"".equals(couponId) && !"0".equals(couponId)) {
				coupon = st.find("coupon", "id", couponId);
				if (coupon == null || !uID.equals(coupon.optString("user_id")) || !"0".equals(coupon.optString("status"))) {
					throw new ApiException(201, "优惠券不可用");
				}
				if (coupon.optString("eff_time").compareTo(Store.now()) < 0) {
					throw new ApiException(201, "优惠券已过期");
				}
			}
			List<JSONObject> goods = new ArrayList<JSONObject>();
			double total = 0, shipment = 0;
			int count = 0;
			for (JSONObject c : lines) {
				JSONObject g = GoodsApi.goods(st, c.optString("goods_id"));
				int n = (int) num(c, "num");
				if (n > num(g, "num")) {
					throw new ApiException(501, g.optString("goods_name") + "库存不足");
				}
				goods.add(g);
				total += num(g, "price") * n;
				shipment += num(g, "shipment") * n;
				count += n;
			}
			double couponMoney = coupon == null ? 0 : num(coupon, "Money");
			double rest = Math.max(0, total + shipment - couponMoney);
			double used = Math.min(integ, rest);
			double pay = round(rest - used);

			String now = Store.now();
			String orderId = st.nextId("order");
			JSONObject o = new JSONObject();
			o.put("id", orderId);
			o.put("user_id", uID);
			o.put("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + orderId);
			o.put("order_amount", money(total + shipment));
			o.put("order_integ", money(used));
			o.put("goods_num", String.valueOf(count));
			o.put("accept_name", opt(p, "accept_name"));
			o.put("telphone", opt(p, "telphone"));
			o.put("mobile", opt(p, "telphone"));
			o.put("area", opt(p, "address"));
			o.put("address", opt(p, "address") + opt(p, "address_info"));
			o.put("message", opt(p, "order_msg"));
			o.put("remark", opt(p, "order_msg"));
			o.put("proxy_time", opt(p, "proxy_time"));
			o.put("status", pay > 0 ? "1" : "2");
			o.put("add_time", now);
			o.put("trade_no", "");
			o.put("payment_id", "");
			o.put("payment_fee", "0.00");
			o.put("payment_time", pay > 0 ? "" : now);
			o.put("confirm_time", "");
			o.put("express_status", "0");
			o.put("express_time", "");
			o.put("express_name", "");
			o.put("express_id", "");
			o.put("express_code", "");
			o.put("express_fee", money(shipment));
			o.put("complete_time", "");
			o.put("coupon_id", coupon == null ? "0" : coupon.optString("id"));
			o.put("coupon_amount", money(couponMoney));
			o.put("pay_amount", money(pay));
			o.put("user_warn", "False");
			JSONArray orderLines = new JSONArray();
			for (int i = 0; i < lines.size(); i++) {
				JSONObject g = goods.get(i);
				int n = (int) num(lines.get(i), "num");
				JSONObject line = new JSONObject();
				line.put("id", orderId + "_" + (i + 1));
				line.put("order_id", orderId);
				line.put("goods_id", g.optString("id"));
				line.put("user_id", uID);
				line.put("model", g.optString("model"));
				line.put("model2", "");
				line.put("model3", "");
				line.put("goods_title", g.optString("goods_name"));
				line.put("goods_price", money(num(g, "price")));
				line.put("goods_old_price", money(num(g, "old_price")));
				line.put("goods_img_src", g.optString("img_src"));
				line.put("num", String.valueOf(n));
				line.put("is_lock", "0");
				line.put("is_comment", "0");
				line.put("is_good", "0");
				line.put("contents", g.optString("sub_title"));
				line.put("comment_time", "");
				orderLines.put(line);
				sell(g, n);
			}
			o.put("goods", orderLines);
			st.table("order").add(o);
			st.table("cart").removeAll(lines);
			if (used > 0) {
				setMoney(user, "balance", balance - used);
			}
			if (coupon != null) {
				coupon.put("status", "1");
			}
			JSONObject r = new JSONObject();
			r.put("paymoney", money(pay));
			r.put("orderno", o.optString("order_no"));
			return new JSONArray().put(r);
		});

		// 订单列表 type：0 全部，1 已付款，2 已完成，3 未付款，4 已终止
		s.routeJson("OrderList", p -> {
			String uID = userID(st, p);
			String type = opt(p, "type");
			String want;
			if ("1".equals(type)) {
				want = "236";
			} else if ("2".equals(type)) {
				want = "47";
			} else if ("3".equals(type)) {
				want = "1";
			} else if ("4".equals(type)) {
				want = "5";
			} else if ("0".equals(type) || "".equals(type)) {
				want = "1234567";
			} else {
				throw new ApiException(201, "订单类型错误");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : st.findAll("order", "user_id", uID)) {
				if (inStatus(o, want)) {
					list.add(o);
				}
			}
			Collections.reverse(list);
			JSONArray arr = new JSONArray();
			for (JSONObject o : page(list, p)) {
				arr.put(orderOut(s, o));
			}
			if (arr.length() == 0) {
				throw new ApiException(201, "暂无订单");
			}
			return arr;
		});

		// 取消订单（未付款 -> 5）
		s.routeJson("OrderCancel", p -> {
			JSONObject o = order(st, p, "1", "只有未付款的订单可以取消");
			o.put("status", "5");
			o.put("cancel_msg", opt(p, "msg"));
			// 退回积分、优惠券和库存
			double integ = num(o, "order_integ");
			if (integ > 0) {
				JSONObject user = st.find("user", "id", o.optString("user_id"));
				if (user != null) {
					setMoney(user, "balance", num(user, "balance") + integ);
				}
			}
			JSONObject coupon = st.find("coupon", "id", o.optString("coupon_id"));
			if (coupon != null) {
				coupon.put("status", "0");
			}
			JSONArray orderLines = o.optJSONArray("goods");
			for (int i = 0; orderLines != null && i < orderLines.length(); i++) {
				JSONObject g = st.find("goods", "id", orderLines.optJSONObject(i).optString("goods_id"));
				if (g != null) {
					sell(g, -(long) num(orderLines.optJSONObject(i), "num"));
				}
			}
			return BackendServer.ok("订单已取消", null);
		});

		// 提醒发货（已付款）
		s.routeJson("OrderWarn", p -> {
			JSONObject o = order(st, p, "2", "只有已付款待发货的订单可以提醒发货");
			if ("True".equals(o.optString("user_warn"))) {
				throw new ApiException(201, "已经提醒过了，请耐心等待");
			}
			o.put("user_warn", "True");
			o.put("warn_time", Store.now());
			return BackendServer.ok("已提醒商家尽快发货", null);
		});

		// 确认收货（已出库 3 -> 4）
		s.routeJson("OrderReceipt", p -> {
			JSONObject o = order(st, p, "3", "订单还未出库，不能确认收货");
			o.put("status", "4");
			o.put("complete_time", Store.now());
			return BackendServer.ok("已确认收货", null);
		});

		// 评价订单商品（已收货 -> 7）
		s.routeJson("GoodsComment", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			String id = opt(p, "id");
			for (JSONObject o : st.findAll("order", "user_id", uID)) {
				JSONArray orderLines = o.optJSONArray("goods");
				for (int i = 0; orderLines != null && i < orderLines.length(); i++) {
					JSONObject line = orderLines.optJSONObject(i);
					if (!id.equals(line.optString("id"))) {
						continue;
					}
					if (!"4".equals(o.optString("status"))) {
						throw new ApiException(201, "确认收货后才能评价");
					}
					line.put("is_comment", "1");
					line.put("is_good", "1".equals(opt(p, "score")) ? "1" : "0");
					line.put("score", opt(p, "score"));
					line.put("comment", opt(p, "contents"));
					line.put("comment_time", Store.now());
					o.put("status", "7");
					JSONObject g = st.find("goods", "id", line.optString("goods_id"));
					if (g != null) {
						setNum(g, "comment_num", (long) num(g, "comment_num") + 1);
					}
					return BackendServer.ok("评价成功", null);
				}
			}
			throw new ApiException(404, "订单商品不存在");
		});

		// 删除订单（已终止或已完成）
		s.routeJson("OrderDel", p -> {
			JSONObject o = order(st, p, "457", "只能删除已完成或已终止的订单");
			st.table("order").remove(o);
			return BackendServer.ok("订单已删除", null);
		});

		// 收货地址列表（type 2）
		s.routeJson("UserInfoList", p -> {
			String uID = userID(st, p);
			String type = opt(p, "type");
			JSONArray arr = new JSONArray();
			for (JSONObject a : st.findAll("user_info", "user_id", uID)) {
				if (type.equals(a.optString("type"))) {
					arr.put(BackendServer.copy(a));
				}
			}
			return arr;
		});

		// 添加收货地址
		s.routeJson("AddInfo", p -> {
			JSONObject a = addRecord(st, "user_info", userID(st, p));
			a.put("type", opt(p, "type"));
			fillInfo(a, p);
			a.put("is_default", "0");
			a.put("add_time", Store.now());
			return BackendServer.ok("添加成功", null);
		});

		// 修改收货地址（id = 地址记录）
		s.routeJson("UserInfoEdit", p -> {
			JSONObject a = address(st, p);
			fillInfo(a, p);
			if (p.containsKey("is_default")) {
				a.put("is_default", p.get("is_default"));
			}
			return BackendServer.ok("修改成功", null);
		});

		// 删除收货地址
		s.routeJson("UserInfoDel", p -> {
			st.table("user_info").remove(address(st, p));
			return BackendServer.ok("删除成功", null);
		});

		// 代金券列表：用户未使用的券
		s.routeJson("CouponList", p -> coupons(st, p, false));
		// 好物券列表：结算时可用的券（未使用、未过期）
		s.routeJson("CouponsList", p -> coupons(st, p, true));

		// 系统信息（优惠券使用规则）
		s.routeJson("GetSystemInfo", p -> {
			List<JSONObject> t = st.table("system_info");
			if (t.isEmpty()) {
				throw new ApiException(404, "暂无系统信息");
			}
			return BackendServer.copy(t.get(0));
		});
	}

	/**
	 * 测试或商家（应用之外）改订单状态：2 已付款，3 已出库，6 拒收 等，同时记下对应时间。
	 */
	public static void setOrderStatus(Store st, String orderNo, String status) {
		synchronized (st) {
			JSONObject o = st.find("order", "order_no", orderNo);
			if (o == null) {
				throw new IllegalArgumentException("no order " + orderNo);
			}
			String now = Store.now();
			try {
				o.put("status", status);
				if ("2".equals(status) && "".equals(o.optString("payment_time"))) {
					o.put("payment_time", now);
				}
				if ("3".equals(status)) {
					o.put("confirm_time", now);
					o.put("express_time", now);
					o.put("express_status", "1");
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void fillInfo(JSONObject a, Map<String, String> p) throws JSONException {
		a.put("user_name", opt(p, "name"));
		a.put("user_tel", opt(p, "tel"));
		a.put("post_code", opt(p, "postCode"));
		a.put("address", opt(p, "address"));
		a.put("address_info", opt(p, "address_info"));
		a.put("bank_name", opt(p, "bank_name"));
		a.put("account", opt(p, "account"));
	}

	private static JSONArray coupons(Store st, Map<String, String> p, boolean usable) throws ApiException, JSONException {
		String uID = userID(st, p);
		String now = Store.now();
		JSONArray arr = new JSONArray();
		for (JSONObject c : st.findAll("coupon", "user_id", uID)) {
			if (!"0".equals(c.optString("status"))) {
				continue;
			}
			if (usable && c.optString("eff_time").compareTo(now) < 0) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("id", c.optString("id"));
			o.put("user_id", uID);
			o.put("Money", money(num(c, "Money")));
			o.put("status", c.optString("status"));
			o.put("eff_time", c.optString("eff_time"));
			o.put("add_time", c.optString("add_time"));
			arr.put(o);
		}
		if (arr.length() == 0) {
			throw new ApiException(201, "暂无可用优惠券");
		}
		return arr;
	}

	// 订单操作：token = MD5(orderID)；订单须在 states 所列的状态之一，否则以 refusal 拒绝
	private static JSONObject order(Store st, Map<String, String> p, String states, String refusal) throws ApiException {
		String id = p.get("orderID");
		Store.checkToken(p, id);
		JSONObject o = st.find("order", "id", id);
		if (o == null) {
			throw new ApiException(404, "订单不存在");
		}
		if (!inStatus(o, states)) {
			throw new ApiException(201, refusal);
		}
		return o;
	}

	// 订单状态是 states 所列的一个（如 "47"）
	private static boolean inStatus(JSONObject o, String states) {
		String status = o.optString("status");
		return status.length() == 1 && states.contains(status);
	}

	private static JSONObject orderOut(BackendServer s, JSONObject o) throws JSONException {
		JSONObject r = BackendServer.copy(o);
		r.remove("goods");
		JSONArray in = o.optJSONArray("goods");
		JSONArray out = new JSONArray();
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject line = BackendServer.copy(in.optJSONObject(i));
			line.put("goods_img_src", s.img(line.optString("goods_img_src")));
			out.put(line);
		}
		r.put("goodsInf", out);
		return r;
	}

	// 收货地址操作：token = MD5(id)
	private static JSONObject address(Store st, Map<String, String> p) throws ApiException {
		String id = p.get("id");
		Store.checkToken(p, id);
		JSONObject a = st.find("user_info", "id", id);
		if (a == null) {
			throw new ApiException(404, "地址不存在");
		}
		return a;
	}

	// 取出 ids 对应的购物车记录；uID 不为空时须属于该用户
	private static List<JSONObject> cartLines(Store st, String ids, String uID) throws ApiException {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (String id : (ids == null ? "" : ids).split(",")) {
			id = id.trim();
			if ("".equals(id)) {
				continue;
			}
			JSONObject c = st.find("cart", "id", id);
			if (c == null || (uID != null && !uID.equals(c.optString("user_id")))) {
				throw new ApiException(404, "购物车记录不存在");
			}
			if (!lines.contains(c)) {
				lines.add(c);
			}
		}
		if (lines.isEmpty()) {
			throw new ApiException(201, "请选择商品");
		}
		return lines;
	}

	// 卖出 n 件（n 为负即退回）：减库存，加销量
	private static void sell(JSONObject g, long n) throws JSONException {
		setNum(g, "num", (long) num(g, "num") - n);
		setNum(g, "sales_num", (long) num(g, "sales_num") + n);
	}

	// ---- 两个文件共用的小工具 ----

	// uID 须带正确的 token，且用户存在
	static String userID(Store st, Map<String, String> p) throws ApiException {
		String uID = p.get("uID");
		Store.checkToken(p, uID);
		st.user(uID);
		return uID;
	}

	// 新记录（id、user_id）加入表中，其余的键由调用者填
	static JSONObject addRecord(Store st, String table, String uID) throws JSONException {
		JSONObject r = new JSONObject();
		r.put("id", st.nextId(table));
		r.put("user_id", uID);
		st.table(table).add(r);
		return r;
	}

	static List<JSONObject> page(List<JSONObject> list, Map<String, String> p) throws ApiException {
		int index = toInt(p.containsKey("pageIndex") ? p.get("pageIndex") : "1", "页码错误");
		int size = toInt(p.containsKey("pageSize") ? p.get("pageSize") : "20", "页码错误");
		if (index < 1 || size < 1) {
			throw new ApiException(201, "页码错误");
		}
		int from = (index - 1) * size;
		if (from >= list.size()) {
			return new ArrayList<JSONObject>();
		}
		return list.subList(from, Math.min(list.size(), from + size));
	}

	static String opt(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	static double num(JSONObject o, String key) {
		try {
			return Double.parseDouble(o.optString(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int toInt(String v, String msg) throws ApiException {
		try {
			return Integer.parseInt(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			throw new ApiException(201, msg);
		}
	}

	static double toDouble(String v, String msg) throws ApiException {
		try {
			double d = Double.parseDouble(v == null ? "" : v.trim());
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				throw new ApiException(201, msg);
			}
			return d;
		} catch (NumberFormatException e) {
			throw new ApiException(201, msg);
		}
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String money(double d) {
		return String.format("%.2f", round(d));
	}

	// 保持原值类型（字符串或数字）写回
	static void setMoney(JSONObject o, String key, double v) throws JSONException {
		if (o.opt(key) instanceof String) {
			o.put(key, money(v));
		} else {
			o.put(key, round(v));
		}
	}

	static void setNum(JSONObject o, String key, long v) throws JSONException {
		if (o.opt(key) instanceof String) {
			o.put(key, String.valueOf(v));
		} else {
			o.put(key, v);
		}
	}
}
