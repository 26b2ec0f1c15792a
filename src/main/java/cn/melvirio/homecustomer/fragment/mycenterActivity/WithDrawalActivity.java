/*
 * Collects a withdrawal request (holder name, account, bank, amount) and posts it to
 * NetContact.USER_WITH_DRAW. The available balance comes in as the "moneys" string extra and is
 * kept in a field. onClick validates the inputs against it before starting DrawalAsyTask. The task
 * disables the submit button until the server answers, and closes the screen on code 200.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.AESUtils;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//提现
public class WithDrawalActivity extends BaseActivity{

	private Button image_widrawback,btn_sumber;
	private EditText tv_username,tv_account,bank_name,tv_money;
	/**
	 * Balance as a string; "0.00" is kept only when the extra is an empty string. With this
	 * default, every amount that passes the minimum check fails the balance check.
	 */
	private String moneys = "0.00";
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_with_drawal);
		image_widrawback = (Button) findViewById(R.id.image_widrawback);
		btn_sumber = (Button) findViewById(R.id.btn_sumber);
		tv_username = (EditText) findViewById(R.id.tv_username);
		tv_account = (EditText) findViewById(R.id.tv_account);
		bank_name = (EditText) findViewById(R.id.bank_name);
		tv_money = (EditText) findViewById(R.id.tv_money);
		
		setBack(image_widrawback);
		btn_sumber.setOnClickListener(this);
		
		String money = getIntent().getStringExtra("moneys");
		if(!"".equals(money)){
			moneys = money;
		}
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_sumber:
			
			String username = tv_username.getText().toString().trim();//姓名
			String account = tv_account.getText().toString().trim();//账号
			String banlname = bank_name.getText().toString().trim();//开户行	
			String strmoney = tv_money.getText().toString().trim();//提现金额
			
			// Fields are checked top to bottom, and only the first empty one gets its toast.
			if("".equals(username)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pls_usernamemsg),Toast.LENGTH_SHORT).show();
			}else if("".equals(account)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.bank_hao),Toast.LENGTH_SHORT).show();
			}else if("".equals(banlname)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pls_selectbank),Toast.LENGTH_SHORT).show();
			}else if("".equals(strmoney)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pls_sumbermoney),Toast.LENGTH_SHORT).show();
			}else{
				Double amountValue=Double.parseDouble(strmoney);
				// The amount must be strictly above 10, so 10 is rejected and 10.01 passes.
				if(amountValue<=10){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.pls_dayu),Toast.LENGTH_SHORT).show();
					return;
				}
				Double balance=Double.parseDouble(moneys);
				// With a balance of "50", an amount of 60 is rejected here and 20 proceeds to the
				// request.
				if(amountValue>balance){
					Toast.makeText(ctx, "兑换金额不能大于您当前积分。", Toast.LENGTH_SHORT).show();
					return;
				}
				// The trimmed text as typed, for example "20.50", is sent rather than the parsed
				// double.
				new DrawalAsyTask(strmoney,username,account,banlname).execute((Void)null);
			}
			break;
		}
	}
	
	
	
	/*****提现*****/
	private class DrawalAsyTask extends AsyncTask<Void, Void, String>{
		private String strmoney,username,account,banlname;
		public DrawalAsyTask(String strmoney,String username,String account,String banlname){
			this.strmoney = strmoney;
			this.username = username;
			this.account = account;
			this.banlname = banlname;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled before the request starts and re-enabled first thing in onPostExecute,
			// whatever the outcome.
			btn_sumber.setClickable(false);
		}
		@Override
		protected String doInBackground(Void... params) {
			NameValuePair pair0 = new BasicNameValuePair("token",MD5.GetMD5Code(BaseApplication.userID));
			NameValuePair pair1 = new BasicNameValuePair("uID",BaseApplication.userID);
			// Amount and account number go through AESUtils.encode, while the name and bank name
			// are sent as plain text.
			NameValuePair pair2 = new BasicNameValuePair("money",AESUtils.encode(strmoney));
			NameValuePair pair3 = new BasicNameValuePair("user_name",username);
			NameValuePair pair4 = new BasicNameValuePair("account",AESUtils.encode(account));
			NameValuePair pair5 = new BasicNameValuePair("bank_name",banlname);
			String jsonstr = HttpClientUtil.sendPostRequest(getApplicationContext(),NetContact.USER_WITH_DRAW,pair0,pair1,pair2,pair3,pair4,pair5);
			return jsonstr;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			btn_sumber.setClickable(true);
			if(HttpClientUtil.isExceptionGoingOn(result)){
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_no_link),
						Toast.LENGTH_LONG).show();
			}else if("01".equals(result)){
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null),
						Toast.LENGTH_LONG).show();
			}else{
				JSONObject json;
				try {
					json = new JSONObject(result);
					// The server's message is toasted before the code is checked, so the user sees
					// it on both success and refusal. Only code 200 closes the screen.
					Toast.makeText(getApplicationContext(),json.getString("message"), Toast.LENGTH_SHORT).show();
					if("200".equals(json.getString("code"))){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
