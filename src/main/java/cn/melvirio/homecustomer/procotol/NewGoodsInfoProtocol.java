/*
 * Maps each element of a JSON array stored by setJsonData to a RedInfo, copying thirteen string
 * keys, including num.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.RedInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGoodsInfoProtocol {
	private JSONArray datas;

	public void setJsonData(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * 获取商品信息
	 */
	public List<RedInfo> getGoodsInfos() throws JSONException {
		// Output order follows the array. A missing key in any element throws JSONException and
		// the partial list is dropped, and a call before setJsonData fails on the null array.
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
			// num is required here too, so a response lacking it fails the whole call.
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
