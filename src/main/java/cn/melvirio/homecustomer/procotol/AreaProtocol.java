/*
 * Turns a JSON array of area objects into AreaBean instances, copying code, name and state from
 * each element in array order.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.AreaBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaProtocol {

	private JSONArray datas;

	public void setJsonData(JSONArray jsonArray) {
		this.datas = jsonArray;
	}

	/**
	 * Call setJsonData first. A missing key in any element throws JSONException, and no partial
	 * list is returned.
	 */
	public List<AreaBean> getAreas() throws JSONException {
		List<AreaBean> areas = new ArrayList<AreaBean>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject data = datas.getJSONObject(i);
			AreaBean ab = new AreaBean();
			ab.code = data.getString("code");
			ab.name = data.getString("name");
			ab.state = data.getString("state");
			areas.add(ab);
		}
		return areas;
	}

}
