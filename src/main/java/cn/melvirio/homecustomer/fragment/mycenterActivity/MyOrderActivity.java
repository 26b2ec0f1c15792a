/*
 * Shows the signed-in user's orders in a pull-to-refresh list, filtered by one of five tabs, and
 * lets the user act on each order. Tab clicks, pull-down, the retry button, activity results and
 * successful order actions all go through updateHeardInfo, which clears orderList, resets paging
 * to page 1 and runs MyOrderTask. Pull-up runs the same task with status 2 to append the next
 * page. MyOrderTask posts the user id, tab type and page to the order-list endpoint and parses the
 * JSON into OrderBean and OrderGoodsBean objects. It then either sets a new MyOrderAdapter or
 * notifies the existing one, and the hands handler closes the header or footer spinner chosen by
 * status.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.activity.PaymentCentre;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.OrderBean;
import cn.melvirio.homecustomer.bean.OrderGoodsBean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.dialog.Dialognetwork;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.widgt.MyListViewHigh;
import cn.melvirio.homecustomer.widgt.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both refresh listeners are implemented here so one PullRefreshView drives full reloads from the
 * header and next-page loads from the footer. The activity itself is passed as the click listener
 * for the back image, tabs, retry button and image_view, and onClick dispatches on the view id.
 */
@SuppressLint("NewApi")
public class MyOrderActivity extends BaseActivity implements PullRefreshView.OnHeaderRefreshListener, 
PullRefreshView.OnFooterRefreshListener{
	
	private ImageView image_back; //返回控件
	private TextView all_relte;//所有订单
	private TextView nosend_relte;//已经付款
	private TextView yisend_relte;//已经完成
	private TextView noping_relte;//未付款
	private TextView yipin_relate;//已终止订单
	private ListView all_list ;
	private PullRefreshView mPullToRefreshView;//上拉下拉
	/**
	 * Tab filter sent as the "type" parameter. onClick sets "0" to "4" for the five tabs, and the
	 * default "0" matches the all tab, which is the one highlighted before any click.
	 */
	private String typestr = "0";
	/**
	 * Stays null until the first successful page-1 load. Every later status-1 load replaces it,
	 * and status-2 loads only call notifyDataSetChanged on it.
	 */
	private MyOrderAdapter orderadapter;
	private ImageView image_view;
	private LinearLayout network_no;
	/**
	 * A new progress dialog is created in each MyOrderTask.onPreExecute and dismissed in
	 * onPostExecute. If two loads overlap, this field refers only to the latest one.
	 */
	private Dialognetwork dialog;
	private Button btn_network;
	/**
	 * The adapter holds this same list object. Clearing or adding here changes what the list shows
	 * once notifyDataSetChanged runs, and the item click listener indexes it by row position.
	 */
	private List<OrderBean>orderList=new ArrayList<OrderBean>();
	/**
	 * 1 marks a first-page reload and 2 marks a next-page load. onPostExecute reads it to choose
	 * between a new adapter and notify, and sendEmptyMessages reads it to choose which spinner to
	 * close.
	 */
	private int status=1;
	/**
	 * 1-based page number for the next request. It goes up only when a page returns at least one
	 * order, so after two non-empty pages it is 3.
	 */
	private int pageIndexs=1;
	/**
	 * Sent as pageSize with every list request.
	 */
	private int pageSize=10;
	private PopupWindow sharedPopWin;
	private LinearLayout date_no;//没有数据
	
	@Override
	public void initView() {
		// The layout must be set before any findViewById call below, or those calls find nothing.
		setContentView(R.layout.activity_my_order);
		image_back=(ImageView) findViewById(R.id.image_back);
		date_no=(LinearLayout) findViewById(R.id.date_no);
		network_no = (LinearLayout) findViewById(R.id.network_no);
		all_relte=(TextView) findViewById(R.id.all_relte);
		nosend_relte=(TextView) findViewById(R.id.nosend_relte);
		yisend_relte=(TextView) findViewById(R.id.yisend_relte);
		noping_relte=(TextView) findViewById(R.id.noping_relte);
		yipin_relate=(TextView) findViewById(R.id.yipin_relate);
		all_list=(ListView) findViewById(R.id.list_viewpages);
		mPullToRefreshView =(PullRefreshView) findViewById(R.id.four_pull_refresh_view);
		btn_network = (Button) this.findViewById(R.id.btn_network);
		image_view = (ImageView) this.findViewById(R.id.image_view);
		image_back.setOnClickListener(this);
		// The no-network and no-data panels stay hidden until a response shows one of them.
		network_no.setVisibility(View.GONE);
		date_no.setVisibility(View.GONE);
		all_relte.setOnClickListener(this);
		nosend_relte.setOnClickListener(this);
		yisend_relte.setOnClickListener(this);
		noping_relte.setOnClickListener(this);
		yipin_relate.setOnClickListener(this);
		btn_network.setOnClickListener(this);
		image_view.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Starts the view in its header-refreshing state. The matching onHeaderRefreshComplete is
		// sent through hands once a load finishes.
		mPullToRefreshView.headerRefreshing();
		mPullToRefreshView.isshow=true;
		setBack(image_view);
		all_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list is empty while a reload is in flight because updateHeardInfo clears it.
				// The row position is used directly as an index into orderList, which is the
				// adapter's own list. The whole OrderBean goes under "detail" through
				// putSerializable, so OrderBean must stay Serializable.
				if (orderList.size() > 0) {
					Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("detail", orderList.get(arg2));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onClick(View arg0) {
		// Each tab case colours the tapped tab blue with the blue_lines background and resets the
		// other four to black on a transparent background. It then sets typestr (all "0", nosend
		// "1", yisend "2", noping "3", yipin "4") and reloads from page 1 with the new filter.
		switch (arg0.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.all_relte:
			all_relte.setTextColor(getResources().getColor(R.color.blue));
			all_relte.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_lines));
			nosend_relte.setTextColor(getResources().getColor(R.color.black));
			nosend_relte.setBackgroundColor(Color.TRANSPARENT);
			yisend_relte.setTextColor(getResources().getColor(R.color.black));
			yisend_relte.setBackgroundColor(Color.TRANSPARENT);
			noping_relte.setTextColor(getResources().getColor(R.color.black));
			noping_relte.setBackgroundColor(Color.TRANSPARENT);
			yipin_relate.setTextColor(getResources().getColor(R.color.black));
			yipin_relate.setBackgroundColor(Color.TRANSPARENT);
			typestr ="0";
			updateHeardInfo();
			break;
		case R.id.nosend_relte:
			nosend_relte.setTextColor(getResources().getColor(R.color.blue));
			nosend_relte.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_lines));
			all_relte.setTextColor(getResources().getColor(R.color.black));
			all_relte.setBackgroundColor(Color.TRANSPARENT);
			yisend_relte.setTextColor(getResources().getColor(R.color.black));
			yisend_relte.setBackgroundColor(Color.TRANSPARENT);
			noping_relte.setTextColor(getResources().getColor(R.color.black));
			noping_relte.setBackgroundColor(Color.TRANSPARENT);
			yipin_relate.setTextColor(getResources().getColor(R.color.black));
			yipin_relate.setBackgroundColor(Color.TRANSPARENT);
			typestr ="1";
			updateHeardInfo();
			break;
		case R.id.yisend_relte:
			yisend_relte.setTextColor(getResources().getColor(R.color.blue));
			yisend_relte.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_lines));
			nosend_relte.setTextColor(getResources().getColor(R.color.black));
			nosend_relte.setBackgroundColor(Color.TRANSPARENT);
			all_relte.setTextColor(getResources().getColor(R.color.black));
			all_relte.setBackgroundColor(Color.TRANSPARENT);
			noping_relte.setTextColor(getResources().getColor(R.color.black));
			noping_relte.setBackgroundColor(Color.TRANSPARENT);
			yipin_relate.setTextColor(getResources().getColor(R.color.black));
			yipin_relate.setBackgroundColor(Color.TRANSPARENT);
			typestr ="2";
			updateHeardInfo();
			break;
		case R.id.noping_relte:
			noping_relte.setTextColor(getResources().getColor(R.color.blue));
			noping_relte.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_lines));
			nosend_relte.setTextColor(getResources().getColor(R.color.black));
			nosend_relte.setBackgroundColor(Color.TRANSPARENT);
			yisend_relte.setTextColor(getResources().getColor(R.color.black));
			yisend_relte.setBackgroundColor(Color.TRANSPARENT);
			all_relte.setTextColor(getResources().getColor(R.color.black));
			all_relte.setBackgroundColor(Color.TRANSPARENT);
			yipin_relate.setTextColor(getResources().getColor(R.color.black));
			yipin_relate.setBackgroundColor(Color.TRANSPARENT);
			typestr ="3";
			updateHeardInfo();
			break;
		case R.id.yipin_relate:
			yipin_relate.setTextColor(getResources().getColor(R.color.blue));
			yipin_relate.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_lines));
			nosend_relte.setTextColor(getResources().getColor(R.color.black));
			nosend_relte.setBackgroundColor(Color.TRANSPARENT);
			yisend_relte.setTextColor(getResources().getColor(R.color.black));
			yisend_relte.setBackgroundColor(Color.TRANSPARENT);
			noping_relte.setTextColor(getResources().getColor(R.color.black));
			noping_relte.setBackgroundColor(Color.TRANSPARENT);
			all_relte.setTextColor(getResources().getColor(R.color.black));
			all_relte.setBackgroundColor(Color.TRANSPARENT);
			typestr ="4";
			updateHeardInfo();
			break;
		// The retry button on the no-network panel reloads page 1 with the tab that is still
		// selected.
		case R.id.btn_network:
			updateHeardInfo();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Left empty: the first request comes from the refresh view and click handlers rather than
	 * from here.
	 */
	@Override
	public void initData() {
		
	}
	/**
	 * Any result returned with RESULT_OK reloads from page 1, so changes made in another screen
	 * appear in the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			updateHeardInfo();
		}
	}
	@Override
	public void onFooterRefresh(PullRefreshView view) {
		// Setting status to 2 makes onPostExecute append through notifyDataSetChanged and close
		// the footer spinner. orderList is not cleared, and pageIndexs already holds the next page
		// number.
		status=2;
		new MyOrderTask(BaseApplication.userID, typestr).execute((Void) null);
			
	}

	@Override
	public void onHeaderRefresh(PullRefreshView view) {
		// A pull-down is handled exactly like a tab click: clear, reset and load page 1.
		updateHeardInfo();
	}
	
	/**
	 * The order of steps matters. The list is cleared and the adapter notified first, so stale
	 * rows disappear at once. status and pageIndexs are reset before the task starts, and
	 * doInBackground reads pageIndexs from the field when it runs.
	 */
	private void updateHeardInfo() {
		orderList.clear();
		if (orderadapter != null) {
			orderadapter.notifyDataSetChanged();
		}
		status = 1;
		pageIndexs=1;
		new MyOrderTask(BaseApplication.userID, typestr).execute((Void) null);
	}
	
	/**
	 * Turns the current load mode into a message id: 1 closes the header spinner and 2 closes the
	 * footer spinner. Any other status value sends nothing.
	 */
	private void sendEmptyMessages() {
		switch (status) {
		case 1:
			hands.sendEmptyMessage(1);
			break;
		case 2:
			hands.sendEmptyMessage(2);
			break;
		}
	}
	
	/**
	 * Created as a field initializer while the activity is being constructed, so this Handler is
	 * bound to that thread's looper and handleMessage runs there. The null checks guard a message
	 * that arrives before initView has found the view.
	 */
	private Handler hands = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mPullToRefreshView != null) {
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				break;
			case 2:
				if (mPullToRefreshView != null) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				break;
			}

		}
	};	
	//获取信息内容信息信息
	private class MyOrderTask extends AsyncTask<Void, Void, String> {
		/**
		 * id is the user id and types is the tab type, both captured when the task is created, so
		 * a tab switch during a request does not change that request. The page number is not
		 * captured and comes from pageIndexs at background time.
		 */
		String id;
		String types;
		public MyOrderTask(String id,String types) {
			this.id = id;
			this.types=types;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request starts and dismissed on every outcome in onPostExecute.
			dialog = new Dialognetwork(MyOrderActivity.this);
			dialog.show();
		}

		// 重写doInBackground()方法
		@Override
		protected String doInBackground(Void... arg0) {
			// The token is the MD5 helper's output for the user id. pageIndex and pageSize are
			// read from the activity fields when this runs on the background thread.
			NameValuePair token = new BasicNameValuePair("token", MD5.GetMD5Code(id));
			NameValuePair valueId = new BasicNameValuePair("uID", id);
			NameValuePair valuetype = new BasicNameValuePair("type", types);
			NameValuePair pageIndex = new BasicNameValuePair("pageIndex", String.valueOf(pageIndexs));
			NameValuePair pageSizes = new BasicNameValuePair("pageSize", String.valueOf(pageSize));
			// The raw response string is returned unchanged; all error detection happens in
			// onPostExecute on the UI thread.
			String postRequest = HttpClientUtil.sendPostRequest(getApplicationContext(), NetContact.ORDER_LIST, token,valueId,valuetype,pageIndex,pageSizes);
			return postRequest;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, so every path below, including the JSON failure path,
			// removes it.
			if (dialog != null) {
				dialog.dismiss();
			}
			// There are three outcomes. isExceptionGoingOn reports a request failure and shows the
			// no-network panel with one toast. A raw "01" shows the same panel with another toast.
			// Anything else is parsed as JSON. Each path ends in sendEmptyMessages so the active
			// spinner stops.
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				network_no.setVisibility(View.VISIBLE);
				date_no.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link),Toast.LENGTH_LONG).show();
				sendEmptyMessages();
			} else {
				if ("01".equals(result)) {
					network_no.setVisibility(View.VISIBLE);
					date_no.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
					sendEmptyMessages();
				} else {
					// The list view is made visible again because an earlier empty result may have
					// hidden it.
					mPullToRefreshView.setVisibility(View.VISIBLE);
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// Only code "200" is read as a page of orders in data. Each getString and
						// getJSONArray throws JSONException when a key is absent, which jumps to
						// the catch below. Orders added to orderList before that point stay in the
						// list.
						if ("200".equals(code)) {
							network_no.setVisibility(View.GONE);
							date_no.setVisibility(View.GONE);
							JSONArray arry=json.getJSONArray("data");
							// Every order field is copied as a string, whatever its JSON type, so
							// OrderBean receives the server's values as text.
							for (int i = 0; i < arry.length(); i++) {
								JSONObject jsonobj=arry.getJSONObject(i);
								OrderBean order=new OrderBean();
								order.setId(jsonobj.getString("id"));
								order.setOrder_no(jsonobj.getString("order_no"));
								order.setOrder_amount(jsonobj.getString("order_amount"));
								order.setOrder_integ(jsonobj.getString("order_integ"));
								order.setGoods_num(jsonobj.getString("goods_num"));
								order.setTelphone(jsonobj.getString("telphone"));
								order.setMobile(jsonobj.getString("mobile"));
								order.setArea(jsonobj.getString("area"));
								order.setAddress(jsonobj.getString("address"));
								order.setMessage(jsonobj.getString("message"));
								order.setRemark(jsonobj.getString("remark"));
								order.setStatus(jsonobj.getString("status"));
								order.setAdd_time(jsonobj.getString("add_time"));
								order.setAccept_name(jsonobj.getString("accept_name"));
								order.setTrade_no(jsonobj.getString("trade_no"));
								order.setPayment_id(jsonobj.getString("payment_id"));
								order.setPayment_fee(jsonobj.getString("payment_fee"));
								order.setPayment_time(jsonobj.getString("payment_time"));
								order.setConfirm_time(jsonobj.getString("confirm_time"));
								order.setExpress_status(jsonobj.getString("express_status"));
								order.setExpress_time(jsonobj.getString("express_time"));
								order.setExpress_name(jsonobj.getString("express_name"));
								order.setExpress_id(jsonobj.getString("express_id"));
								order.setExpress_code(jsonobj.getString("express_code"));
								order.setExpress_fee(jsonobj.getString("express_fee"));
								order.setComplete_time(jsonobj.getString("complete_time"));
								order.setCoupon_amount(jsonobj.getString("coupon_amount"));
								order.setPay_amount(jsonobj.getString("pay_amount"));
								// Each order carries its goods under goodsInf. They are parsed
								// into a new list per order, which ItemAdapter later shows in the
								// nested list.
								JSONArray jsongood=jsonobj.getJSONArray("goodsInf");
								List<OrderGoodsBean>listinfo=new ArrayList<OrderGoodsBean>();
								for (int j = 0; j < jsongood.length(); j++) {
									JSONObject jsObj=jsongood.getJSONObject(j);
									OrderGoodsBean bean=new OrderGoodsBean();
									bean.setId(jsObj.getString("id"));
									bean.setOrder_id(jsObj.getString("order_id"));
									bean.setGoods_id(jsObj.getString("goods_id"));
									bean.setUser_id(jsObj.getString("user_id"));
									bean.setModel(jsObj.getString("model"));
									bean.setModel3(jsObj.getString("model3"));
									bean.setModel2(jsObj.getString("model2"));
									bean.setGoods_title(jsObj.getString("goods_title"));
									bean.setGoods_price(jsObj.getString("goods_price"));
									bean.setGoods_old_price(jsObj.getString("goods_old_price"));
									bean.setGoods_img_src(jsObj.getString("goods_img_src"));
									bean.setNum(jsObj.getString("num"));
									bean.setIs_lock(jsObj.getString("is_lock"));
									bean.setIs_comment(jsObj.getString("is_comment"));
									bean.setIs_good(jsObj.getString("is_good"));
									bean.setContents(jsObj.getString("contents"));
									bean.setComment_time(jsObj.getString("comment_time"));
									listinfo.add(bean);
								}
								order.setGoodsInfs(listinfo);
								orderList.add(order);
							}
							// The page advances only for a non-empty page. For example, if page 1
							// returns 10 orders, pageIndexs becomes 2. If a page is empty, the
							// next pull-up asks for the same page again.
							if (arry.length()>0) {
								pageIndexs+=1;
							}
							// On a reload, a new adapter wraps the same orderList and is set on
							// the list. On a next-page load, the existing adapter only needs
							// notify, since the new orders were added to the list it already
							// holds.
							switch (status) {
							case 1:
									orderadapter = new MyOrderAdapter(getApplicationContext(), orderList);
									all_list.setAdapter(orderadapter);
								break;
							case 2:
									orderadapter.notifyDataSetChanged();
								break;
							}
						} else {
							// For any code other than "200", the empty-data panel replaces the
							// list only when nothing is loaded. A failed next page leaves the rows
							// already shown.
							if (orderList.size()==0) {
								date_no.setVisibility(View.VISIBLE);
								network_no.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.GONE);
							}
						}
						// Reached after both a 200 page and a non-200 code, so the spinner
						// matching status is closed either way.
						sendEmptyMessages();
					} catch (JSONException e) {
						e.printStackTrace();
						sendEmptyMessages();
					}
				}
			}
		}
	}
	
	/**
	 * Builds one row per order. Which action buttons a row shows depends on the order's status
	 * string, and each button starts its own task for that order.
	 */
	private class MyOrderAdapter extends BaseAdapter{
		private Context context;
		/**
		 * The same list object as the activity's orderList, so appends there appear after
		 * notifyDataSetChanged.
		 */
		private List<OrderBean>orderbean;
		private LayoutInflater inflater;
		public MyOrderAdapter(Context context,List<OrderBean>orderbean){
			this.context=context;
			this.orderbean=orderbean;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return orderbean.size();
		}

		@Override
		public Object getItem(int arg0) {
			return orderbean.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position is used as the id; orders have no numeric id here.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			// View-holder pattern: views are looked up once per inflated row, kept in the tag and
			// reused when the list recycles the row.
			if (arg1 == null) {
				arg1 = inflater.inflate(R.layout.raw_order_item, null);
				holder= new ViewHolder();
				holder.text_status=(TextView) arg1.findViewById(R.id.text_status);//订单状态
				holder.order_notext=(TextView) arg1.findViewById(R.id.order_notext);//订单号
				holder.real_pay=(TextView) arg1.findViewById(R.id.real_pay);//总价格
				holder.text_feemoney=(TextView) arg1.findViewById(R.id.text_feemoney);
				holder.del_order=(Button) arg1.findViewById(R.id.del_orders);//删除订单
				holder.btn_pays=(Button) arg1.findViewById(R.id.btn_pays);
				holder.btn_remindsend=(Button) arg1.findViewById(R.id.btn_remindsend);//提醒发货
				holder.btn_sureship=(Button) arg1.findViewById(R.id.btn_sureship);//确认收货
				holder.raw_order_rela=(LinearLayout) arg1.findViewById(R.id.raw_order_rela);//订单布局
				holder.remind_btn=(Button) arg1.findViewById(R.id.remind_btn);//提醒状态
				holder.list_order=(MyListViewHigh) arg1.findViewById(R.id.list_order);//列表订单显示
				holder.cancel_orders=(Button) arg1.findViewById(R.id.cancel_orders);//取消订单
				holder.btn_refused=(Button) arg1.findViewById(R.id.btn_refused);//退货
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			// bean is final so the click listeners below refer to the order bound in this call.
			// Because rows are reused, each status branch sets the visibility of the buttons it
			// handles. A status that matches no branch leaves the previous settings in place.
			final OrderBean bean=orderbean.get(arg0);
			String strstatus=bean.getStatus();
			holder.order_notext.setText(getResources().getString(R.string.order_hao)+bean.getOrder_no());
			// Status "1": cancel and pay are shown, and the status line shows add_time through the
			// order_time format.
			if ("1".equals(strstatus)) {//为未付款
				holder.text_status.setVisibility(View.VISIBLE);
				holder.cancel_orders.setVisibility(View.VISIBLE);//取消订单
				holder.btn_pays.setVisibility(View.VISIBLE);//立即付款
				holder.text_status.setText(String.format(getResources().getString(R.string.order_time),bean.getAdd_time()));//创建时间
				holder.del_order.setVisibility(View.GONE);//删除订单
				holder.btn_remindsend.setVisibility(View.GONE);//提醒发货
				holder.btn_sureship.setVisibility(View.GONE);//确认收货
				holder.remind_btn.setVisibility(View.GONE);//提醒状态
				holder.btn_refused.setVisibility(View.GONE);//申请退货
			}
			// Status "2": the status line shows payment_time. A user_warn of "False" shows
			// remind_btn and hides btn_remindsend; any other value, including null, shows
			// btn_remindsend styled blue and hides remind_btn.
			if ("2".equals(strstatus)) {//为已付款
				holder.text_status.setVisibility(View.VISIBLE);
				holder.cancel_orders.setVisibility(View.GONE);//取消订单
				holder.text_status.setText(String.format(getResources().getString(R.string.pay_time),bean.getPayment_time()));//支付时间
				holder.del_order.setVisibility(View.GONE);//删除订单
				holder.btn_pays.setVisibility(View.GONE);
				holder.btn_sureship.setVisibility(View.GONE);//确认收货
				holder.btn_refused.setVisibility(View.GONE);//申请退货
				String warnstr=bean.getUser_warn();
				if ("False".equals(warnstr)) {
					holder.remind_btn.setVisibility(View.VISIBLE);
					holder.btn_remindsend.setVisibility(View.GONE);//提醒发货
				}else {//已提醒发货
					holder.btn_remindsend.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue));//提醒发货	
					holder.btn_remindsend.setTextColor(Color.WHITE);
					holder.btn_remindsend.setText(getResources().getString(R.string.remind_delivery));
					holder.btn_remindsend.setVisibility(View.VISIBLE);//提醒发货
					holder.remind_btn.setVisibility(View.GONE);//提醒状态
				}
			}
			// Status "6": btn_refused is the only action button shown, and the status line uses
			// add_time.
			if ("6".equals(strstatus)) {//拒收
				holder.text_status.setVisibility(View.VISIBLE);
				holder.cancel_orders.setVisibility(View.GONE);//取消订单
				holder.btn_pays.setVisibility(View.GONE);
				holder.text_status.setText(String.format(getResources().getString(R.string.order_time),bean.getAdd_time()));//创建时间
				holder.del_order.setVisibility(View.GONE);//删除订单
				holder.btn_remindsend.setVisibility(View.GONE);//提醒发货
				holder.btn_sureship.setVisibility(View.GONE);//确认收货
				holder.remind_btn.setVisibility(View.GONE);//提醒状态
				holder.btn_refused.setVisibility(View.VISIBLE);//申请退货
			}
			// Status "3": the confirm-receipt button is shown blue and made clickable again, since
			// a reused row may carry a button a previous SureTask disabled. The status line
			// formats accept_name.
			if ("3".equals(strstatus)) {//已出库
				holder.text_status.setVisibility(View.VISIBLE);
				holder.cancel_orders.setVisibility(View.GONE);//取消订单
				holder.btn_refused.setVisibility(View.GONE);//申请退货
				holder.text_status.setText(String.format(getResources().getString(R.string.suresond_time),bean.getAccept_name()));//收货人
				holder.btn_sureship.setVisibility(View.VISIBLE);//确认收货
				holder.del_order.setVisibility(View.GONE);//删除订单
				holder.btn_remindsend.setVisibility(View.GONE);//提醒发货
				holder.btn_pays.setVisibility(View.GONE);
				holder.remind_btn.setVisibility(View.GONE);//提醒状态
				holder.btn_sureship.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue));//确认收货	
				holder.btn_sureship.setTextColor(Color.WHITE);
				holder.btn_sureship.setText(getResources().getString(R.string.sure_ship));
				holder.btn_sureship.setClickable(true);
			}
			// Status "4": delete is shown, and the status line uses complete_time through
			// getgood_time.
			if ("4".equals(strstatus)) {//已完成
				holder.text_status.setVisibility(View.VISIBLE);
				holder.btn_refused.setVisibility(View.GONE);//申请退货
				holder.cancel_orders.setVisibility(View.GONE);//取消订单
				holder.text_status.setText(String.format(getResources().getString(R.string.getgood_time),bean.getComplete_time()));//收货时间
				holder.btn_sureship.setVisibility(View.VISIBLE);//确认收货
				holder.del_order.setVisibility(View.VISIBLE);//删除订单
				holder.btn_remindsend.setVisibility(View.GONE);//提醒发货
				holder.btn_pays.setVisibility(View.GONE);
				holder.btn_sureship.setVisibility(View.GONE);//确认收货
				holder.remind_btn.setVisibility(View.GONE);//提醒状态
			}
			// Status "7" matches "4" for the buttons and the time line: delete is shown, and the
			// other actions are hidden.
			if ("7".equals(strstatus)) {//5星好评
				holder.text_status.setVisibility(View.VISIBLE);
				holder.cancel_orders.setVisibility(View.GONE);//取消订单
				holder.text_status.setText(String.format(getResources().getString(R.string.getgood_time),bean.getComplete_time()));//收货时间
				holder.del_order.setVisibility(View.VISIBLE);//删除订单
				holder.btn_sureship.setVisibility(View.GONE);//确认收货
				holder.btn_remindsend.setVisibility(View.GONE);//提醒发货
				holder.btn_pays.setVisibility(View.GONE);
				holder.remind_btn.setVisibility(View.GONE);//提醒状态
				holder.btn_refused.setVisibility(View.GONE);//申请退货
			}
			// Status "5": the status line is hidden and delete is the only action shown.
			if ("5".equals(strstatus)) {//订单终止
				holder.text_status.setVisibility(View.GONE);
				holder.del_order.setVisibility(View.VISIBLE);//删除订单
				holder.btn_sureship.setVisibility(View.GONE);//确认收货
				holder.btn_remindsend.setVisibility(View.GONE);//提醒发货
				holder.btn_pays.setVisibility(View.GONE);
				holder.remind_btn.setVisibility(View.GONE);//提醒状态
				holder.btn_refused.setVisibility(View.GONE);//申请退货
			}
			// A new ItemAdapter is built on every bind. It receives the order's status so each
			// goods row can show text that matches the order.
			ItemAdapter itemAdapter=null;
			List<OrderGoodsBean>info=bean.getGoodsInfs();
			itemAdapter=new ItemAdapter(context, info, bean.getStatus());
			holder.list_order.setAdapter(itemAdapter);
			// Both amounts are shown exactly as the server sent them, inserted through format
			// strings.
			holder.real_pay.setText(String.format(getResources().getString(R.string.real_pay),bean.getPay_amount()));//总共花费
			holder.text_feemoney.setText(String.format(getResources().getString(R.string.freight_str),bean.getExpress_fee()));//快递费用
			// An empty pay_amount is sent as "0.00". PaymentCentre receives the amount as "price"
			// and the order number as "orderNo".
			holder.btn_pays.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String paymony=bean.getPay_amount();
					if ("".equals(paymony)) {
						paymony="0.00";
					}
					Intent intent=new Intent(MyOrderActivity.this, PaymentCentre.class);
					intent.putExtra("price", paymony);
					intent.putExtra("orderNo", bean.getOrder_no());
					startActivity(intent);
				}
			});
			// The button is disabled before its task starts, so repeated taps cannot send
			// duplicate requests; the task's onPostExecute re-enables it. Listeners are replaced
			// on every bind, so a reused row always acts on the current order.
			final Button sureship=holder.btn_sureship;
			holder.btn_sureship.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					sureship.setClickable(false);
					// Posts this order's id to the receipt endpoint. On success, the task reloads
					// the whole list from page 1.
					new SureTask(bean.getId(),sureship).execute((Void) null);
				}
			});
			final Button remind =holder.btn_remindsend;
			// Remind-shipment follows the same disable-then-request pattern. After a successful
			// reload, the server's user_warn value decides which remind button the row shows.
			holder.btn_remindsend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					remind.setClickable(false);
					new OrderWarnTask(bean.getId(),remind).execute((Void) null);
				}
			});
			//删除订单
			final Button delorder=holder.del_order;
			// Delete uses the order id. A successful reload drops the order if the server no
			// longer lists it.
			holder.del_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					delorder.setClickable(false);
					new DelOrderTask(bean.getId(),delorder).execute((Void) null);
				}
			});
			//取消订单
			final Button cancel=holder.cancel_orders;
			// Cancel uses the order id and sends an empty message text.
			holder.cancel_orders.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					cancel.setClickable(false);
					new OrderCancelTask(bean.getId(), cancel).execute((Void) null);
				}
			});
			
			// The bound row is returned even when it was reused from an earlier call.
			return arg1;
		}
		
	}
	//订单列表ListView
	class ViewHolder{
		TextView text_status;//支付状态
		TextView order_notext;//订单号
		TextView real_pay;//总价格
		TextView text_feemoney;//运费
		Button del_order;//删除订单
		Button btn_pays;//立即付款
		Button btn_remindsend;//提醒发货
		Button btn_sureship;//确认收货
		LinearLayout raw_order_rela;//订单编号布局
		Button remind_btn;//提醒发货状态
		MyListViewHigh list_order;//订单具体信息列表
		Button cancel_orders;//取消订单
		/**
		 * Made visible only for status "6"; other statuses hide it.
		 */
		Button btn_refused;
	}
	/**
	 * Lists the goods of one order. One order status string applies to every row and selects the
	 * label or the thumb button each row shows.
	 */
	public class ItemAdapter extends BaseAdapter{
		private Context context;
		private List<OrderGoodsBean>goods;
		private LayoutInflater infoInflater;
		private String status;//状态
		/**
		 * Private, and built only by MyOrderAdapter.getView, which passes the order's goods list
		 * and status.
		 */
		private ItemAdapter(Context context,List<OrderGoodsBean>goods,String status){
			this.context=context;
			this.goods=goods;
			infoInflater=LayoutInflater.from(context);
			this.status=status;
		}
		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int arg0) {
			return goods.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			Viewholders viewholders;
			// The same view-holder pattern as the order rows: the lookups run once per inflated
			// goods row.
			if (arg1 == null) {
				arg1 = infoInflater.inflate(R.layout.child_order_item, null);
				viewholders= new Viewholders();
				viewholders.round_iamge=(ImageView) arg1.findViewById(R.id.round_iamge);//图片
				viewholders.text_piace=(TextView) arg1.findViewById(R.id.text_piace);//价格
				viewholders.text_modler=(TextView) arg1.findViewById(R.id.text_modler);//型号
				viewholders.text_title=(TextView) arg1.findViewById(R.id.text_title);//商品标题
				viewholders.text_content=(TextView) arg1.findViewById(R.id.text_content);//文本内容
				viewholders.text_num=(TextView) arg1.findViewById(R.id.text_num);//数量
				viewholders.image_thumb=(ImageButton) arg1.findViewById(R.id.image_thumb);//点赞
				viewholders.text_states=(TextView) arg1.findViewById(R.id.text_states);//状态
				arg1.setTag(viewholders);
			} else {
				viewholders = (Viewholders) arg1.getTag();
			}
			final OrderGoodsBean info=goods.get(arg0);
			String imagestr=info.getGoods_img_src();
			// An empty image path shows default_pic. Any other value is passed to
			// bitmapUtils.display, which loads it into the view.
			if ("".equals(imagestr)) {
				viewholders.round_iamge.setImageDrawable(getResources().getDrawable(R.drawable.default_pic));
			}else{
				bitmapUtils.display(viewholders.round_iamge, imagestr);
			}
			String strstatus=status;
			// Each status sets both the thumb and the label visibility, so a reused row does not
			// keep the state of another order.
			if ("1".equals(strstatus)) {//未支付
				viewholders.image_thumb.setVisibility(View.GONE);
				viewholders.text_states.setVisibility(View.VISIBLE);
				viewholders.text_states.setText(getResources().getString(R.string.paying_str));
			}
			// "2" and "6" share the sending_str label.
			if ("2".equals(strstatus)||"6".equals(strstatus)) {//已经支付
				viewholders.image_thumb.setVisibility(View.GONE);
				viewholders.text_states.setVisibility(View.VISIBLE);
				viewholders.text_states.setText(getResources().getString(R.string.sending_str));
			}
			if ("3".equals(strstatus)) {//已经出库
				viewholders.image_thumb.setVisibility(View.GONE);
				viewholders.text_states.setVisibility(View.VISIBLE);
				viewholders.text_states.setText(getResources().getString(R.string.no_goods));
			}
			// "4" is the only status that shows the thumb button instead of a text label.
			if ("4".equals(strstatus)) {//5星好评
				viewholders.image_thumb.setVisibility(View.VISIBLE);
				viewholders.text_states.setVisibility(View.GONE);
			}
			if ("7".equals(strstatus)) {//订单完成
				viewholders.image_thumb.setVisibility(View.GONE);
				viewholders.text_states.setVisibility(View.VISIBLE);
				viewholders.text_states.setText(getResources().getString(R.string.yi_ping));
			}
			if ("5".equals(strstatus)) {//已取消
				viewholders.image_thumb.setVisibility(View.GONE);
				viewholders.text_states.setVisibility(View.VISIBLE);
				viewholders.text_states.setText(getResources().getString(R.string.yi_cancel));
			}
			// The quantity is shown as "x" plus the server value, for example "x2".
			viewholders.text_num.setText("x"+info.getNum());
			viewholders.text_title.setText(info.getGoods_title());
			viewholders.text_content.setText(info.getContents());
			String price=info.getGoods_price();
			// An empty price becomes "0.00", and the yuan sign is prefixed, giving "￥0.00".
			if ("".equals(price)) {
				price="0.00";
			}
			viewholders.text_piace.setText("￥"+price);
			viewholders.text_modler.setText(info.getModel());
			final ImageButton image=viewholders.image_thumb;
			// The status check runs at click time against this adapter's status, so the thumb
			// sends a request only for status "4" orders.
			viewholders.image_thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if ("4".equals(status)) {
						new PinOrderTask(info.getId(), image).execute((Void) null);
					}
				}
			});
			return arg1;
		}
		
	}
	class Viewholders{
		ImageView round_iamge;//圆角照片
		TextView text_piace;//价格
		TextView text_modler;//型号
		TextView text_title;//商品标题
		TextView text_content;//商品内容
		TextView text_num;//商品数量
		ImageButton image_thumb;//点赞赞
		TextView text_states;//订单状态
	}
	/**
	 * 5星好评订单
	 */
	private class PinOrderTask extends AsyncTask<Void, Void, String> {
		/**
		 * id is the goods row id, not the order id. sureship holds the thumb button, which is made
		 * clickable again when the request ends.
		 */
		private String id;
		private ImageButton sureship;
		public PinOrderTask(String id,ImageButton image) {
			this.id = id;
			this.sureship=image;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Unlike the order-action tasks, this request computes the token from
			// BaseApplication.userID and also sends uID. It posts to the comment endpoint with a
			// fixed score of "1" and empty contents.
			NameValuePair token = new BasicNameValuePair("token", MD5.GetMD5Code(BaseApplication.userID));
			NameValuePair uID= new BasicNameValuePair("uID", BaseApplication.userID);
			NameValuePair ids= new BasicNameValuePair("id", id);
			NameValuePair score= new BasicNameValuePair("score", "1");
			NameValuePair contents= new BasicNameValuePair("contents", "");
			String postRequest = HttpClientUtil.sendPostRequest(getApplicationContext(), NetContact.GOODS_COMMENT, token,uID,ids,score,contents);
			return postRequest;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The button is re-enabled before checking the result, so it becomes usable again on
			// every outcome.
			sureship.setClickable(true);
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link),Toast.LENGTH_LONG).show();
			} else {
				if ("01".equals(result)) {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// Code "200" reloads the list from page 1. The server's message is toasted
						// for any code that parses; if message is absent, JSONException is caught
						// after the reload has already started.
						if ("200".equals(code)) {
							updateHeardInfo();
						}
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 确认收货
	 */
	private class SureTask extends AsyncTask<Void, Void, String> {
		/**
		 * Confirms receipt of one order. The token is computed from the order id, and the request
		 * posts orderID to the receipt endpoint.
		 */
		String id;
		private Button sureship;
		public SureTask(String id,Button sureship) {
			this.id = id;
			this.sureship=sureship;
		}

		// 重写doInBackground()方法
		@Override
		protected String doInBackground(Void... arg0) {
			NameValuePair token = new BasicNameValuePair("token", MD5.GetMD5Code(id));
			NameValuePair valueId = new BasicNameValuePair("orderID", id);
			String postRequest = HttpClientUtil.sendPostRequest(getApplicationContext(), NetContact.ORDER_RECEIPT, token,valueId);
			return postRequest;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Re-enables the button that the click handler disabled, whatever the outcome.
			sureship.setClickable(true);
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link),Toast.LENGTH_LONG).show();
			} else {
				if ("01".equals(result)) {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// A successful confirm reloads page 1 so the row is rebuilt with the
						// status the server now reports.
						if ("200".equals(code)) {
							updateHeardInfo();
						}
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 提醒发货
	 */
	private class OrderWarnTask extends AsyncTask<Void, Void, String> {
		/**
		 * Sends the remind-shipment request for one order. The token and orderID are both derived
		 * from the order id, as in SureTask.
		 */
		private String id;
		private Button sureship;
		public OrderWarnTask(String id,Button sureship) {
			this.id = id;
			this.sureship=sureship;
		}

		// 重写doInBackground()方法
		@Override
		protected String doInBackground(Void... arg0) {
			NameValuePair token = new BasicNameValuePair("token", MD5.GetMD5Code(id));
			NameValuePair valueId = new BasicNameValuePair("orderID", id);
			String postRequest = HttpClientUtil.sendPostRequest(getApplicationContext(), NetContact.ORDER_WARN, token,valueId);
			return postRequest;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Re-enabled on every outcome, matching the setClickable(false) in the remind click
			// listener.
			sureship.setClickable(true);
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link),Toast.LENGTH_LONG).show();
			} else {
				if ("01".equals(result)) {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// A reload on success refetches user_warn, which switches the row between
						// btn_remindsend and remind_btn.
						if ("200".equals(code)) {
							updateHeardInfo();
						}
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	/**
	 * 删除订单
	 */
	private class DelOrderTask extends AsyncTask<Void, Void, String> {
		/**
		 * Deletes one order by posting its id to the delete endpoint. Its result handling matches
		 * the other order-action tasks.
		 */
		private String id;
		private Button sureship;
		public DelOrderTask(String id,Button sureship) {
			this.id = id;
			this.sureship=sureship;
		}

		// 重写doInBackground()方法
		@Override
		protected String doInBackground(Void... arg0) {
			NameValuePair token = new BasicNameValuePair("token", MD5.GetMD5Code(id));
			NameValuePair valueId = new BasicNameValuePair("orderID", id);
			String postRequest = HttpClientUtil.sendPostRequest(getApplicationContext(), NetContact.ORDER_DEL_URL, token,valueId);
			return postRequest;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The delete button is re-enabled on every outcome.
			sureship.setClickable(true);
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link),Toast.LENGTH_LONG).show();
			} else {
				if ("01".equals(result)) {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// Only code "200" reloads the list; any other code just toasts the
						// server's message and keeps the row as it is.
						if ("200".equals(code)) {
							updateHeardInfo();
						}
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Cancels one order. It posts orderID with an empty msg to the cancel endpoint, and its token
	 * comes from the order id.
	 */
	private class OrderCancelTask extends AsyncTask<Void, Void, String> {
		String id;
		private Button sureship;
		public OrderCancelTask(String id, Button sureship) {
			this.id = id;
			this.sureship=sureship;
		}

		// 重写doInBackground()方法
		@Override
		protected String doInBackground(Void... arg0) {
			NameValuePair token = new BasicNameValuePair("token", MD5.GetMD5Code(id));
			NameValuePair valueId = new BasicNameValuePair("orderID", id);
			NameValuePair msg = new BasicNameValuePair("msg","");
			String postRequest = HttpClientUtil.sendPostRequest(getApplicationContext(), NetContact.ORDER_CANCEL, token,valueId,msg);
			return postRequest;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The cancel button is re-enabled on every outcome.
			sureship.setClickable(true);
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link),Toast.LENGTH_LONG).show();
			} else {
				if ("01".equals(result)) {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// Success reloads from page 1, so the cancelled order shows whatever
						// status the server reports under the current tab.
						if ("200".equals(code)) {
							updateHeardInfo();
						}
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
}
