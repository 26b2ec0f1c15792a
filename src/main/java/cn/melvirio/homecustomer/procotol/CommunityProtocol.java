/*
 * Converts a JSON array set through setJsonData into a list of Community objects, one per element
 * in array order, each carrying id, area_code and village_name.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.Community;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityProtocol {
	private JSONArray datas;

	public void setJsonData(JSONArray jsonArray) {
		this.datas = jsonArray;
	}

	/**
	 * Throws JSONException on the first element lacking a key, and the entries built so far are
	 * discarded.
	 */
	public List<Community> getCommunities() throws JSONException {
		List<Community> areas = new ArrayList<Community>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject data = datas.getJSONObject(i);
			Community ab = new Community();
			ab.id = data.getString("id");
			ab.area_code = data.getString("area_code");
			ab.village_name = data.getString("village_name");
			areas.add(ab);
		}
		return areas;
	}
}
