/*
 * Generic list adapter over a list the caller owns. getView gets a ViewHolder for the row, reusing
 * the one tagged on convertView, and passes it with the item to the subclass's convert. All rows
 * share one MyBitmapUtils, created in the constructor.
 */
package cn.melvirio.homecustomer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.melvirio.homecustomer.utils.MyBitmapUtils;

import java.util.List;

/**
 * 通用adapter：每个条目用layoutId的布局，子类在convert里填充数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mDatas;
	private int mLayoutId;
	private MyBitmapUtils mBitmapUtils;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mLayoutId = layoutId;
		mBitmapUtils = new MyBitmapUtils(context);
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so changes the caller makes show after
		// notifyDataSetChanged.
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				mLayoutId, mBitmapUtils);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item);
}
