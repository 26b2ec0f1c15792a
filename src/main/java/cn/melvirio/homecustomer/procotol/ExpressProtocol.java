/*
 * Parses a JSON array into ExpressBean objects. setJsonData must run before getExpressInfos, which
 * reads six string keys from each element.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.ExpressBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressProtocol {

	private JSONArray datas;

	public void setJsonData(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * Result order matches the array, and an empty array gives an empty list. Any element missing
	 * one of the six keys throws JSONException out of the whole call.
	 */
	public List<ExpressBean> getExpressInfos() throws JSONException {
		List<ExpressBean> expresses = new ArrayList<ExpressBean>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject expressInfo = datas.getJSONObject(i);
			ExpressBean express = new ExpressBean();
			express.id = expressInfo.getString("id");
			express.express_code = expressInfo.getString("express_code");
			express.express_fee = expressInfo.getString("express_fee");
			express.name = expressInfo.getString("name");
			express.remark = expressInfo.getString("remark");
			express.website = expressInfo.getString("website");
			expresses.add(express);
		}
		return expresses;
	}
}
