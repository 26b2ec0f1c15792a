/*
 * List that measures to the height of all its rows.
 */
package cn.melvirio.homecustomer.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在列表中的ListView，按全部内容高度显示
 */
public class MyListViewHigh extends ListView {

	public MyListViewHigh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shifted maximum is the largest size a MeasureSpec holds beside its mode bits;
		// AT_MOST makes ListView add up every row's height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
