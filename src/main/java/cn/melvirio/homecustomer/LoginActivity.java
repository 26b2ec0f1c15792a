/*
 * Signs a user in. The login button checks that the phone field holds exactly 11 digits and the
 * password is non-empty. LoginTask then posts an MD5 token, the phone and the AES-encoded password
 * in the background. On a "200" response, the returned user fields are written to
 * BaseApplication.preferences, BaseApplication.userID is set and MainActivity is started. The
 * register and forgot-password views open their own activities, and the activity itself is the
 * click listener for every view.
 */
package cn.melvirio.homecustomer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.AESUtils;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录-主界面
 * 
 */
public class LoginActivity extends BaseActivity {
	private Button regist_btns;
	private Button btn_login;
	private EditText edit_username;
	private EditText edit_possword;
	private Button text_return;
	private Intent intent;  
	private Pattern  p;
	private TextView text_forget;

	@Override
	public void initView() {
		p = Pattern.compile("^\\d{11}$");
		setContentView(R.layout.activity_login);
		// 找id
		regist_btns = (Button) findViewById(R.id.regist_btn);
		btn_login = (Button) findViewById(R.id.btn_login);
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_possword = (EditText) findViewById(R.id.edit_possword);
		text_return = (Button) findViewById(R.id.text_return);
		text_forget = (TextView) findViewById(R.id.text_forget);
		regist_btns.setOnClickListener(this);
		text_return.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		setBack(text_return);
		text_forget.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.regist_btn:// 注册
				intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.text_forget://忘记密码
				startActivity(new Intent(LoginActivity.this, ForgotPosActivity.class));
				break;
			case R.id.btn_login: // 登录
				// Both fields are trimmed, so input made only of spaces counts as empty and is
				// rejected.
				final String userstr = edit_username.getText().toString().trim();
				String poss = edit_possword.getText().toString().trim();
				Matcher m = p.matcher(userstr);
				// Checks run in this order: empty phone, empty password, phone format. Only the
				// first failure is reported.
				if("".equals(userstr)){
					Toast.makeText(getApplicationContext(), getString(R.string.pls_username), Toast.LENGTH_SHORT).show();
				}else{
					if("".equals(poss)){
						Toast.makeText(getApplicationContext(), getString(R.string.pls_poss), Toast.LENGTH_SHORT).show();
					}else{
						if(m.matches()){
							// Disabled until onPostExecute handles the response, so a second tap
							// cannot start another LoginTask.
							btn_login.setClickable(false);
							new LoginTask(userstr,poss).execute((Void) null);
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.phone_legal), Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
		}
	}

	
	private class LoginTask extends AsyncTask<Void, Void, String>{

		String phones;
		String possword; 
		public LoginTask(String phones,String possword) {
			this.phones = phones;
			this.possword = possword;
		}
		@Override
		protected String doInBackground(Void... params) {
			// Same form as the password reset request: the token is the MD5 of the phone, and line
			// breaks are stripped from the AES-encoded password.
			NameValuePair nameValuePair1 = new BasicNameValuePair("token", MD5.GetMD5Code(phones));
			NameValuePair nameValuePair2 = new BasicNameValuePair("username", phones);
			NameValuePair nameValuePair3 = new BasicNameValuePair("password", AESUtils.encode(possword).replace("\n", ""));
			String result = HttpClientUtil.sendPostRequest(getApplicationContext(),NetContact.LOGIN_URL,
					nameValuePair1, nameValuePair2, nameValuePair3);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//登录结果提示信息
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				btn_login.setClickable(true);
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_no_link), Toast.LENGTH_LONG).show();
			} else {
				// A literal "01" result is reported without parsing it as JSON.
				if ("01".equals(result)) {
					btn_login.setClickable(true);
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject json = new JSONObject(result);
						if("200".equals(json.getString("code"))){
							JSONArray arry = json.getJSONArray("data");
							SharedPreferences.Editor editor = BaseApplication.preferences.edit();
							// Every element of data is written to the same keys and committed, and
							// each pass sets userID and starts MainActivity. With one element that
							// means a single login; with more, the last element's values remain.
							for(int i=0;i<arry.length();i++){
								JSONObject jsonobj = arry.getJSONObject(i);
								editor.putString("id", jsonobj.getString("id"));
								editor.putString("user_name", jsonobj.getString("user_name"));
								editor.putString("nick_name", jsonobj.getString("nick_name"));
								editor.putString("telephone", jsonobj.getString("telephone"));
								editor.putString("user_sex", jsonobj.getString("user_sex"));
								editor.putString("avatar_src", jsonobj.getString("avatar_src"));
								editor.putString("balance", jsonobj.getString("balance"));
								editor.putString("express_num", jsonobj.getString("express_num"));
								editor.putString("express_num",jsonobj.getString("express_num"));
								editor.putString("total_balance",jsonobj.getString("total_balance"));
								editor.commit();
								// MainActivity checks this field against "0" to decide whether to
								// fetch the cart count.
								BaseApplication.userID = jsonobj.getString("id");
							     Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
							     LoginActivity.this.startActivity(new Intent(LoginActivity.this,MainActivity.class));
							}
						}else{
							 Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached after success, a server error or a parse failure, so the button
					// always becomes usable again; LoginActivity itself is not finished.
					btn_login.setClickable(true);
				}
			}
		}
	}
}
