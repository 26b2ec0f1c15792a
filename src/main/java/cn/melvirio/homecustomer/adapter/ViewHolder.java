/*
 * Row holder for CommonAdapter. The private constructor inflates layoutId against parent without
 * attaching it and tags the row with itself, so get can pull the holder back from a recycled
 * convertView. getView caches each lookup by id in a SparseArray. setText and setImageViewURL
 * return this, so calls can chain.
 */
package cn.melvirio.homecustomer.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.homecustomer.utils.MyBitmapUtils;

/**
 * CommonAdapter的条目：缓存找到的控件，设置方法可以连着调用
 */
public class ViewHolder {

	private SparseArray<View> mViews;
	private View mConvertView;
	private MyBitmapUtils mBitmapUtils;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			MyBitmapUtils bitmapUtils) {
		mViews = new SparseArray<View>();
		mBitmapUtils = bitmapUtils;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// get reads this tag back when a row is reused.
		mConvertView.setTag(this);
	}

	/** 复用convertView里的ViewHolder，没有就新建 */
	static ViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, MyBitmapUtils bitmapUtils) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, bitmapUtils);
		}
		return (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return mConvertView;
	}

	/** 按id找控件，没有时返回null */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// Found views are stored, so later calls for the same id skip findViewById.
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type throws ClassCastException at
		// the caller's assignment.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	/** 加载网络图片 */
	public ViewHolder setImageViewURL(int viewId, String url) {
		ImageView iv = getView(viewId);
		mBitmapUtils.display(iv, url);
		return this;
	}
}
