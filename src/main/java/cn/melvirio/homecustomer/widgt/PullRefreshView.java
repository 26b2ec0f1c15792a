/*
 * Vertical container that wraps one content view with a header and footer and turns an over-pull
 * at the content's top or bottom into a refresh callback. onInterceptTouchEvent watches moves and,
 * once checkMode picks a direction, takes the gesture; onTouchEvent then updates the header or
 * footer text and, on release past threshold, calls the listener. Loading flags block new pulls
 * until the caller calls the matching Complete method, and pulling up also needs isshow to be
 * true.
 */
package cn.melvirio.homecustomer.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;

/**
 * 下拉刷新、上拉加载更多的容器：布局中把列表放在里面，
 * 列表顶部继续下拉 -> 头部刷新；列表底部继续上拉 -> 底部加载
 */
public class PullRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullRefreshView view);
	}

	private static final int MODE_NONE = 0;
	private static final int MODE_PULL_DOWN = 1;
	private static final int MODE_PULL_UP = 2;

	/** 为true时才可上拉加载更多 */
	public boolean isshow;

	private View headerView, footerView;
	private View headerProgress, footerProgress;
	private TextView headerText, footerText;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean headerLoading, footerLoading;
	private int mode = MODE_NONE;
	private float startY;
	private int touchSlop;
	private int threshold;// 拉动超过该距离松开才刷新

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, e.g. 120 px at density 2.
		threshold = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerProgress = headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerProgress = footerView.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		headerView.setVisibility(GONE);
		footerView.setVisibility(GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 列表占满头部和底部之间的空间
		View content = getContentView();
		if (content != null) {
			LayoutParams params = (LayoutParams) content.getLayoutParams();
			// Height 0 with weight 1 makes the content fill what header and footer leave, so
			// showing them shrinks the list instead of pushing it off screen.
			params.height = 0;
			params.weight = 1;
			content.setLayoutParams(params);
		}
		// Added after the content was found, so getContentView saw only the inflated children; the
		// header goes first and the footer last.
		addView(headerView, 0);
		addView(footerView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
		this.headerListener = headerListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener) {
		this.footerListener = footerListener;
	}

	/**
	 * 显示头部并回调刷新
	 */
	public void headerRefreshing() {
		// The flag is set before the listener runs, so any pull during the refresh is ignored by
		// checkMode.
		headerLoading = true;
		headerView.setVisibility(VISIBLE);
		headerProgress.setVisibility(VISIBLE);
		headerText.setText("正在刷新...");
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		footerLoading = true;
		footerView.setVisibility(VISIBLE);
		footerProgress.setVisibility(VISIBLE);
		footerText.setText("正在加载...");
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		// Callers must call this when a refresh ends; until then headerLoading blocks every new
		// pull.
		headerLoading = false;
		headerView.setVisibility(GONE);
		headerProgress.setVisibility(GONE);
		headerText.setText("下拉刷新");
	}

	public void onFooterRefreshComplete() {
		footerLoading = false;
		footerView.setVisibility(GONE);
		footerProgress.setVisibility(GONE);
		footerText.setText("上拉加载更多");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The action is compared unmasked, so secondary-pointer events match no case and are
		// ignored.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getRawY();
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			mode = checkMode(ev.getRawY() - startY);
			// Returning true once a mode is chosen takes the rest of the gesture from the child
			// list.
			return mode != MODE_NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getRawY() - startY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getRawY();
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_NONE) {
				// Reached when no child took the gesture, such as a touch on an empty area, so the
				// mode is decided here.
				mode = checkMode(dy);
			}
			if (mode == MODE_PULL_DOWN) {
				headerView.setVisibility(VISIBLE);
				headerText.setText(dy >= threshold ? "松开刷新" : "下拉刷新");
			} else if (mode == MODE_PULL_UP) {
				footerView.setVisibility(VISIBLE);
				footerText.setText(-dy >= threshold ? "松开加载更多" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL never triggers loading; it only hides the header or footer again.
			boolean release = ev.getAction() == MotionEvent.ACTION_UP;
			if (mode == MODE_PULL_DOWN) {
				if (release && dy >= threshold) {
					headerRefreshing();
				} else {
					onHeaderRefreshComplete();
				}
			} else if (mode == MODE_PULL_UP) {
				if (release && -dy >= threshold) {
					footerRefreshing();
				} else {
					onFooterRefreshComplete();
				}
			}
			mode = MODE_NONE;
			break;
		}
		// Always consuming keeps this view receiving the rest of the gesture after DOWN.
		return true;
	}

	// 根据拉动方向和列表位置判断是否开始下拉/上拉
	private int checkMode(float dy) {
		if (headerLoading || footerLoading) {
			return MODE_NONE;
		}
		// With touchSlop 16, a downward move of 20 px at the list top starts a pull-down;
		// pull-down is checked first.
		if (dy > touchSlop && headerListener != null && isContentTop()) {
			return MODE_PULL_DOWN;
		}
		if (dy < -touchSlop && isshow && footerListener != null && isContentBottom()) {
			return MODE_PULL_UP;
		}
		return MODE_NONE;
	}

	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child != footerView) {
				return child;
			}
		}
		return null;
	}

	private boolean isContentTop() {
		View content = getContentView();
		if (content == null) {
			return true;
		}
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			if (list.getChildCount() == 0) {
				return true;
			}
			// At the top only when the first item is visible and not scrolled above the top
			// padding; an empty list counts as top so it can still be refreshed.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return !content.canScrollVertically(-1);
	}

	private boolean isContentBottom() {
		View content = getContentView();
		if (content == null) {
			return false;
		}
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int count = list.getCount();
			// An empty list never counts as bottom, so load-more needs at least one row.
			if (count == 0 || list.getChildCount() == 0) {
				return false;
			}
			View last = list.getChildAt(list.getChildCount() - 1);
			return list.getLastVisiblePosition() == count - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		// Other views ask the platform whether they can still scroll down.
		return !content.canScrollVertically(1);
	}
}
