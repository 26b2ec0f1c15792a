/*
 * Callback for a clicked item, passing its position, text and TextView.
 */
package cn.melvirio.homecustomer.interf;

import android.widget.TextView;

public interface LayoutItemClickListener {

	public void onItemClick(int position, String text, TextView tv);
}
