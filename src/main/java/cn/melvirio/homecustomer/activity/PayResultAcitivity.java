/*
 * Shows the payment success layout only; it loads no data and ignores clicks.
 */
package cn.melvirio.homecustomer.activity;

import android.view.View;

import cn.melvirio.homecustomer.R;

public class PayResultAcitivity extends BaseActivity {

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_pay_onsuccess);

	}


	@Override
	public void initData() {

	}

}
