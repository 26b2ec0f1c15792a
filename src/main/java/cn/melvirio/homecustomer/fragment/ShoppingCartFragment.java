/*
 * Shows the logged-in user's shopping cart: it loads the items from the server on every resume and
 * lets the user tick items, change quantities, delete the ticked items or go to checkout. Network
 * calls run off the main thread, through ThreadUtils or an AsyncTask, and any result that changes
 * the list comes back through the Handler, so datas is changed on the thread that created the
 * Handler. Three lists share state: datas backs the adapter, seleckedGoods holds the ticked beans
 * for checkout, and removeDatas holds the beans sent for deletion. sb is one reusable buffer for
 * comma-joined goods IDs, shared by delete and checkout, and total is rebuilt from the selected
 * flags in datas whenever a selection, quantity or deletion changes.
 */
package cn.melvirio.homecustomer.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.homecustomer.LoginActivity;
import cn.melvirio.homecustomer.MainActivity;
import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.WriteIndentActivity;
import cn.melvirio.homecustomer.adapter.CommonAdapter;
import cn.melvirio.homecustomer.adapter.ViewHolder;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.GoodsInfobean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.dialog.Dialognetwork;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends BaseFragment implements OnClickListener {

	private TextView tv_nodata,tv_total;
	private ListView lv_item_shappingcart;
	private LinearLayout ll_nodata_goshopping;
	private TextView tv_nodata_goshopping;
	private TextView tv_gobuy,shopping_cart_delete;
	private RelativeLayout rl_total; 
	private TextView tv_goshopping;
	/**
	 * datas is the adapter's own list, so adding or removing here followed by notifyDataSetChanged
	 * refreshes the ListView; the other two lists hold the same bean instances, which lets
	 * removeAll and contains match them.
	 */
	private List<GoodsInfobean> datas,seleckedGoods,removeDatas;
	/**
	 * Message codes for the handler built in initUiItem; worker threads send them to get view and
	 * list changes run on the handler's thread.
	 */
	public static final int DISPLAY_HAVE_DATA_VIEW = 14;
	public static final int DELE_DATA = 15;
	public static final int DISPLAY_NO_DATA_VIEW = 16;
	private Handler handler;
	/**
	 * Sum of num times price over the selected beans in datas; it is set by countTotalPrice and
	 * passed to checkout as "totalSprice".
	 */
	private float total;
	private ShoppingCartAdapter shoppingCartAdapter;
	private Dialognetwork dialog;
	private View view;
	/**
	 * Builds comma-separated goods ID lists for both the delete request and the checkout intent,
	 * so each use clears it first.
	 */
	private StringBuffer sb;
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_shopping_cart, null);
		initUiItem();
		return view;
	}

	private void initUiItem() {
		// The no-argument Handler binds to the looper of the thread that runs initUiItem, so
		// messages posted from the worker threads below are handled there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DISPLAY_HAVE_DATA_VIEW:
					// onResume clears datas before each fetch, so this addAll does not duplicate
					// items across resumes.
					datas.addAll((List<GoodsInfobean>) msg.obj);// 列表显示中，只能在主线程中修改
					displayHavaDataView();
					shoppingCartAdapter.notifyDataSetChanged();
					break;
				case DELE_DATA:
					// The deleted beans must leave datas and seleckedGoods before removeDatas is
					// cleared, because the clear empties the very list these removeAll calls use.
					datas.removeAll(removeDatas);
					seleckedGoods.removeAll(removeDatas);
					removeDatas.clear();
					// The total is recomputed because the deleted items may have been ticked and
					// counted.
					countTotalPrice(null);
					if(datas.isEmpty()){
						displayNoDataView();
					}else{
						shoppingCartAdapter.notifyDataSetChanged();
					}
					break;
				case DISPLAY_NO_DATA_VIEW:
					displayNoDataView();
					break;
				}
			}
		};
		shopping_cart_delete=(TextView) view.findViewById(R.id.shopping_cart_delete);
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		ll_nodata_goshopping = (LinearLayout) view.findViewById(R.id.ll_nodata_goshopping);
		tv_nodata_goshopping = (TextView) view.findViewById(R.id.tv_nodata_goshopping);
		lv_item_shappingcart = (ListView) view.findViewById(R.id.lv_item_shappingcart);
		rl_total = (RelativeLayout) view.findViewById(R.id.rl_total);
		tv_total=(TextView) view.findViewById(R.id.tv_total);
		tv_goshopping=(TextView) view.findViewById(R.id.tv_goshopping);
		tv_gobuy=(TextView) view.findViewById(R.id.tv_gobuy);

		// A user ID of "0" is treated as not logged in, both here and in onClick and onResume.
		if ("0".equals(BaseApplication.userID)) {
			displayNoLoginView();
		}
		dialog = new Dialognetwork(ctx);
		datas = new ArrayList<GoodsInfobean>();
		seleckedGoods=new ArrayList<GoodsInfobean>();
		sb=new StringBuffer();
		removeDatas=new ArrayList<GoodsInfobean>();
		
		// The adapter is given datas itself, not a copy, which is why the handler edits datas in
		// place.
		shoppingCartAdapter = new ShoppingCartAdapter(ctx, datas, R.layout.item_shopping_cart);
		lv_item_shappingcart.setAdapter(shoppingCartAdapter);	
		tv_gobuy.setOnClickListener(this);
		tv_goshopping.setOnClickListener(this);
		tv_nodata_goshopping.setOnClickListener(this);
		shopping_cart_delete.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_cart_delete:
			// Clears leftovers from an earlier delete so that only the items ticked now are sent.
			if(sb.length()!=0||!removeDatas.isEmpty()){
				sb.delete(0, sb.length());
				removeDatas.clear();
			}
				// Gathers every ticked bean; for example, ticked IDs 12 and 15 give sb "12,15,"
				// and the two beans in removeDatas.
				for (int i = 0; i < datas.size(); i++) {
					GoodsInfobean bean=datas.get(i);
					if(bean.isSelecked()){
						sb.append(bean.getGoodsID()).append(",");
						removeDatas.add(bean);
					}
				}
				if(sb.length()!=0){
					// Strips the trailing comma, so "12,15," becomes "12,15" before it is sent.
					String delID=sb.deleteCharAt(sb.length() - 1).toString();
					deleteShoppingCart(delID);
				}else{
					MyUtils.showToast(ctx, "请选择要删除的选项！");
				}
			
			break;
		case R.id.tv_nodata_goshopping:
			if ("0".equals(BaseApplication.userID)) {
				startNextActivity(LoginActivity.class);
			} else {
				BaseApplication.getMainActivity().back2Homepage();
			}
			break;
		case R.id.tv_gobuy:
			// Checkout needs at least one ticked item; seleckedGoods is kept in step by the
			// checkbox listener in the adapter.
			if(!seleckedGoods.isEmpty()){
				float totalShipment=0;
				if(sb.length()!=0){
					sb.delete(0, sb.length());
				}
				Intent intent=new Intent(ctx,WriteIndentActivity.class);
				for (int i=0;i<seleckedGoods.size();i++) {
					GoodsInfobean goodsInfobean = seleckedGoods.get(i);
					// Shipping is charged per unit, so a shipment of "5.0" with num "2" adds 10.0;
					// both strings must parse as numbers or this throws.
					totalShipment+=Float.parseFloat(goodsInfobean.getShipment())*Integer.parseInt(goodsInfobean.getNum());
					sb.append(goodsInfobean.getGoodsID()).append(",");
				}
				intent.putExtra("totalShipment",totalShipment);
				intent.putExtra("totalSprice",total);
				// sb holds at least one ID here because seleckedGoods is not empty, so removing
				// the last character only drops the trailing comma.
				intent.putExtra("ids", sb.deleteCharAt(sb.length() - 1).toString());
				startActivity(intent);
				((MainActivity)ctx).overridePendingTransition(R.anim.next_in,R.anim.station);

				// Only the list is cleared; the beans keep their selected flag until onResume
				// refetches fresh beans.
				seleckedGoods.clear();
			}else{
				MyUtils.showToast(ctx, "请选择结算的商品！");
			}
			break;
		case R.id.tv_goshopping:
			BaseApplication.getMainActivity().back2Homepage();
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the comma-joined IDs to the delete endpoint on a worker thread; on success the
	 * handler's DELE_DATA case removes removeDatas from the lists.
	 */
	private void deleteShoppingCart(final String delID) {
		dialog.show();
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				// The token is MD5.GetMD5Code applied to the same ID string that is sent as "ids".
				data.add(new BasicNameValuePair("token", MD5.GetMD5Code(delID)));
				data.add(new BasicNameValuePair("ids", delID));
				String result = HttpUtils.post(ctx, NetContact.DELETE_SHOPPING_CART,data);
				if(dialog!=null){
					dialog.dismiss();
				}
				// sb is emptied whatever the outcome, so the next delete or checkout starts from
				// an empty buffer.
				sb.delete(0, sb.length());
				if (result != null) {
					try {
						JSONObject jsonObject=new JSONObject(result);
						String code = jsonObject.getString("code");
						// Only code "200" posts DELE_DATA; for any other code the server's message
						// is shown and the lists stay as they were.
						if("200".equals(code)){
							// Refreshes the cart count held by the main activity after the server
							// has changed the cart.
							BaseApplication.mainActivity.getShoppingCartCount();
							MyUtils.showToast(ctx, "删除成功！");
							handler.sendEmptyMessage(DELE_DATA);
						}else{
							MyUtils.showToast(ctx, jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyUtils.showToast(ctx, "网络连接失败，请检查网络！");
				}
			}
		});
	}
	@Override
	public void onResume() {
		// A logged-in user gets a fresh copy of the cart on every resume, replacing whatever datas
		// held before.
		if (!"0".equals(BaseApplication.userID)) {
			if (!datas.isEmpty()) {
				datas.clear();
			}
			getShoppingCartData(BaseApplication.userID);
		}
		// Resets the shown total and the checkout selection, since the refetched beans start
		// unselected.
		tv_total.setText("0.00");
		seleckedGoods.clear();
		super.onResume();
	}

	private void displayNoLoginView() {
		shopping_cart_delete.setVisibility(View.GONE);
		lv_item_shappingcart.setVisibility(View.GONE);
		rl_total.setVisibility(View.GONE);
		tv_nodata.setVisibility(View.VISIBLE);
		tv_nodata.setText(R.string.shopping_cart_nologin);
		ll_nodata_goshopping.setVisibility(View.VISIBLE);
		tv_nodata_goshopping.setText(R.string.shopping_cart_nologin_gologin);
	}

	private void displayHavaDataView() {
		tv_nodata.setVisibility(View.GONE);
		ll_nodata_goshopping.setVisibility(View.GONE);
		shopping_cart_delete.setVisibility(View.VISIBLE);
		lv_item_shappingcart.setVisibility(View.VISIBLE);
		rl_total.setVisibility(View.VISIBLE);
	}

	private void displayNoDataView() {
		shopping_cart_delete.setVisibility(View.GONE);
		lv_item_shappingcart.setVisibility(View.GONE);
		rl_total.setVisibility(View.GONE);
		tv_nodata.setVisibility(View.VISIBLE);
		tv_nodata.setText(R.string.shopping_cart_nodata);
		ll_nodata_goshopping.setVisibility(View.VISIBLE);
		tv_nodata_goshopping.setText(R.string.shopping_cart_nodata_goshoping);
	}

	/**
	 * @param userID
	 *            获取购物车的数据
	 */
	private void getShoppingCartData(final String userID) {
		// The progress dialog is shown before the request and dismissed when the worker thread
		// finishes, whether or not a result came back.
		dialog.show();
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("token", MD5.GetMD5Code(userID)));
				data.add(new BasicNameValuePair("uID", userID));
				String result = HttpUtils.post(ctx,NetContact.SHOPPING_CART_LISTDATA_URL, data);
				if(dialog!=null){
					dialog.dismiss();
				}
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// Any code other than "200" is shown as an empty cart, not as an error.
						if ("200".equals(code)) {
							JSONArray jsonArray = json.getJSONArray("data");
							List<GoodsInfobean> beans = new ArrayList<GoodsInfobean>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsondata = jsonArray.getJSONObject(i);
								GoodsInfobean bean = new GoodsInfobean();
								bean.setGoodsID(jsondata.getString("id"));
								bean.setName(jsondata.getString("goods_name"));
								bean.setGoodsDetails(jsondata.getString("sub_title"));
								bean.setImageURL(jsondata.getString("img_src"));
								bean.setModel(jsondata.getString("model"));
								bean.setPrice(jsondata.getString("price"));
								bean.setOldPrice(jsondata.getString("old_price"));
								bean.setNum(jsondata.getString("num"));
								bean.setShipment(jsondata.getString("shipment"));
								// Every field is read with getString, so a missing key throws
								// JSONException and the whole list is dropped without changing the
								// view.
								beans.add(bean);
							}
							// The parsed list is handed to the handler as msg.obj so that datas is
							// only changed in handleMessage.
							handler.obtainMessage(DISPLAY_HAVE_DATA_VIEW, beans).sendToTarget();
						} else {
							handler.sendEmptyMessage(DISPLAY_NO_DATA_VIEW);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyUtils.showToast(ctx, "网络连接失败，请检查网络！");
				}
			}
		});
	}
	/** 计算总价
	 * @param bean
	 */
	private void countTotalPrice(GoodsInfobean bean) {
		// The total is rebuilt from scratch over datas using each bean's selected flag; for
		// example, num "3" at price "19.90" adds 59.7, shown as "59.70".
		total=0;
		for (int i = 0; i < datas.size(); i++) {
			GoodsInfobean tempBean = datas.get(i);
			if (tempBean.isSelecked()) {
				 total+=Integer.parseInt(tempBean.getNum())*Float.parseFloat(tempBean.getPrice());			
			}
		}
		DecimalFormat decimalFormat=new DecimalFormat("0.00");
		tv_total.setText(decimalFormat.format(total));
	}

	/**
	 * @param goodsID
	 * @param displaycountCount
	 *            数量变化了,同步后台
	 */
	private void cartEdit(final String goodsID, final int displaycountCount) {
		// Sends a new quantity without waiting: the caller has already updated the bean and the
		// view, and a failure only shows a toast.
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("token", MD5.GetMD5Code(goodsID)));
				data.add(new BasicNameValuePair("id", goodsID));
				data.add(new BasicNameValuePair("num", displaycountCount + ""));
				String result = HttpUtils.post(ctx, NetContact.CART_EDIT, data);
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						if ("200".equals(code)) {
							BaseApplication.mainActivity.getShoppingCartCount();
						}else{
							MyUtils.showToast(ctx, json.getString("message"));						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyUtils.showToast(ctx, "网络连接失败，请检查网络！");
				}
			}
		});
	}

	/**
	 * Binds one cart row per bean; rows are reused by the ListView, so every listener and checkbox
	 * state is set again on each bind.
	 */
	class ShoppingCartAdapter extends CommonAdapter<GoodsInfobean> {
		public ShoppingCartAdapter(Context context, List<GoodsInfobean> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final GoodsInfobean bean) {
			String oldPriceFormat = ctx.getResources().getString(R.string.shopping_cart_old_price);
			holder.setImageViewURL(R.id.im_item_shoppingcart, bean.getImageURL())
					.setText(R.id.tv_item_shoppingcart_name01, bean.getName())
					.setText(R.id.tv_goods_details, bean.getModel())
					.setText(R.id.tv_price, bean.getPrice())
					.setText(R.id.tv_old_price, String.format(oldPriceFormat, bean.getOldPrice()))
					.setText(R.id.shopping_cart_num, bean.getNum());
					
			TextView oldpriceViea = holder.getView(R.id.tv_old_price);
			// Strikes through the old price so it reads as the price before the discount.
			oldpriceViea.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			final CheckBox cb = holder.getView(R.id.cb_item_shoppingcart);
			if (cb != null) {
				// The checkbox is set from the bean because a reused row may still show the
				// previous bean's state.
				cb.setChecked(bean.isSelecked());
				cb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bean.setSelecked(cb.isChecked());
						// 把被选中的商品遍历出来，然后对他们的价格求和
						if(cb.isChecked()){
							// The contains check keeps a bean from entering seleckedGoods twice if
							// it is ticked again.
							if(!seleckedGoods.contains(bean)){
								seleckedGoods.add(bean);
							}
						}else{
							seleckedGoods.remove(bean);
						}
						countTotalPrice(bean);
					}
				});
			}
			// 控制购买的数量
			final TextView displaycount = holder.getView(R.id.shopping_cart_num);
			displaycount.setText(bean.getNum());
			TextView subtractNum = holder.getView(R.id.tv_shopping_cart_subtractnum);
			TextView addNum = holder.getView(R.id.tv_shopping_cart_addnum);
			addNum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int displaycountCount = Integer.parseInt(bean.getNum());
					// 999 is the upper limit; at that count the plus button does nothing.
					if (displaycountCount == 999) {
						// 特么的已经最大了，还点，逗玩呢
					} else {
						displaycountCount++;
						// Increasing goes through CartEditTask, which changes the bean and the
						// view only after the server accepts the new count.
						new CartEditTask(bean.getGoodsID(), displaycountCount,bean, displaycount).execute((Void) null);

					}
				}
			});
			subtractNum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int displaycountCount = Integer.parseInt(bean.getNum());
					// 1 is the lower limit, so the count never drops to zero or below from this
					// button.
					if (displaycountCount == 1) {
						// 加多了，再减就为负数，所以不让减了
					} else {
						displaycountCount--;
						// Decreasing updates the bean and the view at once and reports the new
						// count through cartEdit in the background.
						cartEdit(bean.getGoodsID(), displaycountCount);
						bean.setNum(displaycountCount + "");
						displaycount.setText(displaycountCount + "");
					}
					countTotalPrice(bean);
				}
			});
		}
	}
	/**
	 * Posts one quantity change from the plus button and, on the main thread, applies it to the
	 * bean, the row's TextView and the total once the server replies.
	 */
	private class CartEditTask extends AsyncTask<Void, Void, String>{

		private String goodsID;
		private int displaycountCount;
		private GoodsInfobean bean;
		private TextView displaycount;
		public CartEditTask(String goodsID, int displaycountCount, GoodsInfobean bean, TextView displaycount) {
			super();
			this.goodsID = goodsID;
			this.displaycountCount = displaycountCount;
			this.bean = bean;
			this.displaycount = displaycount;
		}

		@Override
		protected String doInBackground(Void... params) {
			NameValuePair token=new BasicNameValuePair("token", MD5.GetMD5Code(goodsID));
			NameValuePair id=new BasicNameValuePair("id", goodsID);
			NameValuePair num=new BasicNameValuePair("num", displaycountCount+"");
			// The token is MD5.GetMD5Code of the goods ID, the same scheme that cartEdit uses for
			// this endpoint.
			return HttpClientUtil.sendPostRequest(getActivity(), NetContact.CART_EDIT, token,id,num);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
			JSONObject json=new JSONObject(result);
			String code=json.getString("code");
				// On "200" the requested count becomes the bean's num, and the total and the cart
				// count are refreshed.
				if("200".equals(code)){		
					bean.setNum(displaycountCount + "");
					displaycount.setText(displaycountCount + "");
					countTotalPrice(bean);
					BaseApplication.mainActivity.getShoppingCartCount();					
				}else if ("501".equals(code)) {
					displaycountCount--;
					displaycount.setText(displaycountCount + "");
					MyUtils.showToast(ctx, json.getString("message"));
				}else {
					MyUtils.showToast(ctx,json.getString("message"));
				}
			} catch (JSONException e) {
				MyUtils.showToast(ctx, "网络连接失败，请检查网络！");
				e.printStackTrace();
			}
		}
	}
}
