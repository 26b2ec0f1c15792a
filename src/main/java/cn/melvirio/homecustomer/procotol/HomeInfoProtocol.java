/*
 * Builds the HomeInfoBean from a two-element JSON array. Element 0 holds adInfo entries, which
 * become AdInfo objects, and element 1 holds redInfo entries, which become RedInfo objects. Both
 * lists are created empty first and filled in array order.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.HomeInfoBean;
import cn.melvirio.homecustomer.bean.RedInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfoProtocol {
	private JSONArray datas;

	public void setJsonData(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * 获取轮播图和"红"标签商品信息
	 */
	public HomeInfoBean getHomeInfos() throws JSONException {
		HomeInfoBean homeInfo = new HomeInfoBean();
		homeInfo.adInfos = new ArrayList<HomeInfoBean.AdInfo>();
		homeInfo.redInfo = new ArrayList<RedInfo>();
		// Both arrays are looked up before either loop, so a missing adInfo or redInfo key throws
		// before any entry is parsed.
		JSONArray adInfos = datas.getJSONObject(0).getJSONArray("adInfo");
		JSONArray redInfos = datas.getJSONObject(1).getJSONArray("redInfo");
		for (int i = 0; i < adInfos.length(); i++) {
			JSONObject adInfo = adInfos.getJSONObject(i);
			// AdInfo is an inner class, so each instance is created through the enclosing homeInfo
			// object.
			HomeInfoBean.AdInfo ad = homeInfo.new AdInfo();
			ad.id = adInfo.getString("id");
			ad.title = adInfo.getString("title");
			ad.img_src = adInfo.getString("img_src");
			ad.link_url = adInfo.getString("link_url");
			homeInfo.adInfos.add(ad);
		}

		// Reads the same twelve keys as GoodsInfoProtocol does.
		for (int i = 0; i < redInfos.length(); i++) {
			JSONObject redInfo = redInfos.getJSONObject(i);
			RedInfo red = new RedInfo();
			red.id = redInfo.getString("id");
			red.goods_code = redInfo.getString("goods_code");
			red.goods_name = redInfo.getString("goods_name");
			red.price = redInfo.getString("price");
			red.old_price = redInfo.getString("old_price");
			red.img_src = redInfo.getString("img_src");
			red.unit = redInfo.getString("unit");
			red.good_num = redInfo.getString("good_num");
			red.model = redInfo.getString("model");
			red.model2 = redInfo.getString("model2");
			red.model3 = redInfo.getString("model3");
			red.sub_title = redInfo.getString("sub_title");
			homeInfo.redInfo.add(red);
		}

		return homeInfo;
	}
}
