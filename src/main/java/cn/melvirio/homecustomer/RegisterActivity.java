/*
 * Runs the phone-number sign-up screen: the send-code button checks for an 11-digit number, starts
 * CodeTask to request an SMS code and starts a 60-second countdown on the button, and the register
 * button checks every field before starting RegisterTask. CodeTask keeps the code returned by the
 * server in code and the number it was sent to in codePhone, and registration goes ahead only when
 * both match what the user typed. The countdown runs on a Timer thread, so NewTask only computes
 * text and posts messages 1001 and 1002 to handler, which changes the button on the main thread.
 * On success the returned user record is written to shared preferences, BaseApplication.userID is
 * set and MainActivity opens.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.AESUtils;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private ImageView about_back;
	/**
	 * Code returned by the last successful CodeTask; it stays null until then, which blocks
	 * registration.
	 */
	private String code;
	private String codePhone;// 获取验证码的手机号
	private EditText edit_phone, edit_newposs, edit_sureposs, edit_recom,
			edit_code;
	/**
	 * Compiled once in initView and shared by the send-code and register checks.
	 */
	private Pattern phonePattern;
	private Button btn_regist, btn_code;
	/**
	 * Replaced on every send-code press because a cancelled Timer cannot schedule new tasks; it is
	 * cancelled by message 1002 and in onDestroy.
	 */
	Timer timer = new Timer("counter_time");
	/**
	 * Ticks since the countdown started; reset to 0 when the countdown ends or the screen is
	 * destroyed.
	 */
	int counter_time = 0;
	/**
	 * Written by NewTask on the timer thread and read by handler when message 1001 arrives.
	 */
	String countdownText;
	/**
	 * Message 1001 shows countdownText; message 1002 ends the countdown by restoring the button,
	 * resetting the counter and cancelling the timer so NewTask stops running.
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
	/**
	 * NewTask counts only while this is 3; nothing in this class assigns another value.
	 */
	int stutas = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
	}

	public void initView() {
		// Accepts exactly 11 digits and nothing else, so 12345678901 matches but a 10-digit number
		// or one starting with + does not.
		phonePattern = Pattern.compile("^\\d{11}$");
		about_back = (ImageView) findViewById(R.id.about_back);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		edit_newposs = (EditText) findViewById(R.id.edit_newposs);
		edit_sureposs = (EditText) findViewById(R.id.edit_sureposs);
		edit_recom = (EditText) findViewById(R.id.edit_recom);
		btn_code = (Button) findViewById(R.id.btn_code);
		edit_code = (EditText) findViewById(R.id.edit_code);
		about_back.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		btn_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			// Unlike the register branch, this value is not trimmed, so spaces around the number
			// make it fail the pattern.
			String strphon = edit_phone.getText().toString();
			Matcher matcher = phonePattern.matcher(strphon);
			if ("".equals(strphon)) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.pls_username),
						Toast.LENGTH_SHORT).show();
			} else if (matcher.matches()) {
				// 开启获取验证码异步任务
				new CodeTask(strphon).execute((Void) null);
				// Cancels any running countdown and starts a fresh Timer; the first tick runs at
				// once, so the button shows 59 right away.
				timer.cancel();
				timer = new Timer("counter_time");
				timer.schedule(new NewTask(), 0, 1000);
				// Stays unclickable until message 1002 arrives, either when the countdown ends or
				// when CodeTask fails.
				btn_code.setClickable(false);
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.phone_legal),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.about_back:
			finish();
			break;
		case R.id.btn_regist:
			// All fields are trimmed here, so a number with spaces around it passes on this path.
			String phones = edit_phone.getText().toString().trim();
			String strposs = edit_newposs.getText().toString().trim();
			String poss = edit_sureposs.getText().toString().trim();
			String recomments = edit_recom.getText().toString().trim();
			String codestr = edit_code.getText().toString().trim();
			matcher = phonePattern.matcher(phones);
			if ("".equals(phones)) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.pls_username),
						Toast.LENGTH_SHORT).show();
			} else if (!matcher.matches()) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.phone_legal),
						Toast.LENGTH_SHORT).show();
			} else if ("".equals(strposs)) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.poss_null),
						Toast.LENGTH_SHORT).show();
			} else if (!strposs.equals(poss)) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.poss_differ),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(code)) {// 如果验证码为空。
				MyUtils.showToast(getApplicationContext(), "需短信验证码进行验证");
			} else if (!TextUtils.isEmpty(code) && (!code.equals(codestr) || !phones.equals(codePhone))) {// 如果验证码不为空且与获取验证码不符，或手机号不是获取验证码的手机号
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.code_error),
						Toast.LENGTH_SHORT).show();
			} else {
				btn_regist.setClickable(false);// 防止快速点击
				// The plain password is passed and RegisterTask encrypts it; the typed
				// verification code is not among the values sent.
				new RegisterTask(phones, strposs, recomments).execute((Void) null);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so NewTask does not keep running after the screen closes.
		timer.cancel();
		counter_time = 0;
	}

	/**
	 * 类描述：注册用户 传入参数 username 手机号 password AES加密的密码 user_name 推荐人(选填)
	 */
	private class RegisterTask extends AsyncTask<Void, Void, String> {
		String phones, possword, recomments;

		public RegisterTask(String phones, String possword, String recomments) {
			super();
			this.phones = phones;
			this.possword = possword;
			this.recomments = recomments;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The token is the MD5 of the phone number; the password is AES-encoded with its line
			// breaks removed, and the referrer is sent as user_name even when empty.
			BasicNameValuePair p1 = new BasicNameValuePair("token",
					MD5.GetMD5Code(phones));
			BasicNameValuePair p2 = new BasicNameValuePair("username", phones);
			BasicNameValuePair p3 = new BasicNameValuePair("password", AESUtils
					.encode(possword).replace("\n", ""));
			BasicNameValuePair p4 = new BasicNameValuePair("user_name",
					recomments);
			return HttpClientUtil.sendPostRequest(getApplicationContext(),
					NetContact.REGISTER_URL, p1, p2, p3, p4);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A network failure or the "01" reply re-enables the register button and shows a
			// message; any other reply is parsed as JSON.
			if (HttpClientUtil.isExceptionGoingOn(result) == true) {
				btn_regist.setClickable(true);
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_no_link),
						Toast.LENGTH_LONG).show();
			} else {
				if ("01".equals(result)) {
					btn_regist.setClickable(true);
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.network_input_null),
							Toast.LENGTH_LONG).show();
				} else {
					JSONObject json = null;
					try {
						json = new JSONObject(result);
						String setCode = json.getString("code");
						// Only code "200" counts as success; any other code shows the server's
						// message and leaves the user here.
						if ("200".equals(setCode)) {
							JSONArray arry = json.getJSONArray("data");
							SharedPreferences.Editor editor = BaseApplication.preferences
									.edit();
							// The loop body saves, commits, opens MainActivity and finishes once
							// per entry; with an empty data array nothing is stored and the screen
							// stays open.
							for (int i = 0; i < arry.length(); i++) {
								JSONObject jsonobj = arry.getJSONObject(i);
								String id = jsonobj.getString("id");
								editor.putString("id", id);
								String user_name = jsonobj
										.getString("user_name");
								editor.putString("user_name", user_name);
								String nick_name = jsonobj
										.getString("nick_name");
								editor.putString("nick_name", nick_name);
								String telephone = jsonobj
										.getString("telephone");
								editor.putString("telephone", telephone);
								String user_sex = jsonobj.getString("user_sex");
								editor.putString("user_sex", user_sex);
								String avatar_src = jsonobj
										.getString("avatar_src");
								editor.putString("avatar_src", avatar_src);
								String balance = jsonobj.getString("balance");
								editor.putString("balance", balance);
								String express_num = jsonobj
										.getString("express_num");
								editor.putString("express_num", express_num);
								String total_balance = jsonobj
										.getString("total_balance");
								editor.putString("total_balance",
										total_balance);
								editor.commit();
								// Other screens read this as the signed-in user, for example
								// BaseActivity.add2ShoppingCart builds its request URL from it.
								BaseApplication.userID = jsonobj
										.getString("id");
								Toast.makeText(getApplicationContext(),
										json.getString("message"),
										Toast.LENGTH_LONG).show();
								startActivity(new Intent(RegisterActivity.this,
										MainActivity.class));
								finish();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									json.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, and the button is still re-enabled
						// below.
						e.printStackTrace();
					}
					// Runs after both the success and failure JSON paths, so the button is usable
					// again whenever the screen stays open.
					btn_regist.setClickable(true);
				}
			}
		}
	}

	/**
	 * 
	 * 类描述：获取验证码异步任务
	 * 传入参数 
	 * tel 注册者手机
	 * token 手机号经过MD5后的值
	 * 
	 *
	 */
	private class CodeTask extends AsyncTask<Void, Void, String> {
		String phones;

		public CodeTask(String phones) {
			super();
			this.phones = phones;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Posts the number as tel with its MD5 as token.
			BasicNameValuePair p1 = new BasicNameValuePair("token",
					MD5.GetMD5Code(phones));
			BasicNameValuePair p2 = new BasicNameValuePair("tel", phones);
			return HttpClientUtil.sendPostRequest(getApplicationContext(),
					NetContact.GET_VERIFY_CODE, p1, p2);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_no_link),
						Toast.LENGTH_LONG).show();
			} else {
				if ("01".equals(result)) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.network_input_null),
							Toast.LENGTH_LONG).show();
				} else {
					JSONObject json = null;
					try {
						json = new JSONObject(result);
						String setCode = json.getString("code");
						if ("200".equals(setCode)) {
							// Only the first element of data is read; its code is trimmed and
							// stored with the number it was sent to, so a later change to the
							// phone field is caught at registration.
							JSONObject Jeson = json.getJSONArray("data")
									.getJSONObject(0);
							code = Jeson.getString("code").trim();
							codePhone = phones;
						} else {
							// Ends the countdown early so the user can request a code again.
							handler.sendEmptyMessage(1002);
							Toast.makeText(getApplicationContext(),
									json.getString("message"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1002);
						Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	class NewTask extends TimerTask {

		@Override
		public void run() {

			// Runs once a second on the Timer thread, so it only updates shared fields and posts
			// messages instead of touching the button.
			if (stutas == 3) {
				counter_time++;
				String countdownFormat = getResources().getString(
						R.string.counter_time_str);
				// Remaining seconds: the first tick gives 59, and the 60th tick gives 0, which
				// sends 1002 instead of updating the text.
				int s = 60 - counter_time;
				if (s == 0) {
					handler.sendEmptyMessage(1002);

				} else {
					// countdownText is set before message 1001 is posted, so handler shows the new
					// value.
					countdownText = String.format(countdownFormat, s + "");
					handler.sendEmptyMessage(1001);
				}
			}

		}

	}

}
