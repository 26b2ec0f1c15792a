/*
 * Callback for a view click, passing a string tag and the view.
 */
package cn.melvirio.homecustomer.interf;

import android.view.View;

public interface ViewClickListener {

	public void onViewClick(String tag, View view);

}
