/*
 * Converts a JSON array into NotifyBean records, one per element, copying eleven string keys such
 * as title, contents, post_time and avatar_src.
 */
package cn.melvirio.homecustomer.procotol;

import cn.melvirio.homecustomer.bean.NotifyBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyProtocol {
	private JSONArray datas;

	public void setJsonData(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * setJsonData must run first, since the loop reads the stored array's length. An empty array
	 * returns an empty list.
	 */
	public List<NotifyBean> getNotifyInfos() throws JSONException {
		List<NotifyBean> nottifyInfos = new ArrayList<NotifyBean>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject notifyInfo = datas.getJSONObject(i);
			NotifyBean notify = new NotifyBean();
			notify.id = notifyInfo.getString("id");
			notify.type = notifyInfo.getString("type");
			notify.styles = notifyInfo.getString("styles");
			notify.post_user_id = notifyInfo.getString("post_user_id");
			notify.accept_user_id = notifyInfo.getString("accept_user_id");
			// is_read is kept as the raw string from the response and is not converted to a
			// boolean.
			notify.is_read = notifyInfo.getString("is_read");
			notify.title = notifyInfo.getString("title");
			notify.contents = notifyInfo.getString("contents");
			notify.post_time = notifyInfo.getString("post_time");
			notify.nick_name = notifyInfo.getString("nick_name");
			notify.avatar_src = notifyInfo.getString("avatar_src");
			nottifyInfos.add(notify);
		}
		return nottifyInfos;
	}

}
