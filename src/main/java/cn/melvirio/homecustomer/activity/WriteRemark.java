/*
 * Remark entry screen: the done button returns the trimmed text as the "content" extra with result
 * code 2, which WriteIndentActivity accepts for request 1. An empty remark shows a toast and keeps
 * the screen open, and back finishes with no result.
 */
package cn.melvirio.homecustomer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.utils.MyUtils;

public class WriteRemark extends BaseActivity {

	private EditText et_beizhu;
	private TextView shopping_cart_back;
	private TextView tv_wancheng;

	@Override
	public void initView() {
		setContentView(R.layout.activity_write_remark);
		shopping_cart_back = (TextView) findViewById(R.id.shopping_cart_back);
		tv_wancheng = (TextView) findViewById(R.id.tv_wancheng);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		shopping_cart_back.setOnClickListener(this);
		tv_wancheng.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_cart_back:
			finish();
			break;
		case R.id.tv_wancheng:
			String content = et_beizhu.getText().toString().trim();
			if (content.isEmpty()) {
				MyUtils.showToast(ctx, "请填写备注内容！");
			} else {
				Intent intetn = new Intent(ctx, WriteIndentActivity.class);
				intetn.putExtra("content", content);
				// Result code 2 is the value WriteIndentActivity checks for before reading
				// "content".
				setResult(2, intetn);
				finish();
			}
			break;
		}
	}

}
