/*
 * Builds one GoodDetailBean from a two-element JSON array. The info array in the first element
 * supplies the goods fields, and the imgInfo array in the second element supplies the image paths.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.GoodDetailBean;
import cn.melvirio.homecustomer.bean.GoodsBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailProtocol {
	private JSONArray datas;

	public void setJsonData(JSONArray datas) {
		this.datas = datas;
	}

	public GoodDetailBean getGoodsInfo() throws JSONException {
		GoodDetailBean goodsDetail = new GoodDetailBean();

		// Only the first entry of info is read and any extra entries are ignored. An empty info
		// array throws JSONException.
		JSONObject infoJson = datas.getJSONObject(0).getJSONArray("info")
				.getJSONObject(0);

		// good info
		goodsDetail.goodsInfo = new GoodsBean();
		goodsDetail.goodsInfo.id = infoJson.getString("id");
		goodsDetail.goodsInfo.goods_name = infoJson.getString("goods_name");
		goodsDetail.goodsInfo.sub_title = infoJson.getString("sub_title");
		goodsDetail.goodsInfo.price = infoJson.getString("price");
		goodsDetail.goodsInfo.contents = infoJson.getString("contents");
		goodsDetail.goodsInfo.unit = infoJson.getString("unit");
		goodsDetail.goodsInfo.model = infoJson.getString("model");
		goodsDetail.goodsInfo.num = infoJson.getString("num");
		goodsDetail.goodsInfo.good_num = infoJson.getString("good_num");
		goodsDetail.goodsInfo.is_love = infoJson.getString("is_love");

		// imgs
		JSONArray imgJsons = datas.getJSONObject(1).getJSONArray("imgInfo");
		// Images keep the order of imgInfo, and an empty imgInfo yields an empty list. A missing
		// second element or key throws JSONException.
		goodsDetail.imgs = new ArrayList<String>();
		for (int i = 0; i < imgJsons.length(); i++) {
			JSONObject imgJson = imgJsons.getJSONObject(i);
			goodsDetail.imgs.add(imgJson.getString("image_src"));
		}

		return goodsDetail;
	}
}
