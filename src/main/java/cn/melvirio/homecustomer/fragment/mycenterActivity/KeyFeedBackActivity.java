/*
 * Lets the user type a suggestion and posts it to the server together with the user ID and an MD5
 * token made from that ID. initView wires the send button and a live character counter. onClick
 * checks the text, disables the button and starts SuggestTask. The task shows a progress dialog,
 * posts in the background, and back on the UI thread dismisses the dialog, re-enables the button
 * and reports the outcome. The screen closes only when the server answers with code "200".
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.dialog.Dialognetwork;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyFeedBackActivity extends BaseActivity{
	
	private EditText editsend;
	private Button text_send,image_feedback;
	private TextView text_number;
	/**
	 * A new dialog is created in each task's onPreExecute and dismissed in its onPostExecute, so
	 * this always refers to the dialog of the latest send.
	 */
	private Dialognetwork dialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_send:
			// The text is trimmed, so input made only of whitespace counts as empty and is
			// rejected with a toast before any request goes out.
			String strsgcontent = editsend.getText().toString().trim();
			if("".equals(strsgcontent)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pls_suggest), Toast.LENGTH_SHORT).show();
				return ;
			}
			// The button stays unclickable until this task's onPostExecute runs, so a second tap
			// cannot start another submission while one is in flight.
			text_send.setClickable(false);
			new SuggestTask(strsgcontent,BaseApplication.userID).execute((Void[])null);
			break;
		}
	}
	
	private class SuggestTask extends AsyncTask<Void,Void,String>{
		
		String strsgcontent,uid;

		public SuggestTask(String strsgcontent, String uid) {
			super();
			this.strsgcontent = strsgcontent;
			this.uid = uid;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The token is the MD5 of the user ID, and it is sent next to the same ID in plain
			// form.
			NameValuePair token = new BasicNameValuePair("token", MD5.GetMD5Code(uid));
			NameValuePair valueId = new BasicNameValuePair("uID", uid);
			NameValuePair valuecontents = new BasicNameValuePair("contents", strsgcontent);
			return HttpClientUtil.sendPostRequest(getApplicationContext(), NetContact.SUGGESS_URL, token,valueId,valuecontents);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialognetwork(KeyFeedBackActivity.this);
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog != null){
				dialog.dismiss();
			}
			text_send.setClickable(true);
			// Replies are checked in order: transport failure first, then the literal reply "01",
			// and only after that is the body parsed as JSON.
			if(HttpClientUtil.isExceptionGoingOn(result)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_no_link), Toast.LENGTH_LONG).show();
			}else if("01".equals(result)){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_input_null), Toast.LENGTH_LONG).show();
			}else{
				try {
					JSONObject json = new JSONObject(result);
					// Success closes the screen, but the server's message is toasted for both
					// success and failure. A JSONException, for example from a missing "code" or
					// "message" key, only prints the stack trace.
					if("200".equals(json.getString("code"))){
						finish();
					}
					Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_key_feed_back);
		image_feedback = (Button) findViewById(R.id.image_feedback);
		text_send = (Button) findViewById(R.id.text_send);
		editsend = (EditText) findViewById(R.id.editsend);
		text_number = (TextView) findViewById(R.id.text_number);
		
		setBack(image_feedback);
		text_send.setOnClickListener(this);
		
		editsend.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
		
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String strtext = editsend.getText().toString().trim();
				// The trimmed text is counted, so "  ab " shows "2/500". This only displays a
				// count; nothing here cuts the input at 500.
				text_number.setText(strtext.length()+"/500");
			}
		});
		
	}

	@Override
	public void initData() {
		
	}

}
