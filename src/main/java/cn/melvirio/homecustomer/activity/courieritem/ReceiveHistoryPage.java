/*
 * Displays a history list of ExpressBean records passed in through the constructor, showing each
 * item's tracking number, phone and delivery time. getRootView attaches the adapter and a scroll
 * listener, or shows the empty-history notice when the list is null or empty. When scrolling stops
 * on the last row, the page asks its HistoryRecordActivity to load more with initData(2). initDate
 * does nothing here.
 */
package cn.melvirio.homecustomer.activity.courieritem;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.HistoryRecordActivity;
import cn.melvirio.homecustomer.adapter.MyBaseAdapter;
import cn.melvirio.homecustomer.bean.ExpressBean;

import java.util.List;

public class ReceiveHistoryPage extends MyBasePager {
	private ListView lv_courierlist;
	public CourierListAdapter adapter;
	/**
	 * Kept by reference and handed to the adapter, so the activity can add records to this same
	 * list and then refresh the public adapter.
	 */
	public List<ExpressBean> historyInfos;
	private TextView tv_notifynone;
	public ReceiveHistoryPage(Context ctx, List<ExpressBean> historyInfos) {
		super(ctx, R.layout.pageitem_sendcourier);
		this.historyInfos = historyInfos;
	}
	@Override
	public View getRootView() {
		//找控件
		lv_courierlist = (ListView) rootView.findViewById(R.id.lv_courierlist);
		//暂无历史记录
		tv_notifynone = (TextView) rootView.findViewById(R.id.tv_notifynone);
		// With no records the adapter stays null and no scroll listener is installed, so paging is
		// never triggered from an empty page.
		if(historyInfos!=null&&historyInfos.size()>0){
			//初始化list
			initListView();
		}else{
			tv_notifynone.setVisibility(View.VISIBLE);
			tv_notifynone.setText("暂无历史记录");
		}
		//加载数据
		initDate();
		return rootView;
	}
	//初始化ListView
	private void initListView() {
		//ListView的滑动监听
		lv_courierlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//两个条件1、滑动到最后 2、为空闲状态
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==adapter.getCount()-1){
					//需要加载下一页的数据
					((HistoryRecordActivity)ctx).initData(2);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		adapter = new CourierListAdapter(historyInfos);
		lv_courierlist.setAdapter(adapter);
	}
	
	@Override
	public void initDate() {

	}
	
	/**
	 * Rows inflate listview_item_historyinfo. The ViewHolder fields description, delete and
	 * dateTitle hold the tracking-number, phone and delivery-time views.
	 */
	public class CourierListAdapter extends MyBaseAdapter<ExpressBean>{

		public CourierListAdapter(List<ExpressBean> expressHistory) {
			super(expressHistory);
		}

		@Override
		public ViewHolder createViewHolder() {
			return new ViewHolder();
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			//快递单号
			vh.description = (TextView) convertView.findViewById(R.id.tv_ordernum);
			//联系电话
			vh.delete = (TextView) convertView.findViewById(R.id.tv_phonenum);
			//上门时间
			vh.dateTitle = (TextView) convertView.findViewById(R.id.tv_tosend_time);
		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			ExpressBean data = getData().get(position);
			vh.description.setText("快递单号："+data.express_id);
			vh.delete.setText("联系电话："+data.accept_tel);
			vh.dateTitle.setText("上门时间："+data.receipt_time);
		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.listview_item_historyinfo, null);
		}
		
	}	
}
