/*
 * Lays out every adapter item side by side in one horizontal LinearLayout inside a scroll view,
 * and rebuilds all of them whenever the adapter reports a change through the registered observer.
 */
package cn.melvirio.homecustomer.widgt;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 小分类横向条：把adapter的每一项横向排开，可左右滑动
 */
public class MovieLayout extends HorizontalScrollView {
	private LinearLayout container;
	private BaseAdapter adapter;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public MovieLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// This container is the scroll view's only allowed direct child; adding another child to
		// this view throws.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering the old adapter stops its later changes from rebuilding this view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		bindViews();
	}

	// 重新生成所有条目
	private void bindViews() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as convertView creates fresh views on every rebuild; nothing is
			// recycled.
			container.addView(adapter.getView(i, null, container));
		}
	}
}
