/*
 * Routes the launch: with no community stored in BaseApplication it opens SelectDisrictActivity,
 * otherwise MainActivity, then finishes so Back does not return here.
 */
package cn.melvirio.homecustomer;

import android.text.TextUtils;
import android.view.View;

import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.activity.SelectDisrictActivity;
import cn.melvirio.homecustomer.application.BaseApplication;

public class SpalishActivity extends BaseActivity {

	@Override
	public void initView() {
		if (TextUtils.isEmpty(BaseApplication.community)) {
			startNextActivity(SelectDisrictActivity.class);
		} else {
			startNextActivity(MainActivity.class);
		}
		finish();
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
	}

}
