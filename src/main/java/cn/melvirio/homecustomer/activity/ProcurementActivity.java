/*
 * Lists goods from the procurement endpoint for the user's community in a paged ListView, where
 * each row has a button that adds its item to the shopping cart. initData loads one page of
 * pageSize items on a worker thread and posts it to the main thread. There it is appended to
 * goodsInfos, and initListView sets up or refreshes the list. Scrolling to the last row raises
 * pageIndex and loads again, and pageBack lowers it after a failed load.
 */
package cn.melvirio.homecustomer.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.adapter.MyBaseAdapter;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.RedInfo;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.ProcurementProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcurementActivity extends BaseActivity {
	private int pageSize = 20;
	private int pageIndex = 1;
	private boolean first;
	private ProcurementProtocol protocol;

	private List<RedInfo> goodsInfos;


	private TextView tv_goods_none;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_2shoppingcart:
			// Switches the main screen to selection 4 and closes this screen.
			BaseApplication.mainActivity.selectWitch(4);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_procurement);
		tv_goods_none = (TextView) findViewById(R.id.tv_goods_none);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		setBack(tv_back);

		ImageView iv_2shoppingcart = (ImageView) findViewById(R.id.iv_2shoppingcart);
		iv_2shoppingcart.setOnClickListener(this);

		lv_procurnment = (ListView) findViewById(R.id.lv_procurnment);

	}

	@Override
	public void initData() {
		// A userID of "0" makes no request at all, so nothing is listed and the scroll listener is
		// never set up.
		if (BaseApplication.userID .equals("0")) {
			return;
		}
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				String url = String.format(NetContact.PROCUREMENT_URL,
						BaseApplication.community_code, pageSize + "", pageIndex
								+ "");
				String results = HttpUtils.get(ctx,url);

				// TextUtils.isEmpty treats both a null and an empty response as a network failure.
				if (TextUtils.isEmpty(results)) {
					pageBack();
					MyUtils.showToast(ctx, "联网失败，请检查网络");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(results);
						// On the first answer a non-200 code only shows a notice and still goes on
						// to parsing; after that, any non-200 code means there are no more pages.
						if (!first) {

							int code = jsonObject.getInt("code");

							if (code != 200) {
								MyUtils.showToast(ctx, "暂无代购信息");
							}

							first = true;
						} else {

							int code = jsonObject.getInt("code");

							if (code != 200) {
								pageBack();
								MyUtils.showToast(ctx, "没有更多代购商品信息");
								return;
							}
						}
						// The protocol is created on the first parse and reused for every later
						// page.
						if (protocol == null) {
							protocol = new ProcurementProtocol();

						}
						protocol.setJsonData(jsonObject.getJSONArray("data"));

						if (goodsInfos == null) {
							goodsInfos = new ArrayList<RedInfo>();
						}
						final List<RedInfo> page = protocol.getGoodsInfos();

						ThreadUtils.runUIThread(new Runnable() {

							@Override
							public void run() {
								// The list shows goodsInfos, so it is changed only on the main thread.
								goodsInfos.addAll(page);

								// When even the first page is empty, a toast and tv_goods_none are
								// shown instead of the list.
								if (goodsInfos.size() > 0) {
									initListView();
								} else {
									MyUtils.showToast(ctx, "暂无代购商品信息");
									tv_goods_none.setVisibility(View.VISIBLE);
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						pageBack();
					}
				}

			}
		});

	}

	/**
	 * A page that did not load is asked for again on the next scroll to the bottom: pageIndex,
	 * raised by the scroll listener, goes back on the main thread.
	 */
	private void pageBack() {
		ThreadUtils.runUIThread(new Runnable() {

			@Override
			public void run() {
				// The floor of 1 keeps a failed first page from taking pageIndex to 0.
				if (pageIndex > 1) {
					pageIndex -= 1;
				}
			}
		});
	}

	private ListView lv_procurnment;

	private void initListView() {
		// listAdapter is null until the first non-empty page arrives, so the click and scroll
		// listeners are set only once.
		if (listAdapter == null) {
			listAdapter = new ProcurementAdapter(goodsInfos);
			lv_procurnment.setAdapter(listAdapter);

			lv_procurnment
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							RedInfo data = goodsInfos.get(pos);
							pop.showGoodsDetail(lv_procurnment, data.id);
						}
					});

			lv_procurnment.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Example: with 20 rows loaded, coming to rest with row 19 visible requests
					// page 2. If that request fails, pageIndex goes back to 1, so page 2 is asked
					// for again at the next stop at the end.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == (listAdapter
									.getCount() - 1)) {
						pageIndex += 1;
						initData();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});

		} else {
			listAdapter.setData(goodsInfos);
			listAdapter.notifyDataSetChanged();
		}

	}

	ProcurementAdapter listAdapter;

	private class ProcurementAdapter extends MyBaseAdapter<RedInfo> {

		public ProcurementAdapter(List<RedInfo> datas) {
			super(datas);
		}

		@Override
		public ViewHolder createViewHolder() {
			return new ViewHolder();
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			// The holder fields are used as named: delete shows lowest_price, oldPrice shipment,
			// saleCount max_time, recomedPrice price and add the cart button.
			vh.dateTitle = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			vh.description = (TextView) convertView
					.findViewById(R.id.tv_goods_desc);
			vh.delete = (TextView) convertView.findViewById(R.id.tv_startprice);
			vh.oldPrice = (TextView) convertView.findViewById(R.id.tv_peisong);
			vh.saleCount = (TextView) convertView.findViewById(R.id.tv_minute);
			vh.recomedPrice = (TextView) convertView
					.findViewById(R.id.tv_currentprice);
			vh.add = (TextView) convertView.findViewById(R.id.tv_add2shoppingcart);
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_img);
		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			final RedInfo redInfo = this.getData().get(position);
			vh.dateTitle.setText(redInfo.goods_name);
			vh.description.setText(redInfo.sub_title);
			vh.recomedPrice.setText(redInfo.price);
			vh.delete.setText(redInfo.lowest_price);
			bitmapUtils.display2(vh.icon, redInfo.img_src,
					MyUtils.dip2px(ctx, 80), MyUtils.dip2px(ctx, 80));
			vh.oldPrice.setText(redInfo.shipment);
			vh.saleCount.setText(redInfo.max_time);
			// The listener is set again each time a row is bound, so even a reused row view adds
			// the item it now shows, passing its id and "1".
			vh.add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					add2ShoppingCart(redInfo.id, "1");
				}
			});

		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.listview_item_daigou, null);
		}

	}

}
