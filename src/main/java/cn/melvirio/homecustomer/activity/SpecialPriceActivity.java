/*
 * Shows the community's special-price goods as a paged list that grows as the user scrolls.
 * initData fetches page pageIndex for BaseApplication.community_code in a background task and
 * hands the parsed list to showGoods on the UI thread. showGoods appends to goodsInfos, the same
 * list the adapter holds. The scroll listener, added with the first page, raises pageIndex and
 * calls initData again. A failed or empty page rolls pageIndex back, so the next scroll asks for
 * it again.
 */
package cn.melvirio.homecustomer.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.adapter.ShowGoodsAdapter;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.RedInfo;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.GoodsInfoProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 限时特价，每页20条，滑到底部加载下一页
 */
public class SpecialPriceActivity extends BaseActivity {
	/**
	 * 1-based page number sent to the server. It is raised before each next-page request and
	 * lowered again when that page brings nothing.
	 */
	private int pageIndex = 1;
	private GoodsInfoProtocol protocol;
	/**
	 * Shared with ShowGoodsAdapter, so appending here and then calling notifyDataSetChanged shows
	 * the new rows.
	 */
	private List<RedInfo> goodsInfos = new ArrayList<RedInfo>();
	private ListView lv_specialpricegoods;
	private TextView tv_goods_none;
	private ShowGoodsAdapter listAdapter;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_specialprice);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		setBack(tv_back);
		tv_goods_none = (TextView) findViewById(R.id.tv_goods_none);
		lv_specialpricegoods = (ListView) findViewById(R.id.lv_specialpricegoods);
	}

	@Override
	public void initData() {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				String url = String.format(NetContact.SPECIALPRICE_URL,
						BaseApplication.community_code, pageIndex + "");
				String results = HttpUtils.get(ctx, url);
				List<RedInfo> infos = null;
				if (results == null) {
					MyUtils.showToast(ctx, "网络连接失败，请检查网络");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(results);
						if (jsonObject.getInt("code") == 200) {
							// Created once and reused for every page.
							if (protocol == null) {
								protocol = new GoodsInfoProtocol();
							}
							protocol.setJsonData(jsonObject.getJSONArray("data"));
							infos = protocol.getGoodsInfos();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				final List<RedInfo> newInfos = infos;
				// failed is true only when no response came. A non-200 code or bad JSON gives
				// infos null with failed false, which shows as "no goods" and not as a network
				// error.
				final boolean failed = results == null;
				ThreadUtils.runUIThread(new Runnable() {

					@Override
					public void run() {
						showGoods(newInfos, failed);
					}
				});
			}
		});
	}

	/** 显示一页数据；newInfos为null或空表示没有（更多）数据 */
	private void showGoods(List<RedInfo> newInfos, boolean failed) {
		if (newInfos == null || newInfos.size() == 0) {
			// Example: page 3 comes back empty, so pageIndex drops to 2, and the next scroll to
			// the bottom asks for page 3 again. On page 1 the empty label shows instead.
			if (pageIndex > 1) {
				// 下一页没有加载到，下次重新请求这一页
				pageIndex -= 1;
				if (!failed) {
					MyUtils.showToast(ctx, "没有更多特价商品");
				}
			} else {
				if (!failed) {
					MyUtils.showToast(ctx, "暂无特价商品");
				}
				tv_goods_none.setVisibility(View.VISIBLE);
			}
			return;
		}
		goodsInfos.addAll(newInfos);
		initListView();
	}

	private void initListView() {
		// 适配器和监听只设置一次，之后只刷新
		if (listAdapter == null) {
			listAdapter = new ShowGoodsAdapter(ctx, goodsInfos, R.layout.listview_item_specialpricegoods);
			lv_specialpricegoods.setAdapter(listAdapter);
			lv_specialpricegoods.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 停在最后一条时加载下一页
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == (listAdapter.getCount() - 1)) {
						// Runs only when scrolling stops with the last row visible, e.g. 20 rows
						// with a last visible position of 19.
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
			listAdapter.notifyDataSetChanged();
		}
	}
}
