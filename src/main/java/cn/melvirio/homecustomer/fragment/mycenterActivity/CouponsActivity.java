/*
 * Lists the user's coupons, fetched once when the screen opens, and can also act as a picker. The
 * boolean extra "isback" read in initView picks the list endpoint in initData. It also decides
 * whether tapping a row returns that coupon to the caller with result code 6 and closes the
 * screen. CouponsAsyTask shows a network dialog while the request runs, then builds a
 * CouponsAdapter from the parsed reply.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.activity.WriteIndentActivity;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.CouponsBean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.dialog.Dialognetwork;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.Intertime;
import cn.melvirio.homecustomer.utils.MD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponsActivity extends BaseActivity {
	private Button coupons_back, btn_userrules;
	/**
	 * Set from the launching intent; it is false when the extra is absent, which gives a view-only
	 * list.
	 */
	private boolean isback;// ==是否返回
	private ListView list_coupons;
	private Dialognetwork dialog;
	/**
	 * Null until a reply with code 200 arrives; each such reply replaces it with a new list.
	 */
	private List<CouponsBean> couponsBean = null;

	@Override
	public void initView() {
		setContentView(R.layout.activity_coupons);
		coupons_back = (Button) findViewById(R.id.coupons_back);
		btn_userrules = (Button) findViewById(R.id.btn_userrules);
		list_coupons = (ListView) findViewById(R.id.list_coupons);
		setBack(coupons_back);
		btn_userrules.setOnClickListener(this);
		isback = getIntent().getBooleanExtra("isback", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_userrules:
			startNextActivity(UseRulesActivity.class);
			break;
		}
	}

	@Override
	public void initData() {
		// Picker mode and view mode query different endpoints, but both send the same token and
		// uID.
		if (isback) {
			new CouponsAsyTask(BaseApplication.userID, NetContact.COUPONS_LIST_URL).execute();
		} else {
			new CouponsAsyTask(BaseApplication.userID, NetContact.COUPON_LIST_URL).execute();
		}
	}

	private class CouponsAsyTask extends AsyncTask<Void, Void, String> {
		private String uID, url;

		public CouponsAsyTask(String uID, String url) {
			this.uID = uID;
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The token is the MD5 of the user id.
			NameValuePair token = new BasicNameValuePair("token",
					MD5.GetMD5Code(uID));
			NameValuePair uIDs = new BasicNameValuePair("uID", uID);
			return HttpClientUtil.sendPostRequest(getApplicationContext(), url,
					token, uIDs);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialognetwork(CouponsActivity.this);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any result check, so it also closes when the request
			// fails.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_no_link), Toast.LENGTH_LONG)
						.show();
			} else {
				if ("01".equals(result)) {
					Toast.makeText(getApplicationContext(),
							getResources()
									.getString(R.string.network_input_null), Toast.LENGTH_LONG)
							.show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// Only a 200 reply sets an adapter. Any other code shows the server
						// message, and the list keeps whatever it showed before, which is empty on
						// first load.
						if ("200".equals(json.getString("code"))) {
							couponsBean = new ArrayList<CouponsBean>();
							JSONArray jsonarr = json.getJSONArray("data");
							for (int i = 0; i < jsonarr.length(); i++) {
								JSONObject jsonobj = jsonarr.getJSONObject(i);
								CouponsBean bean = new CouponsBean();
								bean.setId(jsonobj.getString("id"));
								bean.setUser_id(jsonobj.getString("user_id"));
								// The amount is read from the key "Money" with a capital M. JSON
								// keys are case-sensitive, so a reply spelled differently throws,
								// the catch below drops the whole parse, and no adapter is set.
								bean.setMoney(jsonobj.getString("Money"));
								bean.setStatus(jsonobj.getString("status"));
								bean.setEff_time(jsonobj.getString("eff_time"));
								bean.setAdd_time(jsonobj.getString("add_time"));
								couponsBean.add(bean);
							}
							list_coupons.setAdapter(new CouponsAdapter(CouponsActivity.this, couponsBean));
						} else {
							Toast.makeText(getApplicationContext(),
									json.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private class CouponsAdapter extends BaseAdapter {
		private Context context;
		private List<CouponsBean> coupons;
		private LayoutInflater inflater;

		private CouponsAdapter(Context context, List<CouponsBean> coupons) {
			this.context = context;
			this.coupons = coupons;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_coupons_item, null);
				holder = new ViewHolder();
				holder.text_limtday = (TextView) convertView.findViewById(R.id.text_limtday);
				holder.text_money = (TextView) convertView.findViewById(R.id.text_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CouponsBean beans = coupons.get(position);
			SimpleDateFormat sd = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The difference between now and the coupon's eff_time is computed on every bind, with
			// both sides in the yyyy-MM-dd HH:mm:ss pattern, and only its first element is shown.
			int[] time = new Intertime().dateDiff(sd.format(new Date()),
					beans.getEff_time(), "yyyy-MM-dd HH:mm:ss");
			int limitstr = 0;
			// Values at or below zero are shown as 0, e.g. a first element of -3 displays 0.
			if (time[0] > 0) {
				limitstr = time[0];
			}
			holder.text_limtday.setText(String.format(getResources().getString(R.string.msg_coupons), limitstr));
			holder.text_money.setText(String.format(getResources().getString(R.string.yuan_money), beans.getMoney()));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Outside picker mode a tap does nothing. In picker mode the chosen
					// CouponsBean goes back as the "CouponsBean" extra with result code 6.
					if (isback) {
						Intent intent = new Intent(ctx,WriteIndentActivity.class);
						intent.putExtra("CouponsBean", beans);
						setResult(6, intent);
						finish();
					}
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		TextView text_limtday, text_money;
	}
}
