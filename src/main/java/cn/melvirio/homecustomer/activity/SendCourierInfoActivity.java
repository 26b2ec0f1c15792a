/*
 * Collects the sender, receiver and pickup-time fields for one courier and posts them as a form to
 * NetContact.SEND_EXPRESSS_URL. The courier id and title come from the extras "courier_id" and
 * "courier_name", which initView reads. commit validates the input on the UI thread, then builds
 * and sends the request in a background task. A JSON code of 200 closes the screen, any other code
 * shows the server's message, and a transport failure shows a network toast.
 */
package cn.melvirio.homecustomer.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寄快递：填写寄件人、收件人和取件时间，提交给选中的快递公司
 */
public class SendCourierInfoActivity extends BaseActivity {

	/**
	 * Sent as express_id; null if the extra was absent.
	 */
	private String courierId;
	private EditText et_sender_name, et_sender_phone, et_sender_address;
	private EditText et_receiver_name, et_receiver_phone, et_receiver_address;
	private EditText et_sendtimeinfo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit_courierinfo:
			commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_sendcourierinfo);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		setBack(tv_back);
		courierId = getIntent().getStringExtra("courier_id");
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getIntent().getStringExtra("courier_name"));

		et_sender_name = (EditText) findViewById(R.id.et_sender_name);
		et_sender_phone = (EditText) findViewById(R.id.et_sender_phone);
		et_sender_address = (EditText) findViewById(R.id.et_sender_address);
		et_receiver_name = (EditText) findViewById(R.id.et_receiver_name);
		et_receiver_phone = (EditText) findViewById(R.id.et_receiver_phone);
		et_receiver_address = (EditText) findViewById(R.id.et_receiver_address);
		et_sendtimeinfo = (EditText) findViewById(R.id.et_sendtimeinfo);

		TextView tv_commit_courierinfo = (TextView) findViewById(R.id.tv_commit_courierinfo);
		tv_commit_courierinfo.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	private void commit() {
		final String sendName = et_sender_name.getText().toString().trim();
		final String sendTel = et_sender_phone.getText().toString().trim();
		final String sendAddress = et_sender_address.getText().toString().trim();
		final String acceptName = et_receiver_name.getText().toString().trim();
		final String acceptTel = et_receiver_phone.getText().toString().trim();
		final String acceptAddress = et_receiver_address.getText().toString().trim();
		final String sendTime = et_sendtimeinfo.getText().toString().trim();
		// The checks run in the order sender, receiver, time, and stop at the first gap, so only
		// one toast shows. Fields are trimmed first, so input of only spaces counts as empty.
		if (TextUtils.isEmpty(sendName) || TextUtils.isEmpty(sendTel) || TextUtils.isEmpty(sendAddress)) {
			MyUtils.showToast(ctx, "请填写完整的寄件人信息");
			return;
		}
		if (TextUtils.isEmpty(acceptName) || TextUtils.isEmpty(acceptTel) || TextUtils.isEmpty(acceptAddress)) {
			MyUtils.showToast(ctx, "请填写完整的收件人信息");
			return;
		}
		if (TextUtils.isEmpty(sendTime)) {
			MyUtils.showToast(ctx, "请填写取件时间");
			return;
		}
		// The trimmed values are captured as finals before the task starts, so later edits to the
		// fields don't change what is sent.
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				// token is BaseApplication.userID passed through MD5.GetMD5Code and is sent next
				// to the plain uID; while logged out userID is "0".
				NameValuePair token = new BasicNameValuePair("token", MD5.GetMD5Code(BaseApplication.userID));
				NameValuePair uID = new BasicNameValuePair("uID", BaseApplication.userID);
				NameValuePair expressId = new BasicNameValuePair("express_id", courierId);
				NameValuePair send_name = new BasicNameValuePair("send_name", sendName);
				NameValuePair send_tel = new BasicNameValuePair("send_tel", sendTel);
				NameValuePair send_address = new BasicNameValuePair("send_address", sendAddress);
				NameValuePair accept_name = new BasicNameValuePair("accept_name", acceptName);
				NameValuePair accept_tel = new BasicNameValuePair("accept_tel", acceptTel);
				NameValuePair accept_address = new BasicNameValuePair("accept_address", acceptAddress);
				NameValuePair send_time = new BasicNameValuePair("send_time", sendTime);
				// Parameters go as varargs in this order; the first argument of each pair is the
				// form field name.
				String result = HttpClientUtil.sendPostRequest(ctx, NetContact.SEND_EXPRESSS_URL,
						token, uID, expressId, send_name, send_tel, send_address,
						accept_name, accept_tel, accept_address, send_time);
				// "00"~"03" 表示请求失败
				if (HttpClientUtil.isExceptionGoingOn(result) || "01".equals(result)) {
					MyUtils.showToast(ctx, "提交失败，请检查网络");
					return;
				}
				// A response that passes the failure checks but isn't valid JSON, or has no code
				// or message, only logs the exception; no toast shows and the screen stays open.
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 200) {
						MyUtils.showToast(ctx, "提交成功");
						// finish is posted through runUIThread and not called from the worker.
						ThreadUtils.runUIThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					} else {
						MyUtils.showToast(ctx, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
