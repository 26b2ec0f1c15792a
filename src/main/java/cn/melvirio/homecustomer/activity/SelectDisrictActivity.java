/*
 * Takes the device's newest known location, turns it into an area name with a reverse-geocoding
 * HTTP request, and uses that area to limit community searches typed into the search box. initData
 * picks the location, then fetches and parses the JSON in a background task, and sets tv_location
 * and requestName in a UI task. searchCommunity reads requestName, so a search made before the
 * lookup succeeds, or after it fails, only shows a toast. The manual-selection link opens
 * SelectByHandActivity at any time.
 */
package cn.melvirio.homecustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.bean.LocationBean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.LocationProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位所在区域，手动选择或搜索小区
 */
public class SelectDisrictActivity extends BaseActivity {

	private TextView tv_location;
	private EditText et_search_community;
	// 定位到的区域 "省#市"，定位失败为null
	private String requestName;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_byhand:// 手动选择
			startNextActivity(SelectByHandActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_disrect);
		ImageView image_back = (ImageView) findViewById(R.id.image_back);
		setBack(image_back);
		tv_location = (TextView) findViewById(R.id.tv_location);
		TextView tv_select_byhand = (TextView) findViewById(R.id.tv_select_byhand);
		tv_select_byhand.setOnClickListener(this);
		et_search_community = (EditText) findViewById(R.id.et_search_community);
		et_search_community.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the keyboard's search action or on an Enter key event; event may be
				// null, hence the check. Returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchCommunity(v.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void initData() {
		final Location location = getLastLocation();
		// With no cached location no request is sent, and requestName stays null.
		if (location == null) {
			tv_location.setText("定位失败，请手动选择");
			return;
		}
		tv_location.setText("正在定位...");
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				// 逆地理编码地址（纬度，经度）
				String geocoder = System.getProperty("homecustomer.geocoder", NetContact.BASE_IP + "/geocode?latlng=%s,%s");
				// The template can be replaced through the system property homecustomer.geocoder.
				// Its two %s take latitude then longitude, e.g. 31.2 and 121.5 give
				// ".../geocode?latlng=31.2,121.5".
				String requestUrl = String.format(geocoder, location.getLatitude(), location.getLongitude());
				String result = HttpUtils.get(ctx, requestUrl);
				LocationBean bean = null;
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only a status of "OK" is parsed. Any other status, a null response or a
						// JSONException leaves bean null, which the UI task shows as a failure.
						if ("OK".equals(jsonObject.optString("status"))) {
							LocationProtocol protocol = new LocationProtocol();
							protocol.setJsonData(jsonObject.getJSONArray("results"));
							bean = protocol.getLocation();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Copied into a final local so the inner UI Runnable can capture it.
				final LocationBean found = bean;
				ThreadUtils.runUIThread(new Runnable() {

					@Override
					public void run() {
						if (found == null) {
							tv_location.setText("定位失败，请手动选择");
						} else {
							requestName = found.requestName;
							tv_location.setText(found.name);
						}
					}
				});
			}
		});
	}

	/** 最近一次的位置，没有为null */
	private Location getLastLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		// Keeps the fix with the largest getTime across all providers, e.g. gps at 1000 and
		// network at 1500 gives the network fix. A provider that throws SecurityException is
		// skipped and the loop goes on, so with no permission at all the result is null.
		Location last = null;
		for (String provider : lm.getAllProviders()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return last;
	}

	/** 在定位的区域内搜索小区 */
	private void searchCommunity(String search) {
		// requestName is set only by a successful lookup in initData.
		if (requestName == null) {
			MyUtils.showToast(ctx, "定位失败，请手动选择小区");
			return;
		}
		Intent intent = new Intent(ctx, SearchComuniyActivity.class);
		intent.putExtra("search", search);
		intent.putExtra("areaName", requestName);
		startActivity(intent);
		overridePendingTransition(R.anim.next_in, R.anim.station);
	}
}
