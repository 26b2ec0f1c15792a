/*
 * Searches the communities of an area by keyword, lists them and, once the user confirms a choice,
 * saves it as the current community and opens MainActivity. The first search uses the "areaName"
 * and "search" extras of the launching Intent; later searches run when the keyboard's search
 * action or Enter is pressed. Each request runs on a worker thread and hands the result to
 * creatCommunityList on the UI thread, which builds the adapter once and afterwards only swaps its
 * data. Tapping a row opens a confirmation popup that is shared across taps and reads the chosen
 * row from popPosition.
 */
package cn.melvirio.homecustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.homecustomer.MainActivity;
import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.adapter.MyBaseAdapter;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.Community;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.LocationProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索小区的界面
 */
public class SearchComuniyActivity extends BaseActivity {

	private EditText et_search;
	private ImageView iv_searchclear;
	private PopupWindow popWindow;
	private ListView lv_community;
	private List<Community> communityInfo;
	/**
	 * Created on the first successful response and reused for later searches.
	 */
	LocationProtocol locationProtocol;
	private SharedPreferences sp;
	private MyBaseAdapter<Community> myBaseAdapter;
	private String search,areaName;
	//弹窗当前对应的小区位置
	private int popPosition;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_searchclear:
			// Clearing the text fires the TextWatcher, which hides the clear icon.
			et_search.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		sp = getSharedPreferences("communityInfo", Context.MODE_PRIVATE);
		//获取传值
		Intent intent= getIntent();
		search = intent.getStringExtra("search");
		areaName = intent.getStringExtra("areaName");
		// The request runs on a worker thread, so the layout setup below continues while it is in
		// flight.
		getComunityList(areaName, search);
		setContentView(R.layout.activity_search_community);
		lv_community = (ListView) findViewById(R.id.lv_specialpricegoods);
		ImageView image_back = (ImageView) findViewById(R.id.image_back);
		setBack(image_back);
		et_search = (EditText) findViewById(R.id.et_search);
		if(!TextUtils.isEmpty(search)){
			// Prefilling the field shows the keyword that produced the first result list.
			et_search.setText(""+search);
		}
		//edittext设置监听
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handledFlag = false;
				// Both the IME search action and an Enter key press start a search; event is null
				// for a plain IME action, so it is checked before use.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					final String searchContent = v.getText().toString().trim();

					// A new search keeps the area from the Intent and only takes the keyword from
					// the field.
					getComunityList(areaName, searchContent);
					handledFlag = true;
				}
				return handledFlag;
			}
		});
		iv_searchclear = (ImageView) findViewById(R.id.iv_searchclear);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(TextUtils.isEmpty(s.toString())){
					iv_searchclear.setVisibility(View.GONE);
				}else{
					iv_searchclear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		iv_searchclear.setOnClickListener(this);
		// Visibility is set here because the text prefilled above was set before the watcher was
		// registered.
		if(!et_search.getText().toString().trim().isEmpty()){
			iv_searchclear.setVisibility(View.VISIBLE);
		}else{
			iv_searchclear.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
	}

	private void showSurePopWin(final int position) {
		popPosition = position;
		// The popup and its listeners are created on the first tap only; later taps reuse it and
		// just update popPosition.
		if(popWindow == null){
			View popContentView = View.inflate(ctx, R.layout.popwin_enter2community, null);
			popWindow= MyUtils.getPopWindow(popContentView);
			TextView tv_cancel = (TextView) popContentView.findViewById(R.id.tv_cancel);
			TextView tv_enter = (TextView) popContentView.findViewById(R.id.tv_enter);
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
			tv_enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Community community = communityInfo.get(
							popPosition);
					// The choice is kept both in the BaseApplication fields and in the
					// "communityInfo" preferences.
					BaseApplication.community = community.village_name;
					BaseApplication.community_code = community.id;
					//保存社区名和code地址
					sp.edit().putString("community_name", community.village_name).commit();
					sp.edit().putString("community_code", community.id).commit();
					popWindow.dismiss();

					startNextActivity(MainActivity.class);
				}
			});
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setBackAlpha(1.0f);
				}
			});
			popWindow.setWidth(MyUtils.dip2px(ctx, 300));
		}
		// The background is dimmed while the popup shows; the dismiss listener restores full
		// opacity whether the user cancels or confirms.
		setBackAlpha(0.7f);
		popWindow.showAtLocation(et_search, Gravity.CENTER, 0, 0);
	}
	//	获取小区列表
	public void getComunityList(final String areaName, final String keyword){
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				// Area and keyword are URI-encoded before being put into the format string, so
				// spaces or Chinese characters stay valid in the URL.
				String requestUrl = String.format(NetContact.GET_LOCATION_COMMUNITY, android.net.Uri.encode(areaName),android.net.Uri.encode(keyword));
				String result = HttpUtils.get(ctx,requestUrl);
				// A null result is treated as a failed connection, and the list is left as it was.
				if(result == null){
					MyUtils.showToast(ctx, "网络连接失败，请检查网络");
				}else{
					if(locationProtocol == null){
						locationProtocol = new LocationProtocol();
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Any code other than 200 counts as an empty result, and the list is
						// replaced by an empty one so that rows from an earlier search disappear.
						if(jsonObject.getInt("code") != 200){
							MyUtils.showToast(ctx, "搜索结果为空");
							ThreadUtils.runUIThread(new Runnable() {
								@Override
								public void run() {
									communityInfo = new ArrayList<Community>();
									creatCommunityList();
								}
							});
						}else{
							// The list is parsed on the worker thread and the adapter is refreshed
							// afterwards on the UI thread.
							communityInfo = locationProtocol
									.getCommunityInfo(jsonObject.getJSONArray("data"));
							ThreadUtils.runUIThread(new Runnable() {
								@Override
								public void run() {
									creatCommunityList();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	private void creatCommunityList() {
		// The first call creates the adapter over the current list and installs the item click
		// listener; later calls pass the new list to setData and notify, so the listener is
		// installed once.
		if(myBaseAdapter == null){
			myBaseAdapter = new MyBaseAdapter<Community>(communityInfo) {

				@Override
				public MyBaseAdapter<Community>.ViewHolder createViewHolder() {
					return new ViewHolder();
				}

				@Override
				public void initItemView(MyBaseAdapter<Community>.ViewHolder vh,
						View convertView) {
					vh.description = (TextView) convertView.findViewById(R.id.tv_titlename); 
				}

				@Override
				public void initItemData(MyBaseAdapter<Community>.ViewHolder vh,
						int position) {
					// getData reads the adapter's own list, which is the one given at construction
					// or the latest one passed to setData.
					Community community = getData().get(position);
					vh.description.setText(community.village_name);
				}

				@Override
				public View getItemView() {
					return View.inflate(ctx, R.layout.listview_item_districts, null);
				}
			};
			lv_community.setAdapter(myBaseAdapter);
			lv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					showSurePopWin(position);
				}
			});
		}else{
			myBaseAdapter.setData(communityInfo);
			myBaseAdapter.notifyDataSetChanged();
		}
	}
}
