/*
 * Shows ClassifiSmall entries by name and recycles rows through a ViewHolder. Each row tap goes to
 * an optional LayoutItemClickListener with the row position, the entry's id and the row's
 * TextView. Unlike ClassifiBigAdapter, it keeps no selection state and changes no row itself when
 * tapped.
 */
package cn.melvirio.homecustomer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.bean.ClassifiSmall;
import cn.melvirio.homecustomer.interf.LayoutItemClickListener;

import java.util.List;

public class MovieAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and never copied here, so changes made to it show up once
	 * notifyDataSetChanged is called.
	 */
	private List<ClassifiSmall> classifiSmalls;
	private LayoutItemClickListener layoutItemClickListener;
	
	public MovieAdapter(Context context,
			List<ClassifiSmall> classifiSmalls,
			LayoutItemClickListener layoutItemClickListener) {
		super( );
		this.context = context;
		this.classifiSmalls = classifiSmalls;
		this.layoutItemClickListener = layoutItemClickListener;
	}

	@Override
	public int getCount() {
		return classifiSmalls.size();
	}

	@Override
	public Object getItem(int position) {
		return classifiSmalls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classifi_small, null);
			holder.textViewClassifiSmall = (TextView) convertView.findViewById(R.id.textViewClassifiSmall);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final ClassifiSmall classifiSmall = classifiSmalls.get(position);
		holder.textViewClassifiSmall.setText(classifiSmall.getClassifiSmallName());
		// A final copy of holder for the listener. A recycled row keeps its holder, so the
		// TextView passed out is the one now showing this entry.
		final ViewHolder itemHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null listener is allowed, and the tap is then ignored.
				if(layoutItemClickListener != null)
					layoutItemClickListener.onItemClick(position, classifiSmall.getClassifiSmallId(),itemHolder.textViewClassifiSmall);
			}
		});
		
		return convertView;
	}

	final class ViewHolder{
		TextView textViewClassifiSmall;
	}

}
