/*
 * Shows the title and contents of one notice that arrives in the starting intent.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.bean.NoiceBean;

public class NoiceDetailActivity extends BaseActivity{
	
	private ImageView noice_back;
	private TextView text_title,text_content;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_noice_detail);

		text_title = (TextView) findViewById(R.id.text_title);
		text_content = (TextView) findViewById(R.id.text_content);
		noice_back = (ImageView) findViewById(R.id.noice_back);
		
		// The caller must put a serializable NoiceBean under the key "noice". It is the screen's
		// only source of text, and onClick handles no views.
		NoiceBean bean = (NoiceBean) getIntent().getSerializableExtra("noice");
		
		text_title.setText(bean.getTitle());
		text_content.setText(bean.getContents());
		setBack(noice_back);
	}

	@Override
	public void initData() {
		
	}

}
