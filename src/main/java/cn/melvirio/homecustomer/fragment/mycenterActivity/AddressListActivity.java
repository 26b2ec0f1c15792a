/*
 * Shows the addresses stored for the user id held in BaseApplication, loaded by a background POST
 * and rebuilt after each add, edit or delete. initView wires the views and reads the id. initData
 * and onActivityResult start AddressListAsyTask, which fills the shared address list and installs
 * a fresh MyAddressAdapter over it. Row buttons open AddAddressActivity for edits or run
 * DeteleAddTask for deletions, and a successful delete starts another load. Every load needs the
 * shared list emptied or replaced first, because the load task only appends to it.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.activity.WriteIndentActivity;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.ShipAddress;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.dialog.Dialognetwork;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity {

	private ImageView address_back;
	private Button btn_add;
	private ListView address_list;
	private Intent intent;
	/**
	 * Request code shared by the add and the edit launches; onActivityResult never checks it, so
	 * either one reloads the list.
	 */
	private int ADD_ADDRESS = 1003;
	/**
	 * Shared by every task: the load task appends to whatever list this field holds when it
	 * finishes, and the adapter reads that same list object.
	 */
	private List<ShipAddress> address = new ArrayList<ShipAddress>();
	/**
	 * Created anew in each load task's onPreExecute and dismissed in its onPostExecute.
	 */
	private Dialognetwork dialog;
	private String strid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_address_list);
		address_back = (ImageView) findViewById(R.id.address_back);
		btn_add = (Button) findViewById(R.id.btn_add);
		address_list = (ListView) findViewById(R.id.address_list);
		btn_add.setOnClickListener(this);
		// Kept hidden until a load returns parseable JSON, so adding is only offered after the
		// list has been shown once.
		btn_add.setVisibility(View.GONE);
		
		// The id is read once here, and every list load posts it.
		strid = BaseApplication.userID;
		setBack(address_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:// 跳到添加地址界面
			intent = new Intent(AddressListActivity.this,
					AddAddressActivity.class);
			intent.putExtra("type", "add");
			startActivityForResult(intent, ADD_ADDRESS);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply reloads; a cancelled add or edit keeps the list on screen.
		if(resultCode==RESULT_OK)
		{
			address = new ArrayList<ShipAddress>();// 显示中的列表不改，读回后换上新的
			new AddressListAsyTask(strid).execute((Void)null);
		}
		
	}

	@Override
	public void initData() {
		// Emptied first because the load task appends to this list rather than replacing it.
		address.clear();
		new AddressListAsyTask(strid).execute((Void)null);
	}

	private class AddressListAsyTask extends AsyncTask<Void, Void, String> {
		private String uID;
		
		public AddressListAsyTask(String strid) {
			this.uID = strid;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The token is the MD5 of the user id, made by MD5.GetMD5Code, and type is fixed at
			// "2" for this request.
			String token = MD5.GetMD5Code(uID);
			NameValuePair Token = new BasicNameValuePair("token", token);
			NameValuePair uIDs = new BasicNameValuePair("uID", uID);
			NameValuePair type = new BasicNameValuePair("type", "2");
			return HttpClientUtil.sendPostRequest(getApplicationContext(),
					NetContact.USER_INFO_LIST, Token, uIDs, type);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialognetwork(AddressListActivity.this);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			// Transport failures and the "01" reply are only reported by toast; the list and the
			// add button stay as they were.
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.network_no_link),
						Toast.LENGTH_LONG).show();
			} else if ("01".equals(result)) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.network_input_null),
						Toast.LENGTH_LONG).show();
			} else {
				try {

					JSONObject json = new JSONObject(result);
					if ("200".equals(json.getString("code"))) {
						JSONArray array = json.getJSONArray("data");
						// Each entry becomes one ShipAddress appended to the shared list. A
						// missing key throws JSONException, which stops the parse, keeps the
						// entries already added, and skips the adapter and button steps.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonobj = array.getJSONObject(i);
							ShipAddress shipAddress = new ShipAddress();
							shipAddress.setId(jsonobj.getString("id"));
							shipAddress.setUser_id(jsonobj.getString("user_id"));
							shipAddress.setType(jsonobj.getString("type"));
							shipAddress.setUser_name(jsonobj
									.getString("user_name"));
							shipAddress.setUser_tel(jsonobj
									.getString("user_tel"));
							shipAddress.setPost_code(jsonobj
									.getString("post_code"));
							shipAddress.setAddress(jsonobj
									.getString("address"));
							shipAddress.setAddress_info(jsonobj
									.getString("address_info"));
							shipAddress.setBank_name(jsonobj
									.getString("bank_name"));
							shipAddress.setAccount(jsonobj.getString("account"));
							shipAddress.setIs_default(jsonobj
									.getString("is_default"));
							address.add(shipAddress);
						}
						
					} else {
						Toast.makeText(getApplicationContext(),
								json.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
					
					// Runs after both the 200 branch and the error-message branch. A non-200 reply
					// therefore still installs an adapter, over whatever the list holds, and
					// reveals the add button.
					address_list.setAdapter(new MyAddressAdapter(AddressListActivity.this, address));
					btn_add.setVisibility(View.VISIBLE);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class MyAddressAdapter extends BaseAdapter {
		private Context context;
		private List<ShipAddress> address;
		private LayoutInflater inflater;

		/**
		 * Keeps the given list object itself, and getCount, getItem and getView read it directly.
		 */
		public MyAddressAdapter(Context context, List<ShipAddress> address) {
			super();
			this.context = context;
			this.address = address;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return address.size();
		}

		@Override
		public Object getItem(int arg0) {
			return address.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			// A new row is inflated and its child views are cached in a ViewHolder tag. A recycled
			// row reuses that tag and skips the findViewById calls.
			if (arg1 == null) {
				arg1 = inflater.inflate(R.layout.row_address_item, null);
				holder = new ViewHolder();
				holder.text_consignee= (TextView) arg1.findViewById(R.id.text_consignee);
				holder.text_contel = (TextView) arg1.findViewById(R.id.text_contel);
				holder.text_goods = (TextView) arg1.findViewById(R.id.text_goods);
				holder.text_detail = (TextView) arg1.findViewById(R.id.text_detail);
				holder.btn_delete = (Button) arg1.findViewById(R.id.btn_delete);
				holder.btn_editor = (Button) arg1.findViewById(R.id.btn_editor);
				arg1.setTag(holder);
			}else{
				holder = (ViewHolder) arg1.getTag();
			}
			final ShipAddress addres = address.get(arg0);		
			// Each label is a format resource filled with one field of this row's ShipAddress.
			holder.text_consignee.setText(String.format(getResources().getString(R.string.consignee_str),addres.getUser_name()));
			holder.text_contel.setText(String.format(getResources().getString(R.string.content_tel),addres.getUser_tel()));
			holder.text_goods.setText(String.format(getResources().getString(R.string.goods_address),addres.getAddress()));	
			holder.text_detail.setText(String.format(getResources().getString(R.string.detail_hao),addres.getAddress_info()));			
		    final String strdefId = addres.getId();
		    
		    holder.btn_editor.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				  intent = new Intent(context,
							AddAddressActivity.class);
				  // The "updata" type and these extras carry the row's current values to
				  // AddAddressActivity. Its RESULT_OK reply reloads the list through
				  // onActivityResult.
				  intent.putExtra("type", "updata");
				  intent.putExtra("tel", addres.getUser_tel());
				  intent.putExtra("name", addres.getUser_name());
				  intent.putExtra("address", addres.getAddress());
				  intent.putExtra("addressinfo", addres.getAddress_info());
				  intent.putExtra("default", addres.getIs_default());
				  intent.putExtra("id",addres.getId());
				  startActivityForResult(intent, ADD_ADDRESS);
			   }
			});
		    final Button delbtn=holder.btn_delete;
		    holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   // Disabled until DeteleAddTask finishes, so repeated taps do not send the same
				   // delete again.
				   delbtn.setClickable(false);
				   new DeteleAddTask(strdefId,delbtn).execute((Void)null);
				}
			});
		    
		    arg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {					
					 // A row tap acts only when the launching intent set isback. It then hands
					 // this address back with result code 4 and closes; otherwise the tap does
					 // nothing.
					 boolean isback=getIntent().getBooleanExtra("isback", false);
					 if(isback)
					 {
						 Intent intent=new Intent(ctx,WriteIndentActivity.class);
						 intent.putExtra("ShipAddress", addres);
						 setResult(4, intent);
						 finish();
					 }				
				}
			});
			return arg1;
		}
	}

	private class DeteleAddTask extends AsyncTask<Void, Void, String> {
		private Button delbtn;
		private String ID;
		public DeteleAddTask(String strdefId, Button delbtn) {
             this.ID=strdefId;
             this.delbtn=delbtn;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The token is the MD5 of the address id being deleted, paired with that id.
			String token = MD5.GetMD5Code(ID);
			NameValuePair Token = new BasicNameValuePair("token", token);
			NameValuePair IDs = new BasicNameValuePair("id", ID);
			return HttpClientUtil.sendPostRequest(getApplicationContext(),
					NetContact.USER_INFO_DEL, Token, IDs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Re-enabled before any result check, so a failed delete can be tried again.
			delbtn.setClickable(true);
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.network_no_link),
						Toast.LENGTH_LONG).show();
			} else if ("01".equals(result)) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.network_input_null),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);						
					// On success the list field is replaced and a fresh load starts. The server
					// message is toasted whatever the code is.
					if ("200".equals(json.getString("code"))) {
						address = new ArrayList<ShipAddress>();// 显示中的列表不改，读回后换上新的
						new AddressListAsyTask(strid).execute((Void)null);						
					}
					Toast.makeText(getApplicationContext(),
							json.getString("message"), Toast.LENGTH_SHORT)
							.show();
						
				} catch (JSONException e1) {
					e1.printStackTrace();				}
			}
		}
	}

	/**
	 * Holds one row's child views, stored as that row's tag so getView looks them up only once.
	 */
	class ViewHolder {
		TextView text_consignee, text_contel, text_goods, text_detail;
		Button btn_delete, btn_editor;
	}
}
