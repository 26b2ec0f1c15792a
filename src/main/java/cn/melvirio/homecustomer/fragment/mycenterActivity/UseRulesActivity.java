/*
 * Shows the coupon usage rules. initView enables JavaScript, DOM storage and zoom on the WebView.
 * initData then starts RulesAsyTask, which posts to NetContact.GET_SYETEM_INFO with no parameters
 * and loads the HTML string in data.couponrule into the WebView.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.HttpClientUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券使用规则
 * */
public class UseRulesActivity extends BaseActivity{

	private Button coupons_back;
	private WebView rules_webview;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_use_rules);
		coupons_back = (Button) findViewById(R.id.coupons_back);
		rules_webview = (WebView) findViewById(R.id.rules_webview);
		setBack(coupons_back);
		
		WebSettings webSettings = rules_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);   
		webSettings.setSupportZoom(true);
	}

	@Override
	public void initData() {
		new RulesAsyTask().execute((Void)null);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
	/****优惠券使用规则*****/
	private class RulesAsyTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			String jsonstr = HttpClientUtil.sendPostRequest(getApplicationContext(),NetContact.GET_SYETEM_INFO);
			return jsonstr;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Same result handling as the other screens: a transport error, then "01" for empty
			// input, then JSON whose code must be "200".
			if(HttpClientUtil.isExceptionGoingOn(result)){
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_no_link),
						Toast.LENGTH_LONG).show();
			}else if("01".equals(result)){
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null),
						Toast.LENGTH_LONG).show();
			}else{
				JSONObject json,jsonobj;
				try {
					json = new JSONObject(result);
					if("200".equals(json.getString("code"))){
						jsonobj = json.getJSONObject("data");
						// The rules arrive as an HTML string, not a URL. With a null base URL, any
						// relative links or resources in it have nothing to resolve against.
						rules_webview.loadDataWithBaseURL(null, jsonobj.getString("couponrule"), "text/html", "UTF-8", null);
					}else{
						// For any code other than 200, only the server's message is shown and the
						// WebView stays blank.
						Toast.makeText(getApplicationContext(),json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
