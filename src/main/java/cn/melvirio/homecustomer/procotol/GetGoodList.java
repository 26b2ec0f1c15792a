/*
 * Parses a product-list response for a VolleyPost request and hands the list, with the request
 * url, to the inherited getDataSuccessListener. Only a code of "200" turns the elements of data
 * into Products, and the list field is appended to on every call.
 */
package cn.melvirio.homecustomer.procotol;

import android.content.Context;

import cn.melvirio.homecustomer.bean.Product;
import cn.melvirio.homecustomer.utils.VolleyPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGoodList extends VolleyPost {
	/**
	 * This list is never cleared, so a second response adds to the first. The listener receives
	 * this same instance.
	 */
	private List<Product> products = new ArrayList<Product>();

	public GetGoodList(Context context, String url, Map<String, String> params) {
		super(context, url, params);
	}

	@Override
	public String getPageIndex() {
		return null;
	}

	@Override
	public void pullJson(String result) {
		try {

			// A null body returns at once without notifying the listener.
			if (result == null) {
				return;
			}
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("code");
			// The value is unused, but a missing message key throws and jumps to the catch block.
			jsonObject.getString("message");
			// Any other code skips parsing but still notifies the listener below.
			if (state.equals("200")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object_product = jsonArray.getJSONObject(i);

						// optString does not throw on an absent key, so one incomplete product
						// does not stop the loop.
						String productId = object_product.optString("id");
						String productName = object_product
								.optString("goods_name");
						String productSubTitle = object_product
								.optString("sub_title");
						String productSpec = object_product.optString("model");
						String productPrice = object_product.optString("price");
						String productCommentNum = object_product
								.optString("comment_num");
						String productPic = object_product
								.optString("img_src");
						String productNum = object_product.optString("num");// 数量
						String productIsLiked = object_product
								.optString("is_love");

						Product product = new Product(productId, productName,
								productSubTitle, productSpec, productPrice,
								productCommentNum, productPic, productNum,
								productIsLiked);
						products.add(product);
					}
				}
			}
			if (getDataSuccessListener != null) {
				getDataSuccessListener.onGetDataSuccess(url, products);
			}

		} catch (JSONException e) {
			// Parse failures are printed, and the listener gets the products parsed so far.
			e.printStackTrace();
			if (getDataSuccessListener != null) {
				getDataSuccessListener.onGetDataSuccess(url, products);
			}
		}

	}
}
