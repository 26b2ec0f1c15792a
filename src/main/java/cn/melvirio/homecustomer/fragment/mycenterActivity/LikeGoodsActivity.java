/*
 * Shows the user's goods list, one page at a time, in a pull-to-refresh ListView, with delete,
 * add-to-cart and detail actions on each row. The field status records whether the current load
 * came from a header pull (1: go back to page 1 and replace the list) or a footer pull (2: append
 * the next page). pageIndexs holds the next page to request and moves forward only when a page
 * returns items. LikeAsyTask runs the request, rebuilds or extends beanlist, and always posts a
 * message to hands so the pull view leaves its refreshing state. A successful delete triggers a
 * full reload from page 1.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.GoodsBean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;
import cn.melvirio.homecustomer.widgt.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeGoodsActivity extends BaseActivity implements PullRefreshView.OnHeaderRefreshListener, PullRefreshView.OnFooterRefreshListener{
	
	private PullRefreshView mPullToRefreshView;
	private ListView list_viewlike;
	private Button image_hisbowback;
	/**
	 * status picks replace (1) or append (2). pageIndexs is the next page to fetch and starts at
	 * 1. pageSize is sent as the page length on every request.
	 */
	private int status = 1,pageIndexs = 1,pageSize = 10;
	
	
	/**
	 * The adapter shares this list by reference, so clearing and refilling it in LikeAsyTask
	 * changes what the adapter shows.
	 */
	private List<GoodsBean> beanlist = new ArrayList<GoodsBean>();
	/**
	 * A new adapter is made on each header load, so this field stays null until the first header
	 * load reaches the list-setting step.
	 */
	private GoodsAdapter goodsAdapter;
	private ImageView text_shop;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_shop:
			BaseApplication.mainActivity.selectWitch(4);
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_like_goods);
		mPullToRefreshView = (PullRefreshView) findViewById(R.id.four_pull_refresh_view);
		list_viewlike =(ListView)findViewById(R.id.list_viewlike);
		image_hisbowback =  (Button) findViewById(R.id.image_hisbowback);
		text_shop = (ImageView) findViewById(R.id.text_shop);
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		text_shop.setOnClickListener(this);
		
		mPullToRefreshView.headerRefreshing();
		mPullToRefreshView.isshow=true;
		setBack(image_hisbowback);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onFooterRefresh(PullRefreshView view) {
		// A footer pull keeps pageIndexs as it is, so it asks for the page after the last
		// non-empty one. For example, after pages 1 and 2 have loaded, pageIndexs is 3.
		status = 2;
		new LikeAsyTask(BaseApplication.userID).execute((Void[])null);
	}

	@Override
	public void onHeaderRefresh(PullRefreshView view) {
		updateHeardInfo();
	}
	
	/**
	 * Resets to page 1 in replace mode. Both a header pull and a successful delete use this, so
	 * the list is fetched again rather than edited locally.
	 */
	private void updateHeardInfo(){
		status = 1;
		pageIndexs = 1;
		new LikeAsyTask(BaseApplication.userID).execute((Void[])null);
	}
	
	/**
	 * Turns the current status into the matching completion message, so only the header or the
	 * footer that started the load is finished.
	 */
	private void sendEmptyMessages(){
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
	 * The Handler is created with the activity, on its thread, so the pull view's completion calls
	 * run on the UI thread.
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
	
	/**
	 * Fills the row_browhist_item layout from GoodsBean entries and reuses recycled row views
	 * through ViewHolder tags.
	 */
	private class GoodsAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<GoodsBean> beanlist ;
		private Context context;
		
		private GoodsAdapter(Context context, List<GoodsBean> beanlist) {
			super();
			this.context=context;
			this.beanlist = beanlist;
			inflater= LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return beanlist.size();
		}

		@Override
		public Object getItem(int position) {
			return beanlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are inflated and looked up only for a new row. A recycled row gets its
			// cached holder back from the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_browhist_item, null);
				holder = new ViewHolder();
				holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
				holder.text_subtitle = (TextView) convertView.findViewById(R.id.text_subtitle);
				holder.text_model = (TextView) convertView.findViewById(R.id.text_model);
				holder.text_price = (TextView) convertView.findViewById(R.id.text_price);
				holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
				holder.btn_dels = (ImageButton)convertView.findViewById(R.id.btn_dels);
				holder.image_shop = (ImageView)convertView.findViewById(R.id.image_shop);
				holder.image_head = (ImageView)convertView.findViewById(R.id.image_head);
				holder.linear_histry = (LinearLayout)convertView.findViewById(R.id.linear_histry);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The bean is final so the click listeners below can capture it. Delete uses its id,
			// while add-to-cart and the detail popup use its info_id.
			final GoodsBean goodbean = beanlist.get(position);
			holder.text_title.setText(goodbean.getGoods_name());
			holder.text_subtitle.setText(goodbean.getSub_title());
			holder.text_model.setText(goodbean.getModel());
			holder.text_price.setText(goodbean.getPrice());
			holder.text_time.setText(goodbean.getTimes());
			
			String strhead = goodbean.getImg_src();
			// An empty image path shows the default picture. Any other value is passed to
			// bitmapUtils for display.
			if("".equals(strhead)){
				holder.image_head.setImageDrawable(getResources().getDrawable(R.drawable.default_pic));
			}else{
				bitmapUtils.display(holder.image_head, strhead);
			}
			
			// Listeners are set again on every bind, so a recycled row always acts on the bean at
			// its current position.
			holder.btn_dels.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new LikeDelAsyTask(goodbean.getId()).execute((Void[])null);
				}
			});
			
			holder.image_shop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddShop(goodbean.getInfo_id());
				}
			});
			
			holder.linear_histry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.showGoodsDetail(LikeGoodsActivity.this.findViewById(R.id.main),goodbean.getInfo_id());
				}
			});
			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView text_title,text_subtitle,text_model,text_price,text_time;
		ImageButton btn_dels;
		ImageView image_shop;
		private ImageView image_head ;
		LinearLayout linear_histry;
	}
	
	/**
	 * Fetches one page using the pageSize and pageIndexs values that are current when the
	 * background work runs.
	 */
	private class LikeAsyTask extends AsyncTask<Void,Void,String>{
		private String uID;

		public LikeAsyTask(String uID) {
			super();
			this.uID = uID;
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			NameValuePair uids = new BasicNameValuePair("uID", uID);
			NameValuePair type = new BasicNameValuePair("type", "1");
			// The paging values are read on the background thread at run time. They are not
			// captured when the task is created.
			NameValuePair pageSizes = new BasicNameValuePair("pageSize", pageSize+"");
			NameValuePair pageIndex = new BasicNameValuePair("pageIndex", pageIndexs+"");
			return HttpClientUtil.sendPostRequest(getApplicationContext(), NetContact.FOOT_PRINTS_LIST, uids,type,pageSizes,pageIndex);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(HttpClientUtil.isExceptionGoingOn(result)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link), Toast.LENGTH_LONG).show();
			}else if("01".equals(result)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
			}else{
				try {
					JSONObject json = new JSONObject(result);
					List<GoodsBean> beans = new ArrayList<GoodsBean>();// 显示中的列表到回答解析完才换掉，随即交给列表
					// A non-200 code toasts the message but still runs the replace/append step
					// below with an empty batch. After a header pull, that leaves the list empty.
					if("200".equals(json.getString("code"))){
						JSONArray jsonarr = json.getJSONArray("data");
						// A missing key in any item throws JSONException, which drops the whole
						// batch. beanlist is untouched in that case, because it is only changed
						// after the loop.
						for(int i = 0;i < jsonarr.length(); i++){
							JSONObject jsonobj = jsonarr.getJSONObject(i);
							GoodsBean bean = new GoodsBean();
							bean.setId(jsonobj.getString("id"));
							bean.setInfo_id(jsonobj.getString("info_id"));
							bean.setCpy_id(jsonobj.getString("cpy_id"));
							bean.setCategory_id(jsonobj.getString("category_id"));
							bean.setGoods_code(jsonobj.getString("goods_code"));
							bean.setGood_num(jsonobj.getString("good_num"));
							bean.setPrice(jsonobj.getString("price"));
							bean.setOld_price(jsonobj.getString("old_price"));
							bean.setImg_src(jsonobj.getString("img_src"));
							bean.setContents(jsonobj.getString("contents"));
							bean.setGoods_name(jsonobj.getString("goods_name"));
							bean.setSales_num(jsonobj.getString("sales_num"));
							bean.setIs_sell(jsonobj.getString("is_sell"));
							bean.setModel(jsonobj.getString("model"));
							bean.setTimes(jsonobj.getString("times"));
							bean.setSub_title(jsonobj.getString("sub_title"));
							beans.add(bean);
						}
						// An empty page leaves pageIndexs where it is, so the next footer pull
						// asks for the same page again. For example, if page 3 comes back empty,
						// pageIndexs stays 3.
						if(jsonarr.length() > 0){
							pageIndexs++;
						}
					}else{
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
					if(status == 1){
						beanlist.clear();
					}
					beanlist.addAll(beans);
					// A header load builds a new adapter and sets it on the list. A footer load
					// relies on the adapter left by an earlier header load and only notifies it.
					switch (status) {
					case 1:
						goodsAdapter = new GoodsAdapter(getApplicationContext(), beanlist);
						list_viewlike.setAdapter(goodsAdapter);
						break;
					case 2:
						goodsAdapter.notifyDataSetChanged();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			sendEmptyMessages();// 加载失败时也结束刷新
		}
	}
	
	/**
	 * Deletes one entry by its id, sending a token that is the MD5 of that id. When the server
	 * answers code 200, the list is reloaded from page 1.
	 */
	private class LikeDelAsyTask extends AsyncTask<Void,Void,String>{
		private String ids;

		public LikeDelAsyTask(String ids) {
			super();
			this.ids = ids;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			NameValuePair token = new BasicNameValuePair("token", MD5.GetMD5Code(ids));
			NameValuePair id = new BasicNameValuePair("ids", ids);
			return HttpClientUtil.sendPostRequest(getApplicationContext(),NetContact.COLLECT_DEL_URL, token,id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(HttpClientUtil.isExceptionGoingOn(result)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link), Toast.LENGTH_LONG).show();
			}else if("01".equals(result)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
			}else{
				try {
					JSONObject json = new JSONObject(result);
					if("200".equals(json.getString("code"))){
						updateHeardInfo();
					}else{
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 添加到购物车
	 */
	private void AddShop(final String goodsId) {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				// Runs on a worker thread through ThreadUtils.runInThread, so the blocking
				// HttpUtils.get stays off the UI thread. The URL format is filled with the MD5 of
				// the user ID, the user ID, the goods ID and the literal "1".
				String url = String.format(NetContact.ADD_2_SHOPPING,
						MD5.GetMD5Code(BaseApplication.userID),
						BaseApplication.userID, goodsId, "1");
				String result = HttpUtils.get(ctx, url);
				// A null result is reported as a network failure. A non-200 code shows nothing,
				// and a parse error only prints the stack trace.
				if (result == null) {
					MyUtils.showToast(ctx, "加入购物车失败，请检查网络");
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 200) {
						MyUtils.showToast(ctx, "加入购物车成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
