/*
 * Shows the current user's activity notices as a list on one pager page. getRootView wires the
 * click handler and calls initDate, which fetches JSON on a worker thread, turns its "data" array
 * into notifyInfos through NotifyProtocol, and then runs initList on the UI thread. initList
 * attaches or refreshes the adapter, or shows the empty-state text. Tapping a row opens
 * NotifyDetailActivity with that row's fields.
 */
package cn.melvirio.homecustomer.activity.property;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.NotifyDetailActivity;
import cn.melvirio.homecustomer.activity.PropertyActivity;
import cn.melvirio.homecustomer.activity.courieritem.MyBasePager;
import cn.melvirio.homecustomer.adapter.MyBaseAdapter;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.NotifyBean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.NotifyProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;
import cn.melvirio.homecustomer.widgt.CircularImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivePage extends MyBasePager {

	/**
	 * Both this list and tv_notifynone are looked up in the layout whose id is passed to the
	 * superclass, the same layout NotifyPage uses.
	 */
	private ListView lv_courierlist;
	private TextView tv_notifynone;
	private NotifyListAdapter notifyAdapter;
	/**
	 * Null until the first successful fetch, then replaced as a whole by each later fetch; the
	 * adapter and the click handler both read it.
	 */
	private List<NotifyBean> notifyInfos;

	public ActivePage(Context ctx) {
		super(ctx, R.layout.pageitem_sendcourier);
	}

	@Override
	public View getRootView() {
		lv_courierlist = (ListView) rootView.findViewById(R.id.lv_courierlist);
		initListView();
		initDate();
		tv_notifynone = (TextView) rootView.findViewById(R.id.tv_notifynone);
		return rootView;
	}

	/**
	 * The click handler indexes notifyInfos by list position, which matches the adapter only
	 * because initList hands this same list to the adapter.
	 */
	private void initListView() {
		lv_courierlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NotifyBean notifyBean = notifyInfos.get(position);
				Intent intent = new Intent(ctx, NotifyDetailActivity.class);
				intent.putExtra("avatar_src", notifyBean.avatar_src);
				intent.putExtra("title", notifyBean.title);
				intent.putExtra("nick_name", notifyBean.nick_name);
				intent.putExtra("contents", notifyBean.contents);
				// This "type" value is the only thing that differs from NotifyPage's click
				// handler.
				intent.putExtra("type", "活动详情");
				// The transition override after this call casts ctx to PropertyActivity, so this
				// page must be hosted by that activity or the cast throws ClassCastException.
				ctx.startActivity(intent);
				((PropertyActivity) ctx).overridePendingTransition(
						R.anim.next_in, R.anim.station);
			}
		});

	}

	@Override
	public void initDate() {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				// The token is the MD5 of the user id, and the third format argument "3" is what
				// sets this request apart from NotifyPage's "2".
				String request = String.format(NetContact.PRIPERTY_URL,
						MD5.GetMD5Code(BaseApplication.userID),
						BaseApplication.userID, "3");
				String result = HttpUtils.get(ctx, request);
				// An empty or null response only shows a toast; notifyInfos and the list keep
				// their previous contents.
				if (TextUtils.isEmpty(result)) {
					MyUtils.showToast(ctx, "联网失败，请检查网络");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						NotifyProtocol protocol = new NotifyProtocol();
						// A body that is not JSON or has no "data" array throws JSONException,
						// which is only printed, so neither the list nor the empty-state text is
						// updated.
						protocol.setJsonData(jsonObject.getJSONArray("data"));
						notifyInfos = protocol.getNotifyInfos();
						ThreadUtils.runUIThread(new Runnable() {

							@Override
							public void run() {
								initList();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initList() {
		if (notifyInfos != null && notifyInfos.size() > 0) {
			// The first load creates and attaches the adapter; later loads swap its data and
			// notify it, so the ListView keeps one adapter instance.
			if (notifyAdapter == null) {
				notifyAdapter = new NotifyListAdapter(notifyInfos);
				lv_courierlist.setAdapter(notifyAdapter);
			} else {
				notifyAdapter.setData(notifyInfos);
				notifyAdapter.notifyDataSetChanged();
			}
		} else {
			tv_notifynone.setText("暂无活动。");
			tv_notifynone.setVisibility(View.VISIBLE);
		}
	}

	private class NotifyListAdapter extends MyBaseAdapter<NotifyBean> {

		public NotifyListAdapter(List<NotifyBean> datas) {
			super(datas);
		}

		@Override
		public ViewHolder createViewHolder() {
			return new ViewHolder();
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.ovalImage = (CircularImage) convertView
					.findViewById(R.id.iv_desc_pic);
			vh.dateTitle = (TextView) convertView
					.findViewById(R.id.tv_notify_name);
			vh.description = (TextView) convertView
					.findViewById(R.id.tv_notify_desc);
		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			// Reads the adapter's own data rather than notifyInfos, so rows reflect whatever
			// setData last supplied.
			NotifyBean notifyMsg = getData().get(position);
			bitUtils.display(vh.ovalImage, notifyMsg.avatar_src);
			vh.dateTitle.setText(notifyMsg.title);
			// The second line shows nick_name; contents is only passed on to the detail screen.
			vh.description.setText(notifyMsg.nick_name);
		}

		@Override
		public View getItemView() {
			// Inflated without a parent; initItemView relies on this layout containing the three
			// ids it looks up.
			return View.inflate(ctx, R.layout.listview_item_notify, null);
		}

	}

}
