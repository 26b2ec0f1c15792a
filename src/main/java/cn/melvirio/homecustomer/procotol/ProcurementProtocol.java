/*
 * Maps a JSON array stored by setJsonData into RedInfo objects, reading the twelve shared goods
 * keys plus shipment, max_time and lowest_price.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.RedInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcurementProtocol {
	private JSONArray datas;

	public void setJsonData(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * 获取"红"标签商品信息
	 */
	public List<RedInfo> getGoodsInfos() throws JSONException {
		List<RedInfo> goodsInfos = new ArrayList<RedInfo>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject redInfo = datas.getJSONObject(i);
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
			// split takes a regular expression, so "/." matches a slash followed by any one
			// character. Index 0 keeps the text before the first such pair: "12/kg" splits at "/k"
			// into "12" and "g", giving "12".
			String[] shipment = redInfo.getString("shipment").split("/.");
			red.shipment = shipment[0];
			red.max_time = redInfo.getString("max_time");
			// lowest_price is cut the same way, and text with no slash is kept whole.
			String[] lowestPrice = redInfo.getString("lowest_price").split(
					"/.");
			red.lowest_price = lowestPrice[0];
			goodsInfos.add(red);
		}
		return goodsInfos;
	}
}
