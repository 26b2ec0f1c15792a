/*
 * Backs a single-selection list of ClassifiSmall entries. Each row shows the entry's name. The row
 * at selectedPosition gets the selected background colour and every other row gets white. A tap
 * reports the entry's id to the ViewClickListener, moves the selection to that row and calls
 * notifyDataSetChanged so the highlight follows it.
 */
package cn.melvirio.homecustomer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.bean.ClassifiSmall;
import cn.melvirio.homecustomer.interf.ViewClickListener;

import java.util.List;

public class ClassifiBigAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public and held by reference, so outside code may change the list, but it must then call
	 * notifyDataSetChanged so that getCount and getView agree with it.
	 */
	public List<ClassifiSmall> classifiSmalls;
	private ViewClickListener viewClickListener;
	
	/**
	 * Starts at 0, so the first row is highlighted before any tap. Only an equality check uses it,
	 * so a value outside 0..getCount()-1 leaves no row highlighted.
	 */
	private int selectedPosition = 0;
	
	public ClassifiBigAdapter(Context context,
			List<ClassifiSmall> classifiSmalls,
			ViewClickListener viewClickListener) {
		super( );
		this.context = context;
		this.classifiSmalls = classifiSmalls;
		this.viewClickListener = viewClickListener;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params of the item's root are not taken
			// from the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classifi_big, null);
			holder.textViewClassifiBig = (TextView) convertView.findViewById(R.id.textViewClassifiBig);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		 // Both branches set a colour because rows are recycled: a reused row may still carry the
		 // selected colour from the position it showed before.
		 if( selectedPosition == position ){ 
	         //设置当前选中item的背景色 
	         holder.textViewClassifiBig.setBackgroundColor(context.getResources().getColor(R.color.list_item_selected)); 
	        } 
	        else{ 
	         //设置未选中item的背景色 
	         holder.textViewClassifiBig.setBackgroundColor(context.getResources().getColor(R.color.color_white)); 
	        } 
			
		final ClassifiSmall classifiSmall = classifiSmalls.get(position);
		holder.textViewClassifiBig.setText(classifiSmall.getClassifiSmallName());
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is told first, with null as the second argument, and then the
				// highlight moves. For example, tapping row 3 sets selectedPosition to 3, and the
				// redraw turns row 0 back to white.
				viewClickListener.onViewClick(classifiSmall.getClassifiSmallId(), null);
				setSelectedPosition(position); 
                notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	public void setSelectedPosition(int position) { 
		selectedPosition = position; 
    } 
	final class ViewHolder{
		TextView textViewClassifiBig;
	}

}
