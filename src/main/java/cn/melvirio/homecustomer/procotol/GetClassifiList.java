/*
 * Parses the category list response and reports it under a key made of the request url plus the
 * type number, so one listener can tell big and small category results apart; for url "u" and
 * CLASSIFI_SMALL the key is "u1".
 */
package cn.melvirio.homecustomer.procotol;

import android.content.Context;

import cn.melvirio.homecustomer.bean.ClassifiSmall;
import cn.melvirio.homecustomer.utils.VolleyPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分类列表：回调标识为url + 分类类型（CLASSIFI_BIG或CLASSIFI_SMALL），数据为List<ClassifiSmall>
 */
public class GetClassifiList extends VolleyPost {

	public static final int CLASSIFI_BIG = 0;// 大分类
	public static final int CLASSIFI_SMALL = 1;// 小分类

	private int classifiType;
	/**
	 * Filled by pullJson; each instance sends one request, so the list holds that response's
	 * categories.
	 */
	private List<ClassifiSmall> classifis = new ArrayList<ClassifiSmall>();

	public GetClassifiList(Context context, String url, Map<String, String> params, int classifiType) {
		super(context, url, params);
		this.classifiType = classifiType;
	}

	@Override
	public String getPageIndex() {
		return null;
	}

	@Override
	public void pullJson(String result) {
		try {
			// 请求失败不通知
			if (result == null) {
				return;
			}
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("code");
			// Any code other than "200" still notifies the listener, with an empty list; a missing
			// code throws JSONException and no callback is made.
			if (state.equals("200")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object_classifi = jsonArray.getJSONObject(i);
					// optString yields "" for a missing id or class_name rather than failing.
					String classifiId = object_classifi.optString("id");
					String classifiName = object_classifi.optString("class_name");
					classifis.add(new ClassifiSmall(classifiId, classifiName));
				}
			}
			if (getDataSuccessListener != null) {
				getDataSuccessListener.onGetDataSuccess(url + classifiType, classifis);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
