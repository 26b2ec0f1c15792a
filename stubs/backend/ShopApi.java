// 替身：代替应用的后台 Web 服务（/appservice.asmx）中购物车、订单、收货地址、优惠券、系统信息部分。
// 数据在内存中（Store 的表 cart、goods、user、order、user_info、coupon、system_info），种子见 seed2.json。
// 积分即用户的 balance（App 结算页以 GetUserInfo 的 balance 为可用积分）。
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
		s.route("CartList", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			st.user(uID);
			synchronized (st) {
				JSONArray arr = new JSONArray();
				for (JSONObject c : st.findAll("cart", "user_id", uID)) {
					JSONObject g = st.find("goods", "id", c.optString("goods_id"));
					if (g == null) {
						continue;
					}
					JSONObject o = new JSONObject();
					put(o, "id", c.optString("id"));
					put(o, "goods_id", g.optString("id"));
					put(o, "goods_name", g.optString("goods_name"));
					put(o, "sub_title", g.optString("sub_title"));
					put(o, "img_src", img(s, g.optString("img_src")));
					put(o, "model", g.optString("model"));
					put(o, "price", money(num(g, "price")));
					put(o, "old_price", money(num(g, "old_price")));
					put(o, "num", String.valueOf((int) num(c, "num")));
					put(o, "shipment", money(num(g, "shipment")));
					arr.put(o);
				}
				if (arr.length() == 0) {
					throw new ApiException(201, "购物车是空的", new JSONArray());
				}
				return arr;
			}
		});

		// 修改购物车数量（id = 购物车记录）
		s.route("CartEdit", p -> {
			String id = p.get("id");
			Store.checkToken(p, id);
			int n = toInt(p.get("num"), "数量错误");
			if (n < 1) {
				throw new ApiException(201, "数量至少为1");
			}
			synchronized (st) {
				JSONObject c = st.find("cart", "id", id);
				if (c == null) {
					throw new ApiException(404, "购物车记录不存在");
				}
				JSONObject g = st.find("goods", "id", c.optString("goods_id"));
				if (g == null) {
					throw new ApiException(404, "商品不存在");
				}
				int stock = (int) num(g, "num");
				if (n > stock) {
					throw new ApiException(501, "库存不足，最多只能购买" + stock + "件");
				}
				setNum(c, "num", n);
				return null;
			}
		});

		// 删除购物车记录（ids 逗号分隔）
		s.route("CartDel", p -> {
			String ids = p.get("ids");
			Store.checkToken(p, ids);
			synchronized (st) {
				List<JSONObject> lines = cartLines(st, ids, null);
				st.table("cart").removeAll(lines);
				return BackendServer.ok("删除成功", null);
			}
		});

		// 结算：把所选购物车记录生成一个订单
		s.route("CartPay", p -> {
			String ids = p.get("ids");
			Store.checkToken(p, ids);
			String uID = p.get("uID");
			synchronized (st) {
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
					JSONObject g = st.find("goods", "id", c.optString("goods_id"));
					if (g == null) {
						throw new ApiException(404, "商品不存在");
					}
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
				put(o, "id", orderId);
				put(o, "user_id", uID);
				put(o, "order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + orderId);
				put(o, "order_amount", money(total + shipment));
				put(o, "order_integ", money(used));
				put(o, "goods_num", String.valueOf(count));
				put(o, "accept_name", opt(p, "accept_name"));
				put(o, "telphone", opt(p, "telphone"));
				put(o, "mobile", opt(p, "telphone"));
				put(o, "area", opt(p, "address"));
				put(o, "address", opt(p, "address") + opt(p, "address_info"));
				put(o, "message", opt(p, "order_msg"));
				put(o, "remark", opt(p, "order_msg"));
				put(o, "proxy_time", opt(p, "proxy_time"));
				put(o, "status", pay > 0 ? "1" : "2");
				put(o, "add_time", now);
				put(o, "trade_no", "");
				put(o, "payment_id", "");
				put(o, "payment_fee", "0.00");
				put(o, "payment_time", pay > 0 ? "" : now);
				put(o, "confirm_time", "");
				put(o, "express_status", "0");
				put(o, "express_time", "");
				put(o, "express_name", "");
				put(o, "express_id", "");
				put(o, "express_code", "");
				put(o, "express_fee", money(shipment));
				put(o, "complete_time", "");
				put(o, "coupon_id", coupon == null ? "0" : coupon.optString("id"));
				put(o, "coupon_amount", money(couponMoney));
				put(o, "pay_amount", money(pay));
				put(o, "user_warn", "False");
				JSONArray og = new JSONArray();
				for (int i = 0; i < lines.size(); i++) {
					JSONObject c = lines.get(i);
					JSONObject g = goods.get(i);
					int n = (int) num(c, "num");
					JSONObject line = new JSONObject();
					put(line, "id", orderId + "_" + (i + 1));
					put(line, "order_id", orderId);
					put(line, "goods_id", g.optString("id"));
					put(line, "user_id", uID);
					put(line, "model", g.optString("model"));
					put(line, "model2", "");
					put(line, "model3", "");
					put(line, "goods_title", g.optString("goods_name"));
					put(line, "goods_price", money(num(g, "price")));
					put(line, "goods_old_price", money(num(g, "old_price")));
					put(line, "goods_img_src", g.optString("img_src"));
					put(line, "num", String.valueOf(n));
					put(line, "is_lock", "0");
					put(line, "is_comment", "0");
					put(line, "is_good", "0");
					put(line, "contents", g.optString("sub_title"));
					put(line, "comment_time", "");
					og.put(line);
					// 扣库存，加销量
					setNum(g, "num", (long) num(g, "num") - n);
					setNum(g, "sales_num", (long) num(g, "sales_num") + n);
				}
				put(o, "goods", og);
				st.table("order").add(o);
				st.table("cart").removeAll(lines);
				if (used > 0) {
					setMoney(user, "balance", balance - used);
				}
				if (coupon != null) {
					put(coupon, "status", "1");
				}
				JSONObject r = new JSONObject();
				put(r, "paymoney", money(pay));
				put(r, "orderno", o.optString("order_no"));
				return new JSONArray().put(r);
			}
		});

		// 订单列表 type：0 全部，1 已付款，2 已完成，3 未付款，4 已终止
		s.route("OrderList", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			st.user(uID);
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
			synchronized (st) {
				List<JSONObject> list = new ArrayList<JSONObject>();
				List<JSONObject> all = st.findAll("order", "user_id", uID);
				for (int i = all.size() - 1; i >= 0; i--) {
					String status = all.get(i).optString("status");
					if (status.length() == 1 && want.contains(status)) {
						list.add(all.get(i));
					}
				}
				JSONArray arr = new JSONArray();
				for (JSONObject o : page(list, p)) {
					arr.put(orderOut(s, o));
				}
				if (arr.length() == 0) {
					throw new ApiException(201, "暂无订单");
				}
				return arr;
			}
		});

		// 取消订单（未付款 -> 5）
		s.route("OrderCancel", p -> {
			synchronized (st) {
				JSONObject o = order(st, p);
				if (!"1".equals(o.optString("status"))) {
					throw new ApiException(201, "只有未付款的订单可以取消");
				}
				put(o, "status", "5");
				put(o, "cancel_msg", opt(p, "msg"));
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
					put(coupon, "status", "0");
				}
				JSONArray og = o.optJSONArray("goods");
				for (int i = 0; og != null && i < og.length(); i++) {
					JSONObject g = st.find("goods", "id", og.optJSONObject(i).optString("goods_id"));
					if (g != null) {
						setNum(g, "num", (long) num(g, "num") + (long) num(og.optJSONObject(i), "num"));
						setNum(g, "sales_num", (long) num(g, "sales_num") - (long) num(og.optJSONObject(i), "num"));
					}
				}
				return BackendServer.ok("订单已取消", null);
			}
		});

		// 提醒发货（已付款）
		s.route("OrderWarn", p -> {
			synchronized (st) {
				JSONObject o = order(st, p);
				if (!"2".equals(o.optString("status"))) {
					throw new ApiException(201, "只有已付款待发货的订单可以提醒发货");
				}
				if ("True".equals(o.optString("user_warn"))) {
					throw new ApiException(201, "已经提醒过了，请耐心等待");
				}
				put(o, "user_warn", "True");
				put(o, "warn_time", Store.now());
				return BackendServer.ok("已提醒商家尽快发货", null);
			}
		});

		// 确认收货（已出库 3 -> 4）
		s.route("OrderReceipt", p -> {
			synchronized (st) {
				JSONObject o = order(st, p);
				if (!"3".equals(o.optString("status"))) {
					throw new ApiException(201, "订单还未出库，不能确认收货");
				}
				put(o, "status", "4");
				put(o, "complete_time", Store.now());
				return BackendServer.ok("已确认收货", null);
			}
		});

		// 评价订单商品（已收货 -> 7）
		s.route("GoodsComment", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			String id = opt(p, "id");
			synchronized (st) {
				for (JSONObject o : st.findAll("order", "user_id", uID)) {
					JSONArray og = o.optJSONArray("goods");
					for (int i = 0; og != null && i < og.length(); i++) {
						JSONObject line = og.optJSONObject(i);
						if (!id.equals(line.optString("id"))) {
							continue;
						}
						if (!"4".equals(o.optString("status"))) {
							throw new ApiException(201, "确认收货后才能评价");
						}
						put(line, "is_comment", "1");
						put(line, "is_good", "1".equals(opt(p, "score")) ? "1" : "0");
						put(line, "score", opt(p, "score"));
						put(line, "comment", opt(p, "contents"));
						put(line, "comment_time", Store.now());
						put(o, "status", "7");
						JSONObject g = st.find("goods", "id", line.optString("goods_id"));
						if (g != null) {
							setNum(g, "comment_num", (long) num(g, "comment_num") + 1);
						}
						return BackendServer.ok("评价成功", null);
					}
				}
				throw new ApiException(404, "订单商品不存在");
			}
		});

		// 删除订单（已终止或已完成）
		s.route("OrderDel", p -> {
			synchronized (st) {
				JSONObject o = order(st, p);
				String status = o.optString("status");
				if (!"4".equals(status) && !"5".equals(status) && !"7".equals(status)) {
					throw new ApiException(201, "只能删除已完成或已终止的订单");
				}
				st.table("order").remove(o);
				return BackendServer.ok("订单已删除", null);
			}
		});

		// 收货地址列表（type 2）
		s.route("UserInfoList", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			st.user(uID);
			String type = opt(p, "type");
			synchronized (st) {
				JSONArray arr = new JSONArray();
				for (JSONObject a : st.findAll("user_info", "user_id", uID)) {
					if (type.equals(a.optString("type"))) {
						arr.put(copy(a));
					}
				}
				return arr;
			}
		});

		// 添加收货地址
		s.route("AddInfo", p -> {
			String uID = p.get("uID");
			Store.checkToken(p, uID);
			st.user(uID);
			synchronized (st) {
				JSONObject a = new JSONObject();
				put(a, "id", st.nextId("user_info"));
				put(a, "user_id", uID);
				put(a, "type", opt(p, "type"));
				fillInfo(a, p);
				put(a, "is_default", "0");
				put(a, "add_time", Store.now());
				st.table("user_info").add(a);
				return BackendServer.ok("添加成功", null);
			}
		});

		// 修改收货地址（id = 地址记录）
		s.route("UserInfoEdit", p -> {
			String id = p.get("id");
			Store.checkToken(p, id);
			synchronized (st) {
				JSONObject a = st.find("user_info", "id", id);
				if (a == null) {
					throw new ApiException(404, "地址不存在");
				}
				fillInfo(a, p);
				if (p.containsKey("is_default")) {
					put(a, "is_default", p.get("is_default"));
				}
				return BackendServer.ok("修改成功", null);
			}
		});

		// 删除收货地址
		s.route("UserInfoDel", p -> {
			String id = p.get("id");
			Store.checkToken(p, id);
			synchronized (st) {
				JSONObject a = st.find("user_info", "id", id);
				if (a == null) {
					throw new ApiException(404, "地址不存在");
				}
				st.table("user_info").remove(a);
				return BackendServer.ok("删除成功", null);
			}
		});

		// 代金券列表：用户未使用的券
		s.route("CouponList", p -> coupons(st, p, false));
		// 好物券列表：结算时可用的券（未使用、未过期）
		s.route("CouponsList", p -> coupons(st, p, true));

		// 系统信息（优惠券使用规则）
		s.route("GetSystemInfo", p -> {
			synchronized (st) {
				List<JSONObject> t = st.table("system_info");
				if (t.isEmpty()) {
					throw new ApiException(404, "暂无系统信息");
				}
				return copy(t.get(0));
			}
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
			put(o, "status", status);
			if ("2".equals(status) && "".equals(o.optString("payment_time"))) {
				put(o, "payment_time", now);
			}
			if ("3".equals(status)) {
				put(o, "confirm_time", now);
				put(o, "express_time", now);
				put(o, "express_status", "1");
			}
		}
	}

	private static void fillInfo(JSONObject a, Map<String, String> p) {
		put(a, "user_name", opt(p, "name"));
		put(a, "user_tel", opt(p, "tel"));
		put(a, "post_code", opt(p, "postCode"));
		put(a, "address", opt(p, "address"));
		put(a, "address_info", opt(p, "address_info"));
		put(a, "bank_name", opt(p, "bank_name"));
		put(a, "account", opt(p, "account"));
	}

	private static JSONArray coupons(Store st, Map<String, String> p, boolean usable) throws ApiException {
		String uID = p.get("uID");
		Store.checkToken(p, uID);
		st.user(uID);
		String now = Store.now();
		synchronized (st) {
			JSONArray arr = new JSONArray();
			for (JSONObject c : st.findAll("coupon", "user_id", uID)) {
				if (!"0".equals(c.optString("status"))) {
					continue;
				}
				if (usable && c.optString("eff_time").compareTo(now) < 0) {
					continue;
				}
				JSONObject o = new JSONObject();
				put(o, "id", c.optString("id"));
				put(o, "user_id", uID);
				put(o, "Money", money(num(c, "Money")));
				put(o, "status", c.optString("status"));
				put(o, "eff_time", c.optString("eff_time"));
				put(o, "add_time", c.optString("add_time"));
				arr.put(o);
			}
			if (arr.length() == 0) {
				throw new ApiException(201, "暂无可用优惠券");
			}
			return arr;
		}
	}

	// 订单操作：token = MD5(orderID)
	private static JSONObject order(Store st, Map<String, String> p) throws ApiException {
		String id = p.get("orderID");
		Store.checkToken(p, id);
		JSONObject o = st.find("order", "id", id);
		if (o == null) {
			throw new ApiException(404, "订单不存在");
		}
		return o;
	}

	private static JSONObject orderOut(BackendServer s, JSONObject o) {
		JSONObject r = copy(o);
		r.remove("goods");
		JSONArray in = o.optJSONArray("goods");
		JSONArray out = new JSONArray();
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject line = copy(in.optJSONObject(i));
			put(line, "goods_img_src", img(s, line.optString("goods_img_src")));
			out.put(line);
		}
		put(r, "goodsInf", out);
		return r;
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

	// ---- 两个文件共用的小工具 ----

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

	static String img(BackendServer s, String name) {
		if (name == null || "".equals(name) || name.startsWith("http")) {
			return name == null ? "" : name;
		}
		return s.getBaseIp() + "/img/" + name;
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
	static void setMoney(JSONObject o, String key, double v) {
		if (o.opt(key) instanceof String) {
			put(o, key, money(v));
		} else {
			put(o, key, round(v));
		}
	}

	static void setNum(JSONObject o, String key, long v) {
		if (o.opt(key) instanceof String) {
			put(o, key, String.valueOf(v));
		} else {
			put(o, key, v);
		}
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static void put(JSONObject o, String key, Object v) {
		try {
			o.put(key, v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
