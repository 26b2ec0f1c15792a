/*
 * Shows the page from the link_url intent extra in a full-screen WebView built in code instead of
 * from a layout.
 */
package cn.melvirio.homecustomer.activity;

import android.view.View;
import android.webkit.WebView;

public class AdActivity extends BaseActivity {

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		String ad_url = getIntent().getStringExtra("link_url");
		WebView web = new WebView(ctx);
		web.loadUrl(ad_url);
		setContentView(web);
	}

	@Override
	public void initData() {

	}

}
