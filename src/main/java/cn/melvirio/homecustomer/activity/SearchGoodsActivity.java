/*
 * Searches goods for the current community and shows the results page by page in a list. Typing,
 * the keyboard search action and scrolling to the end all call getData. getData fetches one page
 * on a worker thread, parses it through the shared protocol and passes it to the UI thread. There
 * it is added to goodsInfos and initGridView refreshes the list. Each request that starts from
 * page 1 takes a new number from searches, and a reply whose number is no longer current is
 * dropped, so pages of an older query do not mix into newer results.
 */
package cn.melvirio.homecustomer.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.adapter.ShowGoodsAdapter;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.RedInfo;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.NewGoodsInfoProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchGoodsActivity extends BaseActivity {

	/**
	 * The last non-empty text from the text watcher, or "" when the box is empty; scroll paging
	 * reuses it so later pages belong to the same query.
	 */
	private String keys = "";
	private EditText et_search;
	private ListView lv_goods_list;
	private ImageView iv_searchclear;
	private int pageSize = 18;
	/**
	 * The 1-based page to request; it is reset to 1 for every new query and raised by one each
	 * time the list is scrolled to its end.
	 */
	private int pageIndex = 1;
	NewGoodsInfoProtocol protocol;
	private List<RedInfo> goodsInfos;// 最新商品
	private ShowGoodsAdapter gridAdapter;// 最新商品适配器
	private int searches;// 从第一页起的请求数：之前的请求的回答（含其翻页）不再显示
	@Override
	public void onClick(View v) {
		// Only the clear icon registers this listener; emptying the box fires onTextChanged, which
		// hides the icon and reloads the unfiltered list.
		et_search.setText("");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_search_goods);
		ImageView ivBacks = (ImageView) findViewById(R.id.image_back);
		setBack(ivBacks);
		iv_searchclear = (ImageView) findViewById(R.id.iv_searchclear);
		iv_searchclear.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		initEditText(et_search);
		lv_goods_list = (ListView) findViewById(R.id.lv_goods_list);
	}
	
	private void initEditText(EditText et_search) {
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
  				boolean result = false;
				// Reacts to the keyboard's search action or a hardware Enter key; returning true
				// consumes the event, and an empty trimmed text only shows a hint.
				if(actionId == EditorInfo.IME_ACTION_SEARCH ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					result = true;
					String keyString =v.getText().toString().trim();
					if (TextUtils.isEmpty(keyString)) {
						MyUtils.showToast(ctx, "请输入搜索内容");
					} else {
						pageSize = 18;
						pageIndex = 1;
						// Type 1 makes the reply replace the list instead of being appended to it.
						getData(keyString, pageSize, pageIndex,1);//请求
					} 
				}
				return result;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Every edit empties the results at once so the old query's goods are not shown
				// while the new page loads.
				if(goodsInfos != null && goodsInfos.size()>0) {
					goodsInfos.clear();
					gridAdapter.notifyDataSetChanged();
				}
				String keyString = charSequence.toString().trim();
				if (TextUtils.isEmpty(keyString)) {
					//加载全部
					pageSize = 18;
					pageIndex = 1;
					getData("", pageSize, pageIndex, 0);//请求
					iv_searchclear.setVisibility(View.GONE);
					keys = "";
				} else {
					keys = keyString;
					pageSize = 18;
					pageIndex = 1;
					iv_searchclear.setVisibility(View.VISIBLE);
					getData(keys, pageSize, pageIndex, 0);//请求
				} 
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int i2, int i3) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	@Override
	public synchronized void initData() {
		
	}
	
	private synchronized void getData(final String key , final int size, final int index,final int type) {
		// Page 1 starts a new search; later pages keep the current number. Example: typing "a"
		// gives search 1 and scrolling sends page 2 still tagged 1. Typing "ab" then gives search
		// 2, so a late page-2 reply tagged 1 is skipped.
		final int search = index == 1 ? ++searches : searches;
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				String requestUrl = String.format(NetContact.NEW_GOODS_URL, BaseApplication.community_code, "0","" + key,size+"", "" + index);
				String result = HttpUtils.get(ctx, requestUrl);
				if (result == null) {
					MyUtils.showToast(ctx, "网络连接失败，请检查网络");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						final List<RedInfo> page;
						// 同时返回的请求共用protocol，须依次解析
						synchronized (SearchGoodsActivity.this) {
						// Concurrent requests share the protocol and goodsInfos, so creating,
						// parsing and reading the page happen under the activity's lock.
						if(protocol == null) {
							protocol = new NewGoodsInfoProtocol();
						}
						if(goodsInfos == null) {
							goodsInfos = new ArrayList<RedInfo>();
						}
						protocol.setJsonData(jsonObject.getJSONArray("data"));
						page = protocol.getGoodsInfos();
						}
						ThreadUtils.runUIThread(new Runnable(){
							@Override
							public void run() {// 列表显示中，只能在主线程中修改
								// Drops replies from superseded searches; the check and the list
								// changes run on the UI thread, where the adapter reads
								// goodsInfos.
								if (search != searches) {
									return;
								}
								if(type==1){
									goodsInfos.clear();
								}
								goodsInfos.addAll(page);
								 initGridView();
							}
						});
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	private void initGridView() {
		if(gridAdapter == null) {
			// The adapter and its listeners are created once, on the first page to arrive; later
			// calls only pass the list and redraw.
			gridAdapter = new ShowGoodsAdapter(ctx, goodsInfos,R.layout.listview_item_homepage);
			lv_goods_list.setAdapter(gridAdapter);
			lv_goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					RedInfo data = goodsInfos.get(i);
					pop.showGoodsDetail(lv_goods_list,data.id);
				}
			});
			lv_goods_list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == SCROLL_STATE_IDLE) {
						// When scrolling stops with the last row visible, the next page of the
						// current keys is requested; with 18 rows loaded, position 17 equals
						// count−1, so page 2 is requested.
						if(view.getLastVisiblePosition()== gridAdapter.getCount()-1){
							// 请求加载下一页
							pageIndex += 1;
							getData(keys, pageSize, pageIndex,0);
						}
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}else {
			gridAdapter.setData(goodsInfos);
			gridAdapter.notifyDataSetChanged();
		}
		
	}
	
}
