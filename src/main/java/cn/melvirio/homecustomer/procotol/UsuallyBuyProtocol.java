/*
 * Maps a JSON array into RedInfo objects, reading keys that carry a goods_ prefix and storing them
 * in RedInfo's plain fields.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.RedInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsuallyBuyProtocol {
	private JSONArray datas;

	public void setJsonData(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * Call setJsonData first. Any missing key throws JSONException for the whole list.
	 */
	public List<RedInfo> getGoodsInfos() throws JSONException {
		List<RedInfo> goodsInfos = new ArrayList<RedInfo>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject redInfo = datas.getJSONObject(i);
			RedInfo red = new RedInfo();
			red.id = redInfo.getString("id");
			// goods_id is set alongside id, and goods_code is not read.
			red.goods_id = redInfo.getString("goods_id");
			// goods_title, goods_price, goods_old_price and goods_img_src fill goods_name, price,
			// old_price and img_src, and comment_num fills good_num.
			red.goods_name = redInfo.getString("goods_title");
			red.price = redInfo.getString("goods_price");
			red.old_price = redInfo.getString("goods_old_price");
			red.img_src = redInfo.getString("goods_img_src");
			red.unit = redInfo.getString("unit");
			red.good_num = redInfo.getString("comment_num");
			red.num = redInfo.getString("num");
			red.model = redInfo.getString("model");
			red.model2 = redInfo.getString("model2");
			red.model3 = redInfo.getString("model3");
			red.sub_title = redInfo.getString("sub_title");
			goodsInfos.add(red);
		}
		return goodsInfos;
	}

}
