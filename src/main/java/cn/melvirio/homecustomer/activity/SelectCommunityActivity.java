/*
 * Lists the communities of the area code passed in the "area" extra and lets the user confirm one.
 * getCommunity fetches and parses the list on a worker thread, and initListView then builds the
 * adapter on the UI thread. Tapping a row opens a confirmation popup. Confirming stores the
 * community's name and id in BaseApplication and in the "communityInfo" preferences, then starts
 * MainActivity.
 */
package cn.melvirio.homecustomer.activity;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.homecustomer.MainActivity;
import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.adapter.MyBaseAdapter;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.Community;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.CommunityProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择小区
 */
public class SelectCommunityActivity extends BaseActivity {
	private List<String> datas;
	private ListView lv_community;
	private PopupWindow popWindow;
	private MyBaseAdapter<Community> adapter;
	private CommunityProtocol protocol;
	private List<Community> communitys;
	private String where;
	private SharedPreferences sp;
	//弹窗当前对应的小区位置
	private int popPosition;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		// The preferences are opened here so the confirm handler can later save the chosen
		// community.
		sp = getSharedPreferences("communityInfo",MODE_PRIVATE);
		where = getIntent().getStringExtra("area");
		setContentView(R.layout.activity_community);
		// 返回键
		ImageView ivBacks = (ImageView) findViewById(R.id.image_back);
		setBack(ivBacks);
		lv_community = (ListView) findViewById(R.id.lv_specialpricegoods);
	}
	/**
	 * The popup and its listeners are built once and reused, so the enter button reads
	 * popPosition, which is set on every show, instead of the position from the first call.
	 */
	private void showSurePopWin(final int position) {
		popPosition = position;
		if (popWindow == null) {
			// 加载视图
			View popContentView = View.inflate(ctx,R.layout.popwin_enter2community, null);
			popWindow = MyUtils.getPopWindow(popContentView);
			TextView tv_cancel = (TextView) popContentView.findViewById(R.id.tv_cancel);
			TextView tv_enter = (TextView) popContentView.findViewById(R.id.tv_enter);
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
			tv_enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// popPosition indexes communitys, the same list the adapter was built from, so
					// the confirmed item matches the tapped row.
					Community community = communitys.get(popPosition);
					// 保存
					BaseApplication.community = community.village_name;
					BaseApplication.community_code = community.id;
					// The name and the code are saved in two separate commits under their own
					// keys, after the in-memory copies are set.
					sp.edit().putString("community_name", BaseApplication.community ).commit();
					sp.edit().putString("community_code", BaseApplication.community_code ).commit();
					popWindow.dismiss();
					// 跳转
					startNextActivity(MainActivity.class);
				}
			});
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Every way of closing the popup, whether cancel, enter or any other
					// dismissal, restores full opacity here and undoes the 0.7 dimming applied
					// before showing.
					setBackAlpha(1.0f);
				}
			});
			popWindow.setWidth(MyUtils.dip2px(ctx, 300));
		}
		setBackAlpha(0.7f);
		popWindow.showAtLocation(lv_community, Gravity.CENTER, 0, 0);
	}
	@Override
	public void initData() {
		getCommunity(where,"");
	}
	private void getCommunity(final String areaCode,final String type) {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				String requestUrl = String.format(NetContact.COMMUNITY_URL,areaCode,type);
				String result = HttpUtils.get(ctx, requestUrl);
				if (result == null) {
					MyUtils.showToast(ctx, "网络连接失败，请检查网络");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						String code = jsonObj.getString("code");
						// A reply with a code other than "200" shows the server's "message" text,
						// and the list is left as it was.
						if(!code.equals("200")){
							MyUtils.showToast(ctx, jsonObj.getString("message"));
						}else{
							if (protocol == null) {
								protocol = new CommunityProtocol();
							}
							protocol.setJsonData(jsonObj.getJSONArray("data"));
							communitys = protocol.getCommunities();
							// The list is built on the UI thread because the ListView may only be
							// changed there.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									initListView();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initListView() {
		// The first non-null result creates the adapter and the item click listener; later calls
		// only redraw.
		if(communitys != null && adapter == null){
			adapter = new MyBaseAdapter<Community>(communitys) {
				@Override
				public void initItemView(ViewHolder vh, View convertView) {
					vh.description = (TextView) convertView.findViewById(R.id.tv_titlename);
				}

				@Override
				public void initItemData(ViewHolder vh, int position) {
					vh.description.setText(getData().get(position).village_name);
				}

				@Override
				public View getItemView() {
					return View.inflate(ctx, R.layout.listview_item_districts, null);
				}

				@Override
				public ViewHolder createViewHolder() {
					return new ViewHolder();
				}
			};
			lv_community.setAdapter(adapter);
			lv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					showSurePopWin(i);
				}
			});
		}else {
			adapter.notifyDataSetChanged();
		}

	}
}
