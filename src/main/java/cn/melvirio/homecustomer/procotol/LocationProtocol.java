/*
 * Reads an address result from a JSON array into a LocationBean. Separately, it maps a passed-in
 * array of community entries into Community objects.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.Community;
import cn.melvirio.homecustomer.bean.LocationBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationProtocol {

	private JSONArray datas;
	private List<Community> communitys;

	public void setJsonData(JSONArray jsonArray) {
		this.datas = jsonArray;
	}

	public LocationBean getLocation() throws JSONException {
		LocationBean location = new LocationBean();
		// Only the element at index 1 is used, and its address_components array needs at least
		// three entries.
		JSONObject data = datas.getJSONObject(1);
		JSONArray adds = data.getJSONArray("address_components");
		location.name = data.getString("formatted_address");
		JSONObject jsonAdd1 = adds.getJSONObject(1);
		String sheng = adds.getJSONObject(2).getString("long_name");
		String shi = jsonAdd1.getString("long_name");
		// Joins the long_name of component 2, a '#', then the long_name of component 1. For
		// example, long names "A" at index 2 and "B" at index 1 give "A#B".
		location.requestName = sheng + "#" + shi;
		return location;
	}

	/**
	 * Uses its argument rather than the stored array, and replaces the communitys field with a
	 * fresh list on each call.
	 */
	public List<Community> getCommunityInfo(JSONArray datas)
			throws JSONException {
		communitys = new ArrayList<Community>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject jsonObject = datas.getJSONObject(i);
			Community community = new Community();
			community.area_code = jsonObject.getString("area_code");
			community.village_name = jsonObject.getString("village_name");
			community.id = jsonObject.getString("id");
			communitys.add(community);
		}
		return communitys;
	}
}
