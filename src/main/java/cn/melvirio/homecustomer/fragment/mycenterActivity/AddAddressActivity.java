/*
 * Collects a delivery address (name, phone, address and detail) and submits it to the server,
 * either as a new address or as an edit of an existing one. The caller picks the mode with the
 * "type" extra; initView reads it into typeStr, and onClick later uses that value to start
 * AddAsyTask or UpdateAsyTask. Both tasks send the POST off the main thread and share one progress
 * dialog. They handle the reply the same way: a network error, the "01" reply, or a JSON object
 * whose "code" decides whether the screen closes with RESULT_OK. The finish button stays disabled
 * while a request is running, so a second tap cannot start another one.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.dialog.Dialognetwork;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加地址界面
 */

public class AddAddressActivity extends Activity implements View.OnClickListener{

	private ImageView add_back;//返回键
	private Button btn_finshadd;//完成
	private EditText edit_name,edit_address, edit_phone,edit_datiladdress;//输入框
	/**
	 * Id of the address being edited. It is set only in update mode, where it is sent as id and
	 * also used to compute the token.
	 */
	private String strId;
	//界面跳转
	private Intent intent;
	private TextView text_nametitle;
	/**
	 * Only the exact string "updata" selects update mode; any other value, including a missing
	 * extra, means add mode.
	 */
	private String typeStr;// 判断是添加还是更新
	private String isDefault;//是否是初始值--->是否提交为默认地址
	/**
	 * Created by whichever task runs first and reused by every later task.
	 */
	private Dialognetwork dialognetwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		initView();
	}

	private void initView() {
		add_back=(ImageView) findViewById(R.id.add_back);
		btn_finshadd=(Button) findViewById(R.id.btn_finshadd);
		edit_address=(EditText) findViewById(R.id.edit_address);
		edit_name=(EditText) findViewById(R.id.edit_name);
		edit_phone=(EditText) findViewById(R.id.edit_phone);
		edit_datiladdress=(EditText) findViewById(R.id.edit_datiladdress);
		text_nametitle=(TextView) findViewById(R.id.text_nametitle);

		//界面跳转数据接收
		intent=getIntent();
		typeStr=intent.getStringExtra("type");
		//数据更新
		if("updata".equals(typeStr)){
			// In update mode the form is pre-filled from the extras id, name, tel, address and
			// addressinfo, and the title switches to the update text.
			strId=intent.getStringExtra("id");
			edit_name.setText(intent.getStringExtra("name"));
			edit_phone.setText(intent.getStringExtra("tel"));
			edit_address.setText(intent.getStringExtra("address"));
			edit_datiladdress.setText(intent.getStringExtra("addressinfo"));
			text_nametitle.setText(getResources().getString(R.string.updata_address));
		}else{
			text_nametitle.setText(getResources().getString(R.string.add_address));
		}

		add_back.setOnClickListener(this);
		btn_finshadd.setOnClickListener(this);

		// Places the cursor after any pre-filled name so typing continues at its end.
		moveCursorToEnd(edit_name);

	}

	//设置光标
	private void moveCursorToEnd(EditText viewtext){
		// Selecting at the text length gives an empty range, which places the cursor at the end.
		viewtext.setSelection(viewtext.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_back://关闭界面
			// The back button also reports RESULT_OK, so the caller gets the same result code
			// whether or not anything was saved.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.btn_finshadd://完成
			//获得输入编辑框内容
			String strName=edit_name.getText().toString().trim();
			String strPhone=edit_phone.getText().toString().trim();
			String strAddress=edit_address.getText().toString().trim();
			String datiladd=edit_datiladdress.getText().toString().trim();
			// The user id comes from shared preferences with "" as the default; only the add
			// request uses it.
			String uid=BaseApplication.preferences.getString("id", "");
			// Fields are checked in the order name, phone, address, and only the first empty one
			// is reported. The detail address may be left empty.
			if("".equals(strName)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.shipname_null), Toast.LENGTH_SHORT).show();
			}else if("".equals(strPhone)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_null), Toast.LENGTH_SHORT).show();
			}else if("".equals(strAddress)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.shipaddress_null), Toast.LENGTH_SHORT).show();
			}else{
				// Disabled before the task starts; every reply path below turns it back on.
				btn_finshadd.setClickable(false);
				//判断是否为更新操作
				if("updata".equals(typeStr)){
					new UpdateAsyTask(strId,strName,strPhone,strAddress,isDefault,datiladd).execute((Void)null);
				}else{
					//添加收货地址
					new AddAsyTask(uid,strName,strPhone, strAddress, datiladd).execute((Void)null);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Posts a new address to ADD_INFO_URL for the given user id; the value passed to execute is
	 * ignored.
	 */
	private class AddAsyTask extends AsyncTask<Void,Void,String>{
		private String uID,name,tel,address,address_info;

		public AddAsyTask(String uID, String name, String tel, String address, String address_info) {
			super();
			this.uID = uID;
			this.name = name;
			this.tel = tel;
			this.address = address;
			this.address_info = address_info;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialognetwork==null)
				dialognetwork=new Dialognetwork(AddAddressActivity.this);
			dialognetwork.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The token is the MD5 code of the user id, computed on the background thread with the
			// rest of the form.
			NameValuePair token=new BasicNameValuePair("token",MD5.GetMD5Code(uID));
			NameValuePair uIDs=new BasicNameValuePair("uID",uID);
			NameValuePair names=new BasicNameValuePair("name",name);
			NameValuePair tels=new BasicNameValuePair("tel",tel);
			NameValuePair addresss=new BasicNameValuePair("address",address);

			NameValuePair address_infos=new BasicNameValuePair("address_info",address_info);
			// postCode, bank_name and account are always sent empty, and type is always "2".
			NameValuePair postCode=new BasicNameValuePair("postCode","");
			NameValuePair bank_name=new BasicNameValuePair("bank_name","");
			NameValuePair account=new BasicNameValuePair("account","");
			NameValuePair type=new BasicNameValuePair("type","2");

			// The raw response string is returned unchanged and inspected in onPostExecute on the
			// main thread.
			String postResult=HttpClientUtil.sendPostRequest(getApplicationContext(),NetContact.ADD_INFO_URL, token,uIDs, names, tels,addresss, postCode,bank_name,account,type,address_infos);
			return postResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The null check covers a dialog that was never created. It is dismissed before any
			// result branch, so it does not stay on screen after a reply.
			if(dialognetwork!=null)
				dialognetwork.dismiss();
			// Network failures are detected from the raw string before any JSON parsing.
			if(HttpClientUtil.isExceptionGoingOn(result)){
				//判断是否存在网络连接问题
				btn_finshadd.setClickable(true);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link), Toast.LENGTH_LONG).show();
			}else{
				// The exact reply "01" is treated as rejected input and is not parsed as JSON.
				if("01".equals(result)){
					//输入为null或空字符串
					btn_finshadd.setClickable(true);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject json=new JSONObject(result);
						// Only a "code" of "200" closes the screen with RESULT_OK; any other code
						// keeps the form open. The server's "message" is shown in both cases.
						if("200".equals(json.getString("code"))){
							setResult(Activity.RESULT_OK);
							finish();
						}
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						// A reply that is not valid JSON, or that lacks "code", only prints the
						// stack trace and shows the user no toast.
						e.printStackTrace();
					}
					// Re-enabled after every reply that reaches this branch, including after a
					// successful finish.
					btn_finshadd.setClickable(true);
				}
			}
		}
	}

	/**
	 * Posts the edited address to USER_INFO_EDIT, keyed by the address id instead of the user id.
	 */
	private class UpdateAsyTask extends AsyncTask<Void,Void,String>{
		private String id,name,tel,address,is_default,address_info;

		public UpdateAsyTask(String id, String name, String tel, String address,String is_default,String address_info) {
			this.id = id;
			this.name = name;
			this.tel = tel;
			this.address = address;
			this.is_default=is_default;
			this.address_info=address_info;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialognetwork==null)
				dialognetwork=new Dialognetwork(AddAddressActivity.this);
			dialognetwork.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Here the token is the MD5 code of the address id, the same value sent as the id
			// parameter.
			NameValuePair token=new BasicNameValuePair("token",MD5.GetMD5Code(id));
			NameValuePair ids=new BasicNameValuePair("id",id);
			NameValuePair names=new BasicNameValuePair("name",name);
			NameValuePair tels=new BasicNameValuePair("tel",tel);
			NameValuePair addresss=new BasicNameValuePair("address",address);
			NameValuePair addresssinfo=new BasicNameValuePair("address_info",address_info); //地址详情
			// postCode, bank_name and account are sent empty as in AddAsyTask, and is_default is
			// always sent as "0".
			NameValuePair postCode=new BasicNameValuePair("postCode","");
			NameValuePair bank_name=new BasicNameValuePair("bank_name","");
			NameValuePair account=new BasicNameValuePair("account","");
			NameValuePair type=new BasicNameValuePair("is_default","0");//是否设为默认地址

			String postResult=HttpClientUtil.sendPostRequest(getApplicationContext(),NetContact.USER_INFO_EDIT, token,ids, names, tels,addresss, postCode,bank_name,account,type,addresssinfo);
			return postResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialognetwork!=null)
				dialognetwork.dismiss();
			// Reply handling matches AddAsyTask: a network error first, then the "01" reply, then
			// JSON where "code" "200" closes the screen.
			if(HttpClientUtil.isExceptionGoingOn(result)){
				//判断是否存在网络连接问题
				btn_finshadd.setClickable(true);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link), Toast.LENGTH_LONG).show();
			}else{
				if("01".equals(result)){
					//输入为null或空字符串
					btn_finshadd.setClickable(true);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject json=new JSONObject(result);
						if("200".equals(json.getString("code"))){
							setResult(Activity.RESULT_OK);
							finish();
						}
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					btn_finshadd.setClickable(true);
				}
			}
		}
	}

}
