/*
 * Shows courier receive and send pages in a two-page ViewPager, with tv_receive and tv_send
 * switching to pages 0 and 1 and the info icon opening HistoryRecordActivity. The back text goes
 * through setBack, so closing plays the base class's reverse transition.
 */
package cn.melvirio.homecustomer.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.courieritem.CourierReceivePage;
import cn.melvirio.homecustomer.activity.courieritem.CourierSendPage;

public class CourierActivity extends BaseActivity {
	private ViewPager vpager_courier_content;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_courier_info:
			startNextActivity(HistoryRecordActivity.class);
			break;
		case R.id.tv_receive:
			vpager_courier_content.setCurrentItem(0);
			break;
		case R.id.tv_send:
			vpager_courier_content.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_courier_time);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		setBack(tv_back);

		ImageView iv_courier_info = (ImageView) findViewById(R.id.iv_courier_info);
		iv_courier_info.setOnClickListener(this);

		vpager_courier_content = (ViewPager) findViewById(R.id.vpager_courier_content);

		MyPageAdapter adapter = new MyPageAdapter();
		vpager_courier_content.setAdapter(adapter);

		TextView tv_receive = (TextView) findViewById(R.id.tv_receive);
		TextView tv_send = (TextView) findViewById(R.id.tv_send);
		tv_receive.setOnClickListener(this);
		tv_send.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	private class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed at two pages: position 0 is the receive page and any other position is the
			// send page.
			return 2;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View contentView = null;
			if (position == 0) {
				// A new page object is built each time the pager asks for a position, and only its
				// root view is kept.
				contentView = new CourierReceivePage(ctx).getRootView();
			} else {
				contentView = new CourierSendPage(ctx).getRootView();
			}
			((ViewPager) container).addView(contentView);
			// The view itself is returned as the page key, which isViewFromObject compares by
			// identity.
			return contentView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

	}

}
