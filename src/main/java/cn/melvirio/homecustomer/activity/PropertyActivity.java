/*
 * Shows a three-page ViewPager whose pages come from NotifyPage, ActivePage and NeedRepairPage,
 * with three text tabs that jump the pager to pages 0, 1 and 2. initView inflates the layout,
 * routes tab clicks to onClick, attaches the back button and installs the adapter last, once the
 * pager has been looked up; initData does nothing. The tab-to-position mapping in onClick must
 * stay in step with the cases in instantiateItem and with getCount.
 */
package cn.melvirio.homecustomer.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.property.ActivePage;
import cn.melvirio.homecustomer.activity.property.NeedRepairPage;
import cn.melvirio.homecustomer.activity.property.NotifyPage;

public class PropertyActivity extends BaseActivity {

	private TextView tv_receive,tv_send,tv_fix;
	private ViewPager vpager_property_content;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_receive:				//通知公告
			// The null check means a tab click does nothing if the pager has not been looked up.
			if(null != vpager_property_content){
				vpager_property_content.setCurrentItem(0);
			} 
			break;
		case R.id.tv_send:					//小区活动
			if(null != vpager_property_content){
				vpager_property_content.setCurrentItem(1);
			} 
			break;
		case R.id.tv_fix:					//需要维修
			if(null != vpager_property_content){
				vpager_property_content.setCurrentItem(2);
			} 
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_property);
		tv_receive = (TextView) findViewById(R.id.tv_receive);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_fix = (TextView) findViewById(R.id.tv_fix);
		tv_receive.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_fix.setOnClickListener(this);

		vpager_property_content = (ViewPager) findViewById(R.id.vpager_property_content);

		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		setBack(tv_back);

		// The adapter is set only after the pager reference exists, so the first pages are built
		// as soon as it is attached.
		PropertyAdapter pageAdapter =new PropertyAdapter();
		vpager_property_content.setAdapter(pageAdapter);
	}

	@Override
	public void initData() { 
	}

	/**
	 * 物业页面（通知公告、小区活动、需要维修）的adapter
	 *
	 */
	private class PropertyAdapter extends PagerAdapter{

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's root view itself as the key, so an identity
			// comparison is enough to match a view to its object.
			return view == object;
		}

		@Override
		public int getCount() {
			// Fixed at three, matching the three tabs and the three cases in instantiateItem.
			return 3;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new page object is created on every call, so a page removed by destroyItem and
			// shown again is rebuilt rather than reused.
			View view = null;
			switch (position) {
			case 0:						//通知公告
				view = new NotifyPage(ctx).getRootView();
				break;
			case 1:						//小区活动
				view = new ActivePage(ctx).getRootView();
				break;
			case 2:						//需要维修
				view = new NeedRepairPage(ctx).getRootView();
				break;
			default:
				break;
			}
			// The view must be added to the container before it is returned; destroyItem later
			// removes this same view object.
			container.addView(view);
			return view;
		}

	}
}
