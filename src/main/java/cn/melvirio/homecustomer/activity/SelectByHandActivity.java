/*
 * Lets the user pick an area by drilling down through a city list and a district list, then opens
 * the community chooser for the chosen area. getAreaList fetches one level of areas on a worker
 * thread and parses it through the shared protocol. Depending on its type argument, it stores the
 * result as citys (0) or districts, then refreshes the matching adapter on the UI thread. Both
 * lists use the InfoListAdapter class, which highlights the clicked city. Each load is preceded by
 * a loading message to the handler and ends with its dismissal.
 */
package cn.melvirio.homecustomer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.adapter.MyBaseAdapter;
import cn.melvirio.homecustomer.bean.AreaBean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.AreaProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动选择城市--》选择地址
 */
public class SelectByHandActivity extends BaseActivity {

	/**
	 * Index of the city row drawn as selected; the city adapter reads it when binding rows.
	 */
	private int clickCityPos;
	private ListView lv_citylist;
	private ListView lv_district;
	private AreaProtocol protocol;
	private List<AreaBean> citys;
	private List<AreaBean> districts;
	private InfoListAdapter cityListAdapter;
	/**
	 * False while the district list shows a city's children; it becomes true once a district's own
	 * children are loaded into that list, after which a tap opens the community chooser.
	 */
	private boolean startNext;
	private InfoListAdapter districtListAdapter;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_selectcommunity_byhand);
		ImageView ivBacks = (ImageView) findViewById(R.id.image_back);
		setBack(ivBacks);
		lv_citylist = (ListView) findViewById(R.id.lv_citylist);
		lv_district = (ListView) findViewById(R.id.lv_districtlist);
		sendMsg(WHAT_SHOWING,"数据加载中。。");
		initListView();
	}
	private void initListView() {
		// 城市
		cityListAdapter = new InfoListAdapter(citys,R.layout.listview_item_citys);
		lv_citylist.setAdapter(cityListAdapter);
		// 区域
		districtListAdapter = new InfoListAdapter(districts, R.layout.listview_item_districts);
		lv_district.setAdapter(districtListAdapter);
		lv_citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				clickCityPos = i;
				cityListAdapter.notifyDataSetChanged();//刷新点击颜色
				// Loads the city's children into the district list; startNext is reset so the next
				// district tap goes down one more level instead of leaving.
				getAreaList(citys.get(i).code,1);
				handler.sendEmptyMessage(WHAT_SHOWING);
				startNext = false;
			}
		});
		lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Two taps are needed: the first replaces the list with the tapped district's
				// sub-areas, and the second passes the tapped sub-area's code to
				// SelectCommunityActivity as "area".
				if(startNext){
					// 跳转
					Intent intent = new Intent(ctx,SelectCommunityActivity.class);
					intent.putExtra("area", districts.get(i).code);
					startActivity(intent);
				}else {
					startNext = true;
					getAreaList(districts.get(i).code, 1);
					handler.sendEmptyMessage(WHAT_SHOWING);
				}
			}
		});
	}

	@Override
	public void initData() {
		// The first request fills the city list and the second fills the district list for a fixed
		// starting code, so both panes have content before any tap.
		getAreaList("",0);
		getAreaList("110000",1);
	}

	/**
	 * Type 0 writes citys; any other value writes districts.
	 */
	public synchronized void getAreaList(final  String areaCode,final int type) {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				String requestUrl = String.format(NetContact.AREALIST_URL,areaCode);
				String result = HttpUtils.get(ctx, requestUrl);
				if (result == null) {
					MyUtils.showToast(ctx, "网络连接失败，请检查网络");
					// WHAT_DISMISS is sent on failure, on a non-200 code and after success, matching
					// the WHAT_SHOWING sent before loading.
					handler.sendEmptyMessage(WHAT_DISMISS);
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						String code = jsonObj.getString("code");
						// Any code other than "200" only closes the loading message; both lists
						// keep their previous data.
						if(!code.equals("200")){
							handler.sendEmptyMessage(WHAT_DISMISS);
						}else{
							// 两个请求同时返回时共用protocol，须依次解析
							synchronized (SelectByHandActivity.this) {
							// Parsing and taking the result under the activity lock keeps two
							// replies from overwriting the shared protocol between setJsonData and
							// getAreas.
							if (protocol == null) {
								protocol = new AreaProtocol();
							}
							protocol.setJsonData(jsonObj.getJSONArray("data"));
							if(type == 0){
								citys = protocol.getAreas();
							}else {
								districts = protocol.getAreas();
							}
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// citys and districts are reassigned by parsing, so each
									// adapter is handed the current list before it redraws.
									if(type == 0){
										cityListAdapter.setData(citys);
										cityListAdapter.notifyDataSetChanged();
									}else {
										districtListAdapter.setData(districts);
										districtListAdapter.notifyDataSetChanged();
									}
								}
							});
							handler.sendEmptyMessage(WHAT_DISMISS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply shows a failure toast and still closes the loading
						// message.
						MyUtils.showToast(ctx, "获取地区列表失败");
						handler.sendEmptyMessage(WHAT_DISMISS);
					}
				}
			}
		});
	}
	/**
	 * Serves both lists; layoutId tells them apart, and only rows using the city layout get the
	 * selection styling.
	 */
	private class InfoListAdapter extends MyBaseAdapter<AreaBean> {
		private int layoutId ;
		public InfoListAdapter(List<AreaBean> datas ,int layoutID) {
			super(datas);
			this.layoutId = layoutID;
		}
		@Override
		public ViewHolder createViewHolder() {
			return new ViewHolder();
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.description = (TextView) convertView.findViewById(R.id.tv_titlename);
		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			AreaBean data = getData().get(position);
			vh.description.setText(data.name);
			if(layoutId == R.layout.listview_item_citys){
				// The selected city gets blue text and a left-hand line drawable. setBounds uses
				// the drawable's minimum size because setCompoundDrawables draws nothing without
				// bounds. Every other city row is set back to grey with no drawable.
				if(position == clickCityPos){
					vh.description.setTextColor(Color.rgb(138,189,252));
					Drawable nav_up =ctx.getResources().getDrawable(R.drawable.rect_blueline);
					nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
					vh.description.setCompoundDrawables(nav_up,null,null,null);
				}else {
					vh.description.setTextColor(Color.rgb(80,80,80));
					vh.description.setCompoundDrawables(null,null,null,null);
				}
			}
		}
		
		@Override
		public View getItemView() {
			return View.inflate(ctx,layoutId,null);
		}
	}
}
