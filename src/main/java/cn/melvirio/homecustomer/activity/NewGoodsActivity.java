/*
 * Lists new goods for the user's community in a grid that loads another page whenever the user
 * scrolls to its end. initData fetches one page on a worker thread and posts the parsed items to
 * the main thread. There they are appended to goodsInfos, and initGridView either sets up the grid
 * or refreshes it. The scroll listener raises pageIndex and calls initData again, pageBack lowers
 * it after a failed load, and tapping an item opens its detail popup.
 */
package cn.melvirio.homecustomer.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.adapter.MyBaseAdapter;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.RedInfo;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.NewGoodsInfoProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGoodsActivity extends BaseActivity {
	private NewGoodsInfoProtocol protocol;
	/**
	 * This is sent as the second request value and is never changed here.
	 */
	private String cID = "0";
	private int pageIndex = 1;
	/**
	 * This is the number of items asked for per server page; the end is reached when the last
	 * visible position equals the loaded count minus one.
	 */
	private int pageSize = 18;
	/**
	 * It stays false until the first answer is read. On that first answer a non-200 code only
	 * shows a notice, while on later answers it means there is no further page.
	 */
	private boolean first;

	private TextView tv_goods_none;

	private List<RedInfo> goodsInfos;

	private NewGoodsAdapter gridAdapter;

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
		setContentView(R.layout.activity_newgoods);

		tv_goods_none = (TextView) findViewById(R.id.tv_goods_none);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		setBack(tv_back);

		ImageView iv_2shoppingcart = (ImageView) findViewById(R.id.iv_2shoppingcart);
		iv_2shoppingcart.setOnClickListener(this);

		gv_newgoods = (GridView) findViewById(R.id.lv_newGoods_list);

	}

	private GridView gv_newgoods;

	@Override
	public void initData() {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {

				// The query values, in order, are the community code, cID, an empty value, the
				// page size and the page number, with both numbers sent as strings.
				String url = String.format(NetContact.NEW_GOODS_URL,
						BaseApplication.community_code, cID, "", pageSize + "",
						pageIndex + "");

				String results = HttpUtils.get(ctx,url);

				if (null == results) {
					pageBack();
					MyUtils.showToast(ctx, "网络连接失败，请检查网络");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(results);
						if (protocol == null) {
							protocol = new NewGoodsInfoProtocol();
						}

						if (goodsInfos == null) {
							goodsInfos = new ArrayList<RedInfo>();
						}

						// A non-200 first answer still goes on to parse data and sets first, so
						// every later non-200 answer is treated as the end of the list.
						if (!first) {
							int code = jsonObject.getInt("code");

							if (code != 200) {
								MyUtils.showToast(ctx, "无商品信息");
							}
							first = true;
						} else {

							int code = jsonObject.getInt("code");

							// For later pages, a non-200 code lowers pageIndex again and returns
							// before anything is appended.
							if (code != 200) {
								pageBack();
								MyUtils.showToast(ctx, "无更多新品信息");
								return;
							}
						}

						protocol.setJsonData(jsonObject.getJSONArray("data"));
						final List<RedInfo> page = protocol.getGoodsInfos();

						ThreadUtils.runUIThread(new Runnable() {

							@Override
							public void run() {
								// The grid shows goodsInfos, so it is changed only on the main thread.
								goodsInfos.addAll(page);
								// An empty list after the first load shows tv_goods_none instead
								// of the grid.
								if (goodsInfos.size() > 0) {
									initGridView();
								} else {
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

	/**
	 * Sets up the grid with its click and paging listeners on first load,
	 * afterwards only refreshes the adapter data.
	 */
	private void initGridView() {

		if (gridAdapter == null) {
			gridAdapter = new NewGoodsAdapter(goodsInfos);
			gv_newgoods.setAdapter(gridAdapter);

			gv_newgoods
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							// pos indexes goodsInfos directly, which is the same list the adapter
							// was built with.
							RedInfo data = goodsInfos.get(pos);
							pop.showGoodsDetail(gv_newgoods, data.id);
						}
					});

			gv_newgoods.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Example: with 18 items loaded, the grid coming to rest with position 17
					// visible raises pageIndex to 2 and requests that page.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == (gridAdapter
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
			// goodsInfos has already been extended by the caller, so notifyDataSetChanged redraws
			// the grid with the appended items.
			gridAdapter.setData(goodsInfos);
			gridAdapter.notifyDataSetChanged();
		}

	}

	private class NewGoodsAdapter extends MyBaseAdapter<RedInfo> {

		public NewGoodsAdapter(List<RedInfo> datas) {
			super(datas);
		}

		@Override
		public ViewHolder createViewHolder() {
			return new ViewHolder();
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			// The holder fields are used as named: dateTitle gets the name, description the
			// subtitle, delete the model, recomedPrice the price, oldPrice good_num and icon the
			// picture.
			vh.dateTitle = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			vh.description = (TextView) convertView
					.findViewById(R.id.tv_goods_desc);
			vh.delete = (TextView) convertView
					.findViewById(R.id.tv_goods_formatinfo);
			vh.recomedPrice = (TextView) convertView.findViewById(R.id.tv_money);
			vh.oldPrice = (TextView) convertView.findViewById(R.id.tv_zan);
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_img);

		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			RedInfo redInfo = this.getData().get(position);
			vh.dateTitle.setText(redInfo.goods_name);
			vh.description.setText(redInfo.sub_title);
			vh.delete.setText(redInfo.model);
			vh.recomedPrice.setText(redInfo.price);
			// good_num is shown in parentheses, so 12 becomes "(12)".
			vh.oldPrice.setText("(" + redInfo.good_num + ")");
			// The image is loaded at 90 dp square, converted to pixels for this device.
			bitmapUtils.display2(vh.icon, redInfo.img_src,
					MyUtils.dip2px(ctx, 90), MyUtils.dip2px(ctx, 90));
		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.listitem_newgoods, null);
		}

	}

}
