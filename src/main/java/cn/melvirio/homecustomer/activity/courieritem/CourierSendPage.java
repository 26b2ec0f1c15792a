/*
 * Shows the express companies the user can send through and opens SendCourierInfoActivity for the
 * chosen one. getRootView finds the ListView, installs the click listener and calls initDate.
 * initDate downloads EXPRESS_LIST on a worker thread, turns its data array into ExpressBean
 * objects through ExpressProtocol, then calls initList on the UI thread. initList creates the
 * adapter on the first load and later swaps in the new list and refreshes it.
 */
package cn.melvirio.homecustomer.activity.courieritem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.SendCourierInfoActivity;
import cn.melvirio.homecustomer.adapter.MyBaseAdapter;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.ExpressBean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.ExpressProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourierSendPage extends MyBasePager {
	private ListView lv_courierlist;
	/**
	 * Written by the worker thread in initDate and read by initList and the click listener;
	 * ListView positions index straight into it.
	 */
	private List<ExpressBean> expressInfo;
	private CourierListAdapter expressAdapter;

	public CourierSendPage(Context ctx) {
		super(ctx, R.layout.pageitem_sendcourier);
	}
	@Override
	public View getRootView() {
		//找控件
		lv_courierlist = (ListView) rootView.findViewById(R.id.lv_courierlist);
		initListView();
		initDate();
		return rootView;
	}
	//初始化ListView
	private void initListView() {
		//list监听
		lv_courierlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A user whose userID is "0" only sees a toast; otherwise the clicked company's
				// name and id are passed as the extras courier_name and courier_id.
				if(BaseApplication.userID.equals("0")){
					MyUtils.showToast(ctx, "请先进行登录");
				}else{
					Intent intent = new Intent(ctx,SendCourierInfoActivity.class);
					intent.putExtra("courier_name", expressInfo.get(position).name);
					intent.putExtra("courier_id", expressInfo.get(position).id);
					ctx.startActivity(intent);
				}
				
			}
		});
	}
	
	@Override
	public void initDate() {
		//加载数据
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				String result = HttpUtils.get(ctx,NetContact.EXPRESS_LIST);
				// An empty reply is taken as a network failure, and nothing is parsed.
				if(TextUtils.isEmpty(result)){
					MyUtils.showToast(ctx, "联网失败，请检查网络");
				}else{
					//解析数据
					try {
						JSONObject jsonObject = new JSONObject(result);
						ExpressProtocol protocol = new ExpressProtocol();
						protocol.setJsonData(jsonObject.getJSONArray("data"));
						expressInfo = protocol.getExpressInfos();
						
						//填充数据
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
	//填充数据
	private void initList() {
		// The first call builds and attaches the adapter; later calls reuse it, so the ListView
		// keeps the same adapter and only redraws.
		if(expressAdapter == null){
			expressAdapter = new CourierListAdapter(expressInfo);
			lv_courierlist.setAdapter(expressAdapter);
		}else{
			expressAdapter.setData(expressInfo);
			expressAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each row inflates listview_item_districts and shows only the company name in tv_titlename.
	 */
	private class CourierListAdapter extends MyBaseAdapter<ExpressBean>{

		public CourierListAdapter(List<ExpressBean> datas) {
			super(datas);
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
			vh.description.setText(getData().get(position).name);
		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.listview_item_districts, null);
		}
		
	}	
}
