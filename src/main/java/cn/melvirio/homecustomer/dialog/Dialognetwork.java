/*
 * Builds a title-less dialog with a transparent window background from the network loading layout,
 * which a touch outside cannot dismiss.
 */
package cn.melvirio.homecustomer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import cn.melvirio.homecustomer.R;

/**
 * 网络请求时显示的加载对话框
 */
public class Dialognetwork extends Dialog {

	public Dialognetwork(Context context) {
		super(context);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_network);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}
}
