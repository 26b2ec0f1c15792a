/*
 * Member-centre menu screen: its two text entries open the notice list and the address list
 * through startNextActivity, and the back image is wired by setBack.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;

public class MemberCenterActivity extends BaseActivity{
	private ImageView center_back;
	private TextView text_notice,text_address;

	@Override
	public void onClick(View v) {
		// Only the two menu entries are registered with this listener, so every other id falls
		// through to the default case and does nothing.
		switch (v.getId()) {
		case R.id.text_notice:
			startNextActivity(OnNoiceActivity.class);
			break;
		case R.id.text_address:
			startNextActivity(AddressListActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_member_center);
		center_back = (ImageView) findViewById(R.id.center_back);
		text_notice = (TextView) findViewById(R.id.text_notice);
		text_address = (TextView) findViewById(R.id.text_address);
		
		setBack(center_back);
		text_notice.setOnClickListener(this);
		text_address.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}

}
