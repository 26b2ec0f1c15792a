/*
 * Shows a bottom popup with one product's details, an image pager, a like button and a quantity
 * stepper, and adds the chosen quantity to the cart when the popup is closed. showGoodsDetail
 * resets state, starts a background fetch of the details and shows the popup. The fetch parses
 * into goodsDetailInfo, then setData fills the views on the UI thread. The popup and its views are
 * built on the first call and reused afterwards, and PopOnClickListener carries the current goods
 * id. Network calls run on ThreadUtils worker threads with view updates posted back to the UI
 * thread, and the host Activity window is dimmed while the popup is open.
 */
package cn.melvirio.homecustomer.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.GoodDetailBean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.GoodsDetailProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartPop {
	public Context ctx;
	private PopupWindow popWindow;
	private MyBitmapUtils bitmapUtils;
	private TextView tv_goods_name,tv_goods_desc,tv_goods_num,tv_format;
	private TextView tv_currentprice,tv_greatnum;
	private ImageView iv_collect,iv_great,iv_jian,iv_jia;
	private EditText et_count;
	/**
	 * Whether the current goods is liked; it drives the like icon in setLoveBg and makes collect
	 * skip the request once true.
	 */
	private boolean isCollected = false;

	public ShoppingCartPop(Context ctx) {
		this.ctx = ctx;
		bitmapUtils = new MyBitmapUtils(ctx);
	}
	public void showGoodsDetail(View parent, String goodsId) {
		goodsDetailInfo = null;// 上一件商品的详情（库存）和喜欢不带给这一件
		isCollected = false;
		this.getData(goodsId);
		// The view tree and listener are created only on the first call; later calls reuse them
		// and just reset their contents.
		if (popWindow == null) {
			View popContentView = View.inflate(ctx, R.layout.popwin_goodsdetail, null);
			vp_img_goodsdesc = (ViewPager) popContentView.findViewById(R.id.vp_img_goodsdesc);
			popWindow = MyUtils.getPopWindow(popContentView);
			popWindow.setWidth(MyUtils.getWindowWidth(ctx));
			iv_close_pop = (ImageView) popContentView.findViewById(R.id.iv_close_pop);
			tv_goods_name = (TextView) popContentView.findViewById(R.id.tv_goods_name);
			tv_goods_desc = (TextView) popContentView.findViewById(R.id.tv_goods_desc);
			tv_currentprice = (TextView) popContentView.findViewById(R.id.tv_currentprice);
			iv_collect = (ImageView) popContentView.findViewById(R.id.iv_collect);
			iv_great = (ImageView) popContentView.findViewById(R.id.iv_great);
			tv_greatnum = (TextView) popContentView.findViewById(R.id.tv_greatnum);
			tv_format = (TextView) popContentView.findViewById(R.id.tv_format);
			tv_goods_num = (TextView) popContentView.findViewById(R.id.tv_goods_num);
			iv_jian = (ImageView) popContentView.findViewById(R.id.iv_jian);
			iv_jia = (ImageView) popContentView.findViewById(R.id.iv_jia);
			et_count = (EditText) popContentView.findViewById(R.id.et_count);

			// popWindow is already assigned above, so the listener's constructor can attach the
			// dismiss handler that restores the window alpha.
			onClickListener = new PopOnClickListener();
			iv_close_pop.setOnClickListener(onClickListener);
			iv_collect.setOnClickListener(onClickListener);
			iv_great.setOnClickListener(onClickListener);
			iv_jian.setOnClickListener(onClickListener);
			iv_jia.setOnClickListener(onClickListener);
		}
		// Points the shared listener at this goods id; setData may later replace it with the id
		// returned by the server.
		onClickListener.goodsID = goodsId;
		// Blanks the previous goods' texts and images so they do not show while the new fetch is
		// still running.
		clearData();
		// Quantity always starts at 0, so closing without touching the stepper adds nothing to the
		// cart.
		et_count.setText("0");
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popWindow.setAnimationStyle(R.style.AnimBottom);
		// Dims the host window to 70% opacity; the dismiss listener sets it back to 1.0.
		setBackAlpha(0.7f);
	}
	private GoodsDetailProtocol protocol;
	/**
	 * Latest parsed details; null until a fetch succeeds, which makes the plus button fall back to
	 * a cap of 99.
	 */
	private GoodDetailBean goodsDetailInfo;
	private PopOnClickListener onClickListener;
	/**
	 * One listener shared by all popup buttons, dispatching on the clicked view id.
	 */
	private class PopOnClickListener implements View.OnClickListener {
		public String goodsID;
		public PopOnClickListener() {
			if(popWindow!=null){
				popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setBackAlpha(1.0f);
					}
				});
			}
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_close_pop:
				if (popWindow != null) {
					popWindow.dismiss();
				}
				// A userID of "0" is treated as not logged in, so closing then only dismisses and
				// adds nothing to the cart.
				if (!BaseApplication.userID.equals("0")) {
					String num = et_count.getText().toString().trim();
					// Empty or "0" quantities are skipped; any other value is sent as typed.
					if (!TextUtils.isEmpty(num) && !num.equals("0")) {
						add2ShoppingCart(goodsID, num);
					}
				}
				break;
			case R.id.iv_collect:
				if (BaseApplication.userID.equals("0")) {
					MyUtils.showToast(ctx, "请先进行登录");
				}else {
					collect(goodsID);
				}
				break;
			case R.id.iv_jian:
				String count1 = et_count.getText().toString().trim();
				if (TextUtils.isEmpty(count1)) {
					et_count.setText("0");
				}else {
					// Minus never goes below 0: "3" becomes "2", and "0" stays "0".
					int cou = Integer.parseInt(count1);
					if (cou==0) {
						et_count.setText("0");
					}else {
						et_count.setText((--cou)+"");
					}
				}
				break;
			case R.id.iv_jia:
				String count2 = et_count.getText().toString().trim();
				if (TextUtils.isEmpty(count2)) {
					et_count.setText("0");
				}else {
					int cou = Integer.parseInt(count2);
					// Plus is capped by the server stock: with stock 5, a count of 5 or more is
					// set to 5 and the method returns without incrementing.
					if (goodsDetailInfo!=null) {
						int num = Integer.parseInt(goodsDetailInfo.goodsInfo.num);
						if (cou>=num) {
							et_count.setText(num+"");
							return;
						}
					}else {
						// Without loaded details the cap is 99.
						if (cou>=99) {
							et_count.setText("99");
							return;
						}
					}
					et_count.setText((++cou)+"");
				}
				break;
			}
		}
	}

	/**
	 * Fetches details for goodsId with the current userID on a worker thread, then hands the
	 * result to the UI thread.
	 */
	private void getData(final String goodsId) {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				String requestUrl = String.format(NetContact.GOODSDETAIL_URL, BaseApplication.userID,goodsId);
				String result = HttpUtils.get(ctx, requestUrl);
				// A null body means the request failed; the views are then cleared on the UI
				// thread.
				if (result == null) {
					MyUtils.showToast(ctx, "网络连接超时");
					ThreadUtils.runUIThread(new Runnable() {

						@Override
						public void run() {
							clearData();
						}
					});
				}else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The protocol parser is created lazily and reused across fetches.
						if (protocol==null) {
							protocol = new GoodsDetailProtocol();
						}
						// Only the "data" array of the response is parsed.
						protocol.setJsonData(jsonObject.getJSONArray("data"));
						goodsDetailInfo = protocol.getGoodsInfo();
						ThreadUtils.runUIThread(new Runnable() {

							@Override
							public void run() {
								setData();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						MyUtils.showToast(ctx, "获取商品详情失败");
					}
				}
			}
		});
	}
	/**
	 * Runs on the UI thread after a successful fetch and fills every text view from goodsInfo.
	 */
	private void setData() {
		if (goodsDetailInfo.goodsInfo!=null) {
			onClickListener.goodsID = goodsDetailInfo.goodsInfo.id;
			tv_goods_name.setText(goodsDetailInfo.goodsInfo.goods_name);
			tv_goods_desc.setText(goodsDetailInfo.goodsInfo.sub_title);
			tv_greatnum.setText("("+goodsDetailInfo.goodsInfo.good_num+")");
			tv_currentprice.setText(goodsDetailInfo.goodsInfo.price);
			tv_format.setText("规格："+goodsDetailInfo.goodsInfo.model);
			tv_goods_num.setText("库存："+goodsDetailInfo.goodsInfo.num+goodsDetailInfo.goodsInfo.unit);
			// is_love "1" means liked and "0" means not liked; any other value leaves isCollected
			// as it was.
			if (goodsDetailInfo.goodsInfo.is_love.equals("1")) {
				isCollected = true;
			}else if (goodsDetailInfo.goodsInfo.is_love.equals("0")) {
				isCollected = false;
			}
			setLoveBg();
		}
		// The pager is replaced only when images exist; otherwise the placeholder page set by
		// clearData stays.
		if (goodsDetailInfo.imgs!=null&&goodsDetailInfo.imgs.size()>0) {
			ImagesPager pageAdapter = new ImagesPager(goodsDetailInfo.imgs);
			vp_img_goodsdesc.setAdapter(pageAdapter);
		}
	}
	
	/**
	 * Posts to the UI thread so it can be called from collect's worker thread as well as from UI
	 * code.
	 */
	private void setLoveBg() {
		ThreadUtils.runUIThread(new Runnable() {
			@Override
			public void run() {
				if (isCollected) {
					iv_collect.setImageResource(R.drawable.goodsdetail_collect);
				}else {
					iv_collect.setImageResource(R.drawable.goodsdetail_nocollect);
				}
			}
		});
	}
	/**
	 * Resets the labels to their empty prefixes and the pager to a single default picture; it
	 * touches views, so call it on the UI thread.
	 */
	private void clearData() {
		tv_goods_name.setText("");
		tv_goods_desc.setText("");
		tv_greatnum.setText("(0)");
		tv_currentprice.setText("");
		tv_format.setText("规格：");
		tv_goods_num.setText("库存：");
		vp_img_goodsdesc.setAdapter(new ImagesPager(null));
		setLoveBg();
	}
	/**
	 * Pager that builds one ImageView per image URL, or a single placeholder page when there are
	 * none.
	 */
	private class ImagesPager extends PagerAdapter{
		private List<String> imgs;
		public ImagesPager(List<String> imgs){
			this.imgs = imgs;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		@Override
		public int getCount() {
			// Null or empty lists still report one page so the default picture shows.
			return (imgs==null||imgs.size()==0)?1:imgs.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(ctx);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// A null list shows default_pic; a non-null list loads the URL at this position
			// through bitmapUtils.
			if (imgs==null) {
				view.setImageResource(R.drawable.default_pic);
			}else {
				bitmapUtils.display(view, imgs.get(position));
			}
			container.addView(view);
			return view;
		}
	}
	private ViewPager vp_img_goodsdesc;
	private ImageView iv_close_pop;
	/**
	 * Casts ctx to Activity and changes the alpha of the whole window, dimming everything behind
	 * the popup.
	 */
	public void setBackAlpha(float f) {
		WindowManager.LayoutParams params = ((Activity) ctx).getWindow().getAttributes();
		params.alpha = f;
		((Activity) ctx).getWindow().setAttributes(params);
	}
	
	/**
	 * synchronized covers only starting the worker thread; the request itself runs without the
	 * lock.
	 */
	public synchronized void collect(String goodsID){
		// Goods that are already liked only get a toast and no request.
		if (isCollected) {
			MyUtils.showToast(ctx, "已添加喜欢");
		}else {
			ThreadUtils.runInThread(new Runnable() {
				
				@Override
				public void run() {
					// The URL takes an MD5 of the userID, the userID itself and the goods id, in
					// that order.
					String requestUrl = String.format(NetContact.COLLECT_URL,
							MD5.GetMD5Code(BaseApplication.userID),
							BaseApplication.userID,goodsID);
					String result = HttpUtils.get(ctx, requestUrl);
					if (result==null) {
						MyUtils.showToast(ctx, "收藏失败，请检查网络");
					}else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The server message is shown whatever the code; only code 200 marks
							// the goods as liked.
							MyUtils.showToast(ctx, jsonObject.getString("message"));
							if (jsonObject.getInt("code")==200) {
								isCollected = true;
								setLoveBg();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	/**
	 * Sends the goods id and the typed quantity to the cart endpoint on a worker thread.
	 */
	private synchronized void add2ShoppingCart(final String goodsId,final String num) {
		ThreadUtils.runInThread(new Runnable() {
			
			@Override
			public void run() {
				String requestUrl = String.format(NetContact.ADD_2_SHOPPING,
						MD5.GetMD5Code(BaseApplication.userID),
						BaseApplication.userID,goodsId,num);
				String result = HttpUtils.get(ctx, requestUrl);
				if (result==null) {
					MyUtils.showToast(ctx, "加入购物车失败，请检查网络");
				}else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// On code 200 the main activity refreshes its cart count and the popup is
						// dismissed on the UI thread; other codes show the server message.
						if (jsonObject.getInt("code")==200) {
							ThreadUtils.runUIThread(new Runnable() {
								@Override
								public void run() {
									BaseApplication.mainActivity.getShoppingCartCount();
									popWindow.dismiss();
								}
							});
						}else {
							MyUtils.showToast(ctx, jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
