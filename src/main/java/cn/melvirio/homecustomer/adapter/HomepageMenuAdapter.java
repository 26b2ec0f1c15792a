/*
 * Builds the home page's grid of menu cells. Each cell is a TextView made in code, with a title
 * from the homepage_menu_text string array and the icon at the same index in id. A tap goes
 * through GridOnClickListener, which shows a login prompt for every cell while
 * BaseApplication.userID is "0". Otherwise the cell's position picks an activity started through
 * startNextActivity, or a toast for position 6.
 */
package cn.melvirio.homecustomer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvirio.homecustomer.MainActivity;
import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.CourierActivity;
import cn.melvirio.homecustomer.activity.NewGoodsActivity;
import cn.melvirio.homecustomer.activity.ProcurementActivity;
import cn.melvirio.homecustomer.activity.PropertyActivity;
import cn.melvirio.homecustomer.activity.ReserveActivity;
import cn.melvirio.homecustomer.activity.SpecialPriceActivity;
import cn.melvirio.homecustomer.activity.UsuallyBuyActivity;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.utils.MyUtils;

public class HomepageMenuAdapter extends BaseAdapter{
	
	/**
	 * Icons are matched to titles by index, so the string array must have no more than these eight
	 * entries for getTextView to find an icon for every cell.
	 */
	private int id[] = {
			R.drawable.new_specialprice,
			R.drawable.new_newgoods,
			R.drawable.homepage_yuding,
			R.drawable.homepage_woyaomai,
			R.drawable.homepage_daigou,
			R.drawable.homepage_kuaidi,
			R.drawable.homepage_jiazheng,
			R.drawable.homepage_wuye,
	};
	
	private String titles[] ;

	private Context ctx;

	public HomepageMenuAdapter(Context ctx) {

		titles = ctx.getResources().getStringArray(R.array.homepage_menu_text);
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		// The count comes from titles alone, so the icons and the click switch below follow the
		// order of the string array.
		return titles == null ? 0 : titles.length;
	}


	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// No view recycling: convertView is ignored, and every call builds a new TextView and a
		// new listener holding that position.
		View view = getTextView(position);
		view.setOnClickListener(new GridOnClickListener(position));
		return view;
	}
	/**
	 * Casts ctx to MainActivity for the transition animation, so the adapter must be built with a
	 * MainActivity context or the cast fails right after startActivity.
	 */
	public void startNextActivity(Class clazz ){
		ctx.startActivity(new Intent(ctx, clazz));
		((MainActivity)ctx).overridePendingTransition(R.anim.next_in, R.anim.station);
	}
	private TextView getTextView(int position) {
		TextView view = new TextView(ctx);
		view.setText(titles[position]);

		view.setTextColor(ctx.getResources().getColor(R.color.home_textcolor_grey));
		Drawable nav_up = ctx.getResources().getDrawable(id[position]);
		// setCompoundDrawables needs bounds set first. The drawable's minimum width and height are
		// used as its size, so the icon draws at its natural size above the text.
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		view.setCompoundDrawables(null, nav_up, null, null);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		return view;

	}
	class GridOnClickListener implements View.OnClickListener{
		public int position;

		public GridOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// The login check comes before the switch, so every position, including 6, only shows
			// the login prompt while no user is logged in.
			if (BaseApplication.userID.equals("0")) {
				MyUtils.showToast(ctx, "请先进行登录");
			}else {
				switch (position) {
				case 0:
					startNextActivity(SpecialPriceActivity.class);
					
					break;
				case 1:
					startNextActivity(NewGoodsActivity.class);
					
					break;
				case 2:
					startNextActivity(ReserveActivity.class);
					
					break;
				case 3:
					startNextActivity(UsuallyBuyActivity.class);
					
					break;
				case 4:
					startNextActivity(ProcurementActivity.class);
					
					break;
				case 5:
					startNextActivity(CourierActivity.class);
					
					break;
				// Position 6 opens nothing and only shows a toast that the feature is not
				// developed yet.
				case 6:
					MyUtils.showToast(ctx, "开发者很懒，暂未开发该功能，敬请期待。");
					
					break;
									
				case 7:
					startNextActivity(PropertyActivity.class);
					
					break;
				// Positions past 7 do nothing on tap.
				default:
					break;
				}
			}
			
		}
		
	}

}
