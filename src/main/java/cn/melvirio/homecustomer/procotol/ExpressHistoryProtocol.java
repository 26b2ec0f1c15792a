/*
 * Builds ExpressBean history records from a JSON array: setJsonData stores the array, and
 * getHistoryInfos reads express_id, accept_tel, proxy_time and receipt_time from each element.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.ExpressBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressHistoryProtocol {
	private JSONArray datas;

	public void setJsonData(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * Only these four fields are set on each bean, and the other ExpressBean fields are left
	 * unset. datas must be set before this call, since the loop reads its length.
	 */
	public List<ExpressBean> getHistoryInfos() throws JSONException {
		List<ExpressBean> expresses = new ArrayList<ExpressBean>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject expressInfo = datas.getJSONObject(i);
			ExpressBean express = new ExpressBean();
			express.express_id = expressInfo.getString("express_id");
			express.accept_tel = expressInfo.getString("accept_tel");
			express.proxy_time = expressInfo.getString("proxy_time");
			express.receipt_time = expressInfo.getString("receipt_time");
			expresses.add(express);
		}
		return expresses;
	}
}
