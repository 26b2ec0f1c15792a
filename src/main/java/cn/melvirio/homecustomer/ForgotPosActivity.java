/*
 * Resets a forgotten password in two steps. The send-code button checks for an 11-digit phone,
 * starts CodeTask to request a verification code and starts a one-second countdown on a Timer. The
 * confirm button checks the typed code and phone against what CodeTask stored, then runs
 * ResetPasswordTask. The received code and the phone it went to are kept in the fields code and
 * codePhone, written in onPostExecute on the UI thread and read in onClick. NewTask runs on the
 * timer thread and only posts messages, which handler applies to btn_code on the main thread.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.AESUtils;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgotPosActivity extends Activity implements View.OnClickListener{

	private EditText edit_phone;
	private EditText edit_code;
	private EditText edit_sureposs;
	private Button btn_code;
	private Button btn_sureupdata;
	private Pattern p;
	/**
	 * Empty until a code arrives; the confirm path rejects an empty typed code first, so this
	 * initial value can never be matched.
	 */
	private String code = "";
	private String codePhone;//获取验证码的手机号
	private String phones;
	private ImageView image_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pos);
		initView();
	}
	
	private void initView() {
		// Exactly eleven digits and nothing else: "13800000000" matches, while "1380000000a" or a
		// ten-digit number does not.
		p = Pattern.compile("^\\d{11}$");
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_sureposs = (EditText) findViewById(R.id.edit_sureposs);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_sureupdata = (Button) findViewById(R.id.btn_sureupdata);
		image_view = (ImageView) findViewById(R.id.image_view);
		btn_code.setOnClickListener(this);
		btn_sureupdata.setOnClickListener(this);
		image_view.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.image_view:
			this.finish();
			break;
		case R.id.btn_code:
			String strphon = edit_phone.getText().toString();
			Matcher ms = p.matcher(strphon);
			//当文本框输入值为空时提示
			if("".equals(strphon)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pls_username), Toast.LENGTH_SHORT).show();
			}else{
				//否则判断当输入的是全是数字时，验证码网络请求
				if(ms.matches()){
					new CodeTask(strphon).execute((Void) null);
					// A cancelled Timer cannot schedule again, so the old one is cancelled
					// (stopping any running countdown) and replaced before NewTask is scheduled
					// with no delay and a one-second period.
					timer.cancel();
					timer = new Timer("counter_time");
					
					timer.schedule(new NewTask(), 0, 1000);
					// Stays unclickable until handler receives 1002, either when the countdown
					// ends or when the code response fails to parse.
					btn_code.setClickable(false);
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_legal), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_sureupdata:
			phones = edit_phone.getText().toString().trim();
			String codestr = edit_code.getText().toString().trim();
			Matcher m = p.matcher(phones);
			if("".equals(phones)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pls_username), Toast.LENGTH_SHORT).show();
			}else{
				// A code is accepted only if it was typed, equals the one from the last CodeTask,
				// and the phone field still holds the number it was sent to; changing the phone
				// after requesting a code fails here.
				if("".equals(codestr) || !code.equals(codestr) || !phones.equals(codePhone)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.code_error), Toast.LENGTH_SHORT).show();
				}else{
					if(m.matches()){
						String strSureposs = edit_sureposs.getText().toString().trim();
						if("".equals(strSureposs)){
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.poss_null), Toast.LENGTH_SHORT).show();
						}else{
							// Blocks repeat submissions; ResetPasswordTask makes the button
							// clickable again after every response it handles.
							btn_sureupdata.setClickable(false);
							new ResetPasswordTask(phones, strSureposs).execute((Void) null);
						}
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_legal), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}
	
	private class CodeTask extends AsyncTask<Void, Void, String>{

		String phones;
		public CodeTask(String phones) {
			this.phones = phones;
		}
		@Override
		protected String doInBackground(Void... params) {
			// The token is the MD5 of the phone number, computed on the background thread along
			// with the request.
			NameValuePair nameValuePair1 = new BasicNameValuePair("token",
					MD5.GetMD5Code(phones));
			NameValuePair nameValuePair2 = new BasicNameValuePair("tel", phones);
			String result = HttpClientUtil.sendPostRequest(getApplicationContext(),NetContact.GET_VERIFY_CODE,
					nameValuePair1, nameValuePair2);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_no_link), Toast.LENGTH_LONG).show();
			} else {
				// A literal "01" result gets its own message before any JSON parsing is tried.
				if ("01".equals(result)) {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject json = new JSONObject(result);
						if("200".equals(json.getString("code"))){
							JSONArray arry = json.getJSONArray("data");
							JSONObject Jeson = arry.getJSONObject(0);
							// Keeps the first data element's code and the number it was sent to;
							// the confirm button compares against both.
							code = Jeson.getString("code").trim();
							codePhone = phones;
						}else{
							Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Message 1002 ends the countdown and makes the send button clickable
						// again, so the user can retry.
						handler.sendEmptyMessage(1002);
						Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	
	private class ResetPasswordTask extends AsyncTask<Void, Void, String>{

		String phones;
		String possword;
		public ResetPasswordTask(String phones,String possword) {
			this.phones = phones;
			this.possword = possword;
		}
		@Override
		protected String doInBackground(Void... params) {
			NameValuePair nameValuePair1 = new BasicNameValuePair("token", MD5.GetMD5Code(phones));
			NameValuePair nameValuePair2 = new BasicNameValuePair("username", phones);
			// The password is AES-encoded, and any line breaks in the encoded text are removed
			// before it goes into the form body.
			NameValuePair nameValuePair3 = new BasicNameValuePair("password", AESUtils.encode(possword).replace("\n", ""));
			String result = HttpClientUtil.sendPostRequest(getApplicationContext(),NetContact.FOEGET_POSS_URL,
					nameValuePair1, nameValuePair2,nameValuePair3);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				btn_sureupdata.setClickable(true);
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_no_link), Toast.LENGTH_LONG).show();
			} else {
				if ("01".equals(result)) {
					btn_sureupdata.setClickable(true);
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject  json = new JSONObject(result);
						if("200".equals(json.getString("code"))){
							// On code "200" the page closes; the server message is shown in either
							// case.
							ForgotPosActivity.this.finish();
						}
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					btn_sureupdata.setClickable(true);
				}
			}
		}
	}
	
	Timer timer = new Timer("counter_time");
	int counter_time = 0;
	/**
	 * Runs once a second on the timer thread and counts ticks upward: after 1 tick s is 59, and at
	 * the 60th tick s is 0, so 1002 is sent instead of a new label.
	 */
	class NewTask extends TimerTask {
		public void run() {
			if (stutas == 3) {
				counter_time++;
				String countdownFormat = getResources().getString(R.string.counter_time_str);
				int s = 60 - counter_time;
				if (s == 0) {
					handler.sendEmptyMessage(1002);
				} else {
					countdownText = String.format(countdownFormat, s + "");
					handler.sendEmptyMessage(1001);
				}
			}
		}
	}

	int stutas = 3;
	String countdownText;
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * btn_code. 1001 shows countdownText; 1002 resets the button, the counter and the timer.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001:
					btn_code.setText(countdownText);
					break;
				case 1002:
					btn_code.setClickable(true);
					btn_code.setText("发送验证码");
					counter_time = 0;
					timer.cancel();
					break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread, so NewTask no longer posts to handler after the page is gone.
		timer.cancel();
		counter_time = 0;
	}
	
	
}
