/*
 * Base adapter in template-method style. getView builds a row through getItemView,
 * createViewHolder and initItemView only when no recycled view is given, stores the holder as the
 * view's tag, and calls initItemData for every position. The inner ViewHolder is one fixed set of
 * fields shared by all subclasses, and each subclass fills only the fields it needs.
 */
package cn.melvirio.homecustomer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 列表adapter的父类：子类负责创建条目布局、找控件和填充数据
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	private List<T> datas;

	public MyBaseAdapter(List<T> datas) {
		this.datas = datas;
	}

	public List<T> getData() {
		return datas;
	}

	/**
	 * Only replaces the list reference; the caller calls notifyDataSetChanged to redraw.
	 */
	public void setData(List<T> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// 数据还没加载时为null
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Has no null guard. With null data getCount returns 0, so the list never asks for an
		// item.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = getItemView();
			vh = createViewHolder();
			initItemView(vh, convertView);
			convertView.setTag(vh);
		} else {
			// A recycled view already carries its holder, so the find step is skipped and only the
			// data is filled again.
			vh = (ViewHolder) convertView.getTag();
		}
		initItemData(vh, position);
		return convertView;
	}

	/** 创建ViewHolder */
	public abstract ViewHolder createViewHolder();

	/** 找条目里的控件 */
	public abstract void initItemView(ViewHolder vh, View convertView);

	/** 填充条目数据 */
	public abstract void initItemData(ViewHolder vh, int position);

	/** 条目布局 */
	public abstract View getItemView();

	public class ViewHolder {
		public TextView description;
		public TextView dateTitle;
		public TextView delete;
		public TextView recomedPrice;
		public TextView oldPrice;
		public TextView saleCount;
		public TextView add;
		public ImageView icon;
		public ImageView ovalImage;
		public View line;
	}
}
