/*
 * Shows one notification in detail, using only values passed in the starting Intent's extras;
 * nothing is fetched.
 */
package cn.melvirio.homecustomer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.widgt.CircularImage;

public class NotifyDetailActivity extends BaseActivity {

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// All five values are read as strings. avatar_src goes to bitmapUtils to load the round
		// avatar, and the rest go straight into text views.
		String avatar_src = extras.getString("avatar_src");
		String title = extras.getString("title");
		String nick_name = extras.getString("nick_name");
		String contents = extras.getString("contents");
		String type =  extras.getString("type");

		// The extras are read first, but the views can be looked up only after this layout is set.
		setContentView(R.layout.activity_notify_detail);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView tv_type = (TextView) findViewById(R.id.tv_type);
		CircularImage iv_desc_pic = (CircularImage) findViewById(R.id.iv_desc_pic);
		TextView tv_notify_name = (TextView) findViewById(R.id.tv_notify_name);
		TextView tv_notify_desc = (TextView) findViewById(R.id.tv_notify_desc);
		TextView tv_notify_content = (TextView) findViewById(R.id.tv_notify_content);
		
		tv_type.setText(type);
		bitmapUtils.display(iv_desc_pic, avatar_src);
		tv_notify_name.setText(title);
		tv_notify_desc.setText(nick_name);
		tv_notify_content.setText(contents);
		setBack(iv_back);
		
	}

	@Override
	public void initData() {

	}

}
