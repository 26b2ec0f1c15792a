// Stands in for the app's backend web service: home page, goods, categories, likes, cart adds and pre-orders.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsApi {

	/** 算作"买过"的订单状态：已付款、已发货、已收货、已评价 */
	private static final List<String> BOUGHT = Arrays.asList("2", "3", "4", "7");

	public static void register(BackendServer s) {
		Store store = s.store;
		// 首页：data[0].adInfo 广告，data[1].redInfo 该小区的推荐商品
		s.routeJson("GetHome", p -> {
			String villageID = village(store, p);
			JSONArray ads = new JSONArray();
			for (JSONObject a : store.table("ad")) {
				JSONObject o = BackendServer.copy(a);
				o.put("img_src", s.img(a.optString("img_src")));
				ads.put(o);
			}
			JSONArray red = new JSONArray();
			for (JSONObject g : store.findAll("goods", "village_id", villageID)) {
				if ("1".equals(g.optString("is_red"))) {
					red.put(view(s, g));
				}
			}
			return new JSONArray().put(new JSONObject().put("adInfo", ads))
					.put(new JSONObject().put("redInfo", red));
		});
		// 商品详情：data[0].info[0] 与 data[1].imgInfo；登录用户的浏览记入足迹
		s.routeJson("GoodsInfo", p -> {
			JSONObject g = goods(store, BackendServer.need(p, "id"));
			String uID = p.getOrDefault("uID", "0").trim();
			JSONObject info = view(s, g);
			info.put("is_love", "0");
			if (!uID.isEmpty() && !"0".equals(uID)) {
				store.user(uID);
				info.put("is_love", userRow(store, "collect", uID, g) == null ? "0" : "1");
				JSONObject seen = userRow(store, "history", uID, g);
				if (seen == null) {
					seen = new JSONObject();
					seen.put("id", store.nextId("history"));
					seen.put("user_id", uID);
					seen.put("goods_id", g.getString("id"));
					store.table("history").add(seen);
				}
				seen.put("add_time", Store.now());
			}
			JSONArray imgs = new JSONArray();
			JSONArray names = g.optJSONArray("imgs");
			if (names == null) {
				names = new JSONArray().put(g.optString("img_src"));
			}
			for (int i = 0; i < names.length(); i++) {
				imgs.put(new JSONObject().put("image_src", s.img(names.getString(i))));
			}
			return new JSONArray().put(new JSONObject().put("info", new JSONArray().put(info)))
					.put(new JSONObject().put("imgInfo", imgs));
		});
		// 喜欢（收藏）商品，同一商品只能一次
		s.routeJson("Collect", p -> {
			String uID = BackendServer.need(p, "uID");
			Store.checkToken(p, uID);
			store.user(uID);
			JSONObject g = goods(store, BackendServer.need(p, "id"));
			if (userRow(store, "collect", uID, g) != null) {
				throw new ApiException(201, "已经添加过喜欢了");
			}
			JSONObject row = new JSONObject();
			row.put("id", store.nextId("collect"));
			row.put("user_id", uID);
			row.put("goods_id", g.getString("id"));
			row.put("add_time", Store.now());
			store.table("collect").add(row);
			g.put("good_num", g.optInt("good_num") + 1);
			return BackendServer.ok("已添加喜欢", null);
		});
		// 加入购物车：同一商品累加到已有的一行，不超过库存
		s.routeJson("CartAdd", p -> {
			String uID = BackendServer.need(p, "uID");
			Store.checkToken(p, uID);
			store.user(uID);
			JSONObject g = goods(store, BackendServer.need(p, "goodsID"));
			int num;
			try {
				num = Integer.parseInt(BackendServer.need(p, "num"));
			} catch (NumberFormatException e) {
				num = 0;
			}
			if (num < 1) {
				throw new ApiException(201, "购买数量错误");
			}
			JSONObject line = userRow(store, "cart", uID, g);
			int total = num + (line == null ? 0 : line.optInt("num"));
			if (total > g.optInt("num")) {
				throw new ApiException(501, "库存不足");
			}
			if (line == null) {
				line = new JSONObject();
				line.put("id", store.nextId("cart"));
				line.put("user_id", uID);
				line.put("goods_id", g.getString("id"));
				store.table("cart").add(line);
			}
			line.put("num", total);
			return BackendServer.ok("加入购物车成功", BackendServer.copy(line));
		});
		// 分类：pid为"0"是大分类，否则是该大分类下的小分类
		s.routeJson("ClassList", p -> {
			String pid = BackendServer.need(p, "pid");
			if (!"0".equals(pid)) {
				JSONObject big = store.find("category", "id", pid);
				if (big == null || !"0".equals(big.optString("pid"))) {
					throw new ApiException(404, "分类不存在");
				}
			}
			JSONArray data = new JSONArray();
			for (JSONObject c : store.findAll("category", "pid", pid)) {
				JSONObject o = BackendServer.copy(c);
				o.put("class_name", c.optString("name"));
				data.put(o);
			}
			return data;
		});
		// 商品列表（新品在前）：cID为"0"或空是全部小分类，keys按名称筛选
		s.routeJson("NewGoodsList", p -> {
			String villageID = village(store, p);
			String cID = p.getOrDefault("cID", "").trim();
			if (!cID.isEmpty() && !"0".equals(cID) && store.find("category", "id", cID) == null) {
				throw new ApiException(404, "分类不存在");
			}
			String keys = p.getOrDefault("keys", "").trim();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject g : store.findAll("goods", "village_id", villageID)) {
				if ((cID.isEmpty() || "0".equals(cID) || cID.equals(g.optString("category_id")))
						&& g.optString("goods_name").contains(keys)) {
					rows.add(g);
				}
			}
			rows.sort((a, b) -> {
				int c = b.optString("add_time").compareTo(a.optString("add_time"));
				return c != 0 ? c : Long.compare(b.optLong("id"), a.optLong("id"));
			});
			return views(s, BackendServer.page(rows, p));
		});
		// 限时特价
		s.routeJson("SpecialGoodsList", p -> flagged(s, p, "is_special"));
		// 代为采购（带配送费 shipment、最长时间 max_time、起送价 lowest_price）
		s.routeJson("ProxyGoodsList", p -> flagged(s, p, "is_proxy"));
		// 经常购买：该用户已付款订单里的商品，最近买的在前
		s.routeJson("BuyHistory", p -> {
			String uID = BackendServer.need(p, "uID");
			Store.checkToken(p, uID);
			store.user(uID);
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject o : store.findAll("order", "user_id", uID)) {
				if (BOUGHT.contains(o.optString("status"))) {
					orders.add(o);
				}
			}
			orders.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
			Map<String, JSONObject> bought = new LinkedHashMap<String, JSONObject>();
			for (JSONObject o : orders) {
				JSONArray lines = o.optJSONArray("goods");
				for (int i = 0; lines != null && i < lines.length(); i++) {
					JSONObject line = lines.getJSONObject(i);
					JSONObject g = store.find("goods", "id", line.optString("goods_id"));
					if (g == null) {
						continue;
					}
					JSONObject item = bought.get(g.getString("id"));
					if (item == null) {
						item = new JSONObject();
						item.put("id", line.has("id") ? line.optString("id") : g.getString("id"));
						item.put("goods_id", g.getString("id"));
						item.put("goods_title", g.optString("goods_name"));
						item.put("goods_price", g.optString("price"));
						item.put("goods_old_price", g.optString("old_price"));
						item.put("goods_img_src", s.img(g.optString("img_src")));
						item.put("unit", g.optString("unit"));
						item.put("comment_num", g.optString("comment_num"));
						item.put("model", g.optString("model"));
						item.put("model2", g.optString("model2"));
						item.put("model3", g.optString("model3"));
						item.put("sub_title", g.optString("sub_title"));
						item.put("num", 0);
						bought.put(g.getString("id"), item);
					}
					item.put("num", item.optInt("num") + line.optInt("num"));
				}
			}
			JSONArray data = new JSONArray();
			for (JSONObject item : BackendServer.page(new ArrayList<JSONObject>(bought.values()), p)) {
				data.put(item);
			}
			return data;
		});
		// 预定商品：名称、描述、一两张Base64图片（以","相连）
		s.routeJson("ReserveGoodsList", p -> {
			String uID = BackendServer.need(p, "uID");
			Store.checkToken(p, uID);
			store.user(uID);
			String name = BackendServer.need(p, "goods_name");
			String info = BackendServer.need(p, "goods_info");
			StringBuilder imgs = new StringBuilder();
			for (String one : BackendServer.need(p, "img_info").split(",")) {
				if (!one.trim().isEmpty()) {
					imgs.append(imgs.length() == 0 ? "" : ",").append(s.saveImage(one.trim()));
				}
			}
			JSONObject row = new JSONObject();
			row.put("id", store.nextId("reserve"));
			row.put("user_id", uID);
			row.put("goods_name", name);
			row.put("goods_info", info);
			row.put("img_src", imgs.toString());
			row.put("add_time", Store.now());
			store.table("reserve").add(row);
			return BackendServer.ok("预定成功", BackendServer.copy(row));
		});
	}

	/** villageID 对应的小区须存在 */
	private static String village(Store store, Map<String, String> p) throws ApiException {
		String villageID = BackendServer.need(p, "villageID");
		if (store.find("village", "id", villageID) == null) {
			throw new ApiException(404, "小区不存在");
		}
		return villageID;
	}

	static JSONObject goods(Store store, String id) throws ApiException {
		JSONObject g = store.find("goods", "id", id);
		if (g == null) {
			throw new ApiException(404, "商品不存在");
		}
		return g;
	}

	/** 该用户在某表（collect、history、cart）里对这件商品的记录 */
	private static JSONObject userRow(Store store, String table, String uID, JSONObject g) {
		for (JSONObject row : store.findAll(table, "user_id", uID)) {
			if (row.optString("goods_id").equals(g.optString("id"))) {
				return row;
			}
		}
		return null;
	}

	private static JSONArray flagged(BackendServer s, Map<String, String> p, String flag) throws ApiException, JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : s.store.findAll("goods", "village_id", village(s.store, p))) {
			if ("1".equals(g.optString(flag))) {
				rows.add(g);
			}
		}
		return views(s, BackendServer.page(rows, p));
	}

	private static JSONArray views(BackendServer s, List<JSONObject> rows) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject g : rows) {
			data.put(view(s, g));
		}
		return data;
	}

	/** 回答用的商品：图片为完整地址，App读的键都在 */
	static JSONObject view(BackendServer s, JSONObject g) throws JSONException {
		JSONObject o = BackendServer.copy(g);
		o.remove("imgs");
		o.put("img_src", s.img(g.optString("img_src")));
		o.put("model2", g.optString("model2"));
		o.put("model3", g.optString("model3"));
		return o;
	}
}
