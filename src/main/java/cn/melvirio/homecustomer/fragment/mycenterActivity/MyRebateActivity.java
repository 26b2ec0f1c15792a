/*
 * Shows the stored balance and opens the withdrawal screen, passing that same balance string
 * along.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.application.BaseApplication;

public class MyRebateActivity extends BaseActivity{
	
	private Button image_hisbowback ;
	private TextView text_withdrawal,text_money;
	private String strmoney;

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_rebate);
		text_withdrawal = (TextView)findViewById(R.id.text_withdrawal);
		image_hisbowback = (Button) findViewById(R.id.image_hisbowback);
		text_money = (TextView) findViewById(R.id.text_money);
		
		text_withdrawal.setOnClickListener(this);
		
		setBack(image_hisbowback);
		// The balance is read once in initView from shared preferences. It defaults to "0.00" when
		// none is stored, and it is inserted into the money_str format.
		strmoney = BaseApplication.preferences.getString("balance","0.00");
		text_money.setText(String.format(getResources().getString(R.string.money_str), strmoney));
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_withdrawal:
			Intent intent = new Intent(this,WithDrawalActivity.class);
			// WithDrawalActivity receives exactly the string shown here, under the key "moneys".
			intent.putExtra("moneys", strmoney);
			startActivity(intent);
			break;
		case R.id.image_hisbowback:
			this.finish();
			break;
		}
	}
	
}
