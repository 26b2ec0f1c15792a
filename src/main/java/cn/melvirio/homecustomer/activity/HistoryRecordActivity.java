/*
 * Shows the user's express delivery history in a ViewPager of two pages that share one record
 * list. The tab labels switch pages, and initData(0) fetches the first server page on a worker
 * thread, then on the main thread appends the records and builds the pager. Later calls with type
 * 1 or 2 reload or page forward and refresh the pages' adapters. historyInfos and pageStart change
 * only on the main thread, while pageIndex moves on the worker thread.
 */
package cn.melvirio.homecustomer.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.courieritem.ReceiveHistoryPage;
import cn.melvirio.homecustomer.activity.courieritem.ToSenderHistoryPage;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.ExpressBean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.ExpressHistoryProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecordActivity extends BaseActivity {

	private ViewPager vpager_history_content;

	@Override
	public void onClick(View v) {
		// Each tab label picks the page of the same order: tv_2sender shows page 0 and
		// tv_send2home shows page 1.
		switch (v.getId()) {
		case R.id.tv_2sender:
			this.vpager_history_content.setCurrentItem(0);
			break;
		case R.id.tv_send2home:
			this.vpager_history_content.setCurrentItem(1);
			break;

		default:
			break;
		}

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_history_record);

		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		setBack(tv_back);

		vpager_history_content = (ViewPager) findViewById(R.id.vpager_history_content);
		TextView tv_2sender = (TextView) findViewById(R.id.tv_2sender);
		TextView tv_send2home = (TextView) findViewById(R.id.tv_send2home);


		tv_2sender.setOnClickListener(this);
		tv_send2home.setOnClickListener(this);

	}

	private List<ExpressBean> historyInfos;
	/**
	 * This is the server page number sent in the request, starting at 1. Only a type 2 load raises
	 * it, and it drops back when that load fails or gets a code other than 200.
	 */
	private int pageIndex = 1;
	private int pageStart;// where the records of server page pageIndex start in historyInfos



	private ToSenderHistoryPage contentView1;
	private ReceiveHistoryPage contentView2;

	/**
	 * type 0 is the first load and builds the pager. type 1 refreshes page one. type 2 moves to
	 * the next server page and refreshes both pages, which show the same list.
	 */
	public synchronized void initData(final int type) {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				if (type == 2) {
					pageIndex += 1;
				}
				// The request names the user twice, once as the MD5 of the user ID and once as the
				// ID itself, and passes pageIndex as a string.
				String url = String.format(NetContact.RXPRESSLIST_URL, MD5
						.GetMD5Code(BaseApplication.userID),BaseApplication.userID,pageIndex+"");
				String results = HttpUtils.get(ctx,url);
				if (null == results) {
					if (type == 2) pageIndex -= 1;// the failed page is asked for again next time
					MyUtils.showToast(ctx, "网络连接失败，请检查网络");
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(results);
						int code = jsonObject.getInt("code");

						if (code == 200) {
							ExpressHistoryProtocol protocol = new ExpressHistoryProtocol();
							protocol.setJsonData(jsonObject.getJSONArray("data"));

							// The list is created on the first 200 response and changed only on the
							// main thread. Each server page is appended; a type 1 load asks for the
							// current page again, so its answer replaces that page's records.
							// It runs at the start of the main-thread task that shows the list.
							final List<ExpressBean> infos = protocol.getHistoryInfos();
							final Runnable addInfos = new Runnable() {

								@Override
								public void run() {
							if (historyInfos == null) {
								historyInfos = new ArrayList<ExpressBean>();
							}
							if (type == 1) {
								// Example: page 1 gave 10 records with pageStart 0, then a type 2
								// load of page 2 gave 8 more, so pageStart is 10 and the size is
								// 18. A type 1 load then asks for page 2 again, clears indices 10
								// to 17 and appends the new answer from index 10.
								historyInfos.subList(pageStart, historyInfos.size()).clear();
							}
							pageStart = historyInfos.size();
							historyInfos.addAll(infos);
								}
							};

							// The records must be in historyInfos before createPageView, because
							// each page is built from that list when the pager instantiates it.
							if (type == 0) {
								ThreadUtils.runUIThread(new Runnable() {

									@Override
									public void run() {
										addInfos.run();
										createPageView();
									}
								});

							} else ThreadUtils.runUIThread(new Runnable() {

								@Override
								public void run() {// 列表只能在主线程中刷新
									addInfos.run();
							if (type == 1) {
								contentView1.adapter
										.setData(historyInfos);
								contentView1.adapter.notifyDataSetChanged();
							} else if (type == 2) {
								// contentView1 and contentView2 exist only after the pager has
								// instantiated its pages, so these refreshes need the type 0 load
								// to have run first.
								contentView2.adapter
										.setData(historyInfos);
								contentView2.adapter.notifyDataSetChanged();
								contentView1.adapter.notifyDataSetChanged();
							}
								}
							});
						} else {
							if (type == 2) pageIndex -= 1;
							MyUtils.showToast(ctx, "没有了。。。");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});

	}

	/**
	 * Setting the adapter makes the pager build its pages through instantiateItem, which reads
	 * historyInfos as it stands then.
	 */
	private void createPageView() {
		MyPageAdapter adapter = new MyPageAdapter();
		vpager_history_content.setAdapter(adapter);
	}

	@Override
	public void initData() {
		initData(0);
	}

	private class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so views match keys by
			// identity.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view;
			// The created page objects are kept in contentView1 and contentView2 so that initData
			// can later refresh their adapters.
			if (position == 0) {
				contentView1 = new ToSenderHistoryPage(
						ctx, historyInfos);
				view = contentView1.getRootView();
			} else {
				contentView2 = new ReceiveHistoryPage(ctx,
						historyInfos);
				view = contentView2.getRootView();
			}
			((ViewPager) container).addView(view);

			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

	}

}
