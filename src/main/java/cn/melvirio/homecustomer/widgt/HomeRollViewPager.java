/*
 * Auto-advancing pager: rollTask moves to the next page every ROLL_DELAY ms and reposts itself,
 * while a page-change listener recolors the dots built by initPointList. Rolling runs only while
 * attached to a window, guarded by the rolling flag, and setMyAdapter restarts it from page 0.
 */
package cn.melvirio.homecustomer.widgt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.adapter.PagerBaseAdapter;

/**
 * 首页广告轮播：每隔几秒自动翻到下一页，下方圆点标出当前页
 */
public class HomeRollViewPager extends ViewPager {
	private static final long ROLL_DELAY = 4000;
	private Handler handler = new Handler(Looper.getMainLooper());
	private LinearLayout dots;
	private int pointCount;
	/**
	 * Guards against posting rollTask twice, which would turn pages more often than ROLL_DELAY.
	 */
	private boolean rolling;

	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				// With 3 pages this cycles 0, 1, 2, 0; the task reposts itself even with one page,
				// until stopRoll.
				setCurrentItem((getCurrentItem() + 1) % count);
			}
			handler.postDelayed(this, ROLL_DELAY);
		}
	};

	public HomeRollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setOnPageChangeListener replaces any earlier listener, so another such call on this
		// pager would stop the dots from updating.
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPoint(position);
			}
		});
	}

	/**
	 * 在dots中生成count个圆点（先清空旧的）
	 */
	public void initPointList(int count, LinearLayout dots) {
		this.dots = dots;
		this.pointCount = count;
		dots.removeAllViews();
		// 4 dp rounded to pixels: at density 1.5 this is 6 px.
		int margin = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = margin;
			params.rightMargin = margin;
			dots.addView(point, params);
		}
		showPoint(getCurrentItem());
	}

	/**
	 * 设置适配器，从第一页开始自动轮播
	 */
	public void setMyAdapter(PagerBaseAdapter adapter) {
		// Stopping first resets the timer so the first automatic turn comes a full ROLL_DELAY
		// after the new adapter.
		stopRoll();
		setAdapter(adapter);
		setCurrentItem(0);
		showPoint(0);
		startRoll();
	}

	private void showPoint(int position) {
		if (dots == null || pointCount == 0) {
			return;
		}
		// The modulo lets an adapter have more pages than dots: with 3 dots, page 4 lights dot 1.
		int current = position % pointCount;
		for (int i = 0; i < dots.getChildCount(); i++) {
			ImageView point = (ImageView) dots.getChildAt(i);
			point.setImageResource(i == current ? R.drawable.blue_point : R.drawable.light_blue_point);
		}
	}

	private void startRoll() {
		// 未显示在窗口中时不轮播，等onAttachedToWindow再开始
		if (!rolling && getAdapter() != null && getWindowToken() != null) {
			rolling = true;
			handler.postDelayed(rollTask, ROLL_DELAY);
		}
	}

	private void stopRoll() {
		rolling = false;
		handler.removeCallbacks(rollTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startRoll();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopRoll();
		super.onDetachedFromWindow();
	}
}
