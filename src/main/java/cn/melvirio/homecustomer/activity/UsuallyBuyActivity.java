/*
 * Shows a paged list of goods the logged-in user often buys, fetched from the server and extended
 * page by page as the list is scrolled to its end. initView binds the views. initData sends the
 * request on a worker thread, parses the reply through UsuallyBuyProtocol, and passes the page to
 * the UI thread, which appends it to goodsInfos and builds or refreshes the adapter. pageIndex and
 * loading are shared between the scroll listener and the request: the listener sets loading and
 * advances pageIndex before calling initData, and success or pageBack clears loading on the UI
 * thread. Tapping a row opens goods details, and a row's button adds one unit to the cart.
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
import cn.melvirio.homecustomer.procotol.UsuallyBuyProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用购买
 */
public class UsuallyBuyActivity extends BaseActivity {

	private int pageSize = 20;
	/**
	 * One-based page number; pageBack never lowers it below 1.
	 */
	private int pageIndex = 1;
	//正在加载下一页
	private boolean loading;

	private ListView lv_usuallybut;
	private TextView tv_goods_none;

	private UsuallyBuyProtocol protocol;
	private List<RedInfo> goodsInfos;
	UsuallyBuyAdapter listAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_2shoppingcart:
			// Asks the main activity to select index 4, then closes this screen so that one shows.
			BaseApplication.mainActivity.selectWitch(4);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_usuallybuy);
		tv_goods_none = (TextView) findViewById(R.id.tv_goods_none);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		setBack(tv_back);

		ImageView iv_2shoppingcart = (ImageView) findViewById(R.id.iv_2shoppingcart);
		iv_2shoppingcart.setOnClickListener(this);

		lv_usuallybut = (ListView) findViewById(R.id.lv_usuallybut);
	}

	@Override
	public void initData() {
		// A userID of "0" sends no request, so neither the list nor the empty view is ever shown.
		if (!BaseApplication.userID.equals("0")) {
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					// The URL template is filled with the MD5 of the user ID, the ID itself, the
					// page size and the page index, in that order.
					String requestUrl = String.format(NetContact.USUALLY_BUY_URL,
							MD5.GetMD5Code(BaseApplication.userID), BaseApplication.userID, "" + pageSize,
							"" + pageIndex);
					String result = HttpUtils.get(ctx, requestUrl);
					// TextUtils.isEmpty also covers null. A missing reply undoes the page advance,
					// so the next scroll retries the same index.
					if (TextUtils.isEmpty(result)) {
						pageBack();
						MyUtils.showToast(ctx, "联网失败，请检查网络");
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("code") == 200) {
								if (protocol == null) {
									protocol = new UsuallyBuyProtocol();
								}
								protocol.setJsonData(jsonObject.getJSONArray("data"));
								if (goodsInfos == null) {
									goodsInfos = new ArrayList<>();
								}
								// The page is read here but appended on the UI thread, because the
								// adapter holds the same list.
								final List<RedInfo> page = protocol.getGoodsInfos();
								ThreadUtils.runUIThread(new Runnable() {
									@Override
									public void run() {
										loading = false;
										//列表显示中，只能在主线程中修改
										goodsInfos.addAll(page);
										// Only an empty first page shows the empty view. After
										// that the size stays above zero, and a later empty page
										// just refreshes the list.
										if (goodsInfos.size() > 0) {
											initListView();
										} else {
											tv_goods_none.setVisibility(View.VISIBLE);
										}
									}
								});
							} else {
								// Any code other than 200 rolls the page back, e.g. pageIndex 3
								// returns to 2, so a later scroll requests 3 again.
								pageBack();
								MyUtils.showToast(ctx, "没有了。。。");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pageBack();
						}
					}
				}
			});
		}
	}

	//这一页没有加载到：在主线程中退回页码，下次滑到底重新请求这一页
	private void pageBack() {
		ThreadUtils.runUIThread(new Runnable() {
			@Override
			public void run() {
				// Keeps the index at 1 when the first page fails.
				if (pageIndex > 1) {
					pageIndex--;
				}
				loading = false;
			}
		});
	}

	private void initListView() {
		// The first call creates the adapter and its listeners once. Later calls only refresh
		// them.
		if (listAdapter == null) {
			listAdapter = new UsuallyBuyAdapter(goodsInfos);
			lv_usuallybut.setAdapter(listAdapter);
			lv_usuallybut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RedInfo data = goodsInfos.get(position);
					pop.showGoodsDetail(lv_usuallybut, data.goods_id);
				}
			});
			//上啦加载更多
			lv_usuallybut.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// With 20 rows shown, the last visible position 19 equals count-1 when
					// scrolling stops, so page 2 is requested unless a request is already pending.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == (listAdapter.getCount() - 1) && !loading) {
						loading = true;
						pageIndex++;
						initData();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
		} else {
			listAdapter.setData(goodsInfos);
			listAdapter.notifyDataSetChanged();
		}

	}

	private class UsuallyBuyAdapter extends MyBaseAdapter<RedInfo> {

		public UsuallyBuyAdapter(List<RedInfo> datas) {
			super(datas);
		}

		@Override
		public ViewHolder createViewHolder() {
			return new ViewHolder();
		}

		@Override
		public void initItemView(ViewHolder vh, View convertView) {
			vh.dateTitle = (TextView) convertView.findViewById(R.id.tv_goods_name);
			vh.description = (TextView) convertView.findViewById(R.id.tv_goods_desc);
			// The holder fields are used by their position, not by their names: delete shows the
			// model, and oldPrice is the add-to-cart control.
			vh.delete = (TextView) convertView.findViewById(R.id.tv_goods_formatinfo);
			vh.recomedPrice = (TextView) convertView.findViewById(R.id.tv_price);
			vh.icon = (ImageView) convertView.findViewById(R.id.iv_img);
			vh.oldPrice = (TextView) convertView.findViewById(R.id.tv_add2shoppingcart);
		}

		@Override
		public void initItemData(ViewHolder vh, int position) {
			final RedInfo redInfo = getData().get(position);
			vh.dateTitle.setText(redInfo.goods_name);
			vh.description.setText(redInfo.sub_title);
			vh.delete.setText(redInfo.model);
			vh.recomedPrice.setText(redInfo.price);
			//缩略图
			bitmapUtils.display2(vh.icon, redInfo.img_src, MyUtils.dip2px(ctx, 80), MyUtils.dip2px(ctx, 80));
			//添加购物车
			vh.oldPrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					add2ShoppingCart(redInfo.goods_id, "1");
				}
			});
		}

		@Override
		public View getItemView() {
			return View.inflate(ctx, R.layout.listview_item_usuallybuy, null);
		}
	}
}
