/*
 * Shows a community's home page as a list whose header holds a rolling ad pager and a menu grid,
 * followed by goods rows. On each resume it either sends the user to pick a community or reads the
 * saved community from preferences and fetches its home data on a worker thread, caching the raw
 * response. The parsed result goes into homeInfos, which UI-thread runnables then use to fill the
 * ads and the goods list.
 */
package cn.melvirio.homecustomer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.SearchGoodsActivity;
import cn.melvirio.homecustomer.activity.SelectDisrictActivity;
import cn.melvirio.homecustomer.adapter.HomepageMenuAdapter;
import cn.melvirio.homecustomer.adapter.PagerBaseAdapter;
import cn.melvirio.homecustomer.adapter.ShowGoodsAdapter;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.HomeInfoBean;
import cn.melvirio.homecustomer.bean.RedInfo;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.procotol.HomeInfoProtocol;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ShoppingCartPop;
import cn.melvirio.homecustomer.utils.ThreadUtils;
import cn.melvirio.homecustomer.widgt.HomeRollViewPager;
import cn.melvirio.homecustomer.widgt.NoScrollGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {
	
	private TextView tv_change_community;
	private ListView listview_goods;
	private ImageView img_search;
	private SharedPreferences sp;
	/**
	 * Written by the worker thread in getHomeData and read by the item click listener and the
	 * UI-thread runnables; stays null at least until a code-200 response is parsed.
	 */
	private HomeInfoBean homeInfos;
	private View headView;
	private HomeRollViewPager vp_ads;
	private LinearLayout ll_points;
	private ShoppingCartPop pop;
	private NoScrollGridView gridview_menu;
	private PagerBaseAdapter topAdapter;

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_homepage, null);
		// These preferences hold the chosen community's name and code, plus the last raw home
		// response under "result".
		sp = ctx.getSharedPreferences("communityInfo", Context.MODE_PRIVATE);
		// The header is inflated separately so its views can be looked up before it is attached to
		// the list.
		headView = inflater.inflate(R.layout.homepage_head, null);
		initItemUI(view);
		return view;
	}

	private void initItemUI(View view) {
		tv_change_community = (TextView) view.findViewById(R.id.tv_change_community);
		img_search = (ImageView) view.findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		
		vp_ads = (HomeRollViewPager) headView.findViewById(R.id.vp_ads);
		ll_points = (LinearLayout) headView.findViewById(R.id.ll_points);
		setViewPagerHeight(R.drawable.homepage_ad, vp_ads);
		gridview_menu = (NoScrollGridView) headView.findViewById(R.id.gridview_menu);
		
		listview_goods = (ListView) view.findViewById(R.id.listview_goods);
		// Passing false makes the header unselectable; it still shifts list positions by the
		// header count.
		listview_goods.addHeaderView(headView, null, false);
		
		tv_change_community.setOnClickListener(this);
		initGridView();
		pop = new ShoppingCartPop(ctx);
		listview_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the list position to a redInfo index; with one header, position 1 maps
				// to index 0.
				RedInfo data = homeInfos.redInfo.get(position - listview_goods.getHeaderViewsCount());
				pop.showGoodsDetail(img_search,data.id);
				
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if(TextUtils.isEmpty(BaseApplication.community)){
			startNextActivity(SelectDisrictActivity.class);
			MyUtils.showToast(ctx, "请先选择小区。");
		}else{
			// This label is replaced by the saved community name when one exists.
			tv_change_community.setText(BaseApplication.community);
			String community_name = sp.getString("community_name", "");
			String community_code = sp.getString("community_code", "");
			
			// Data is requested only when a saved name exists; the code read beside it is not
			// checked.
			if(!TextUtils.isEmpty(community_name)){
				tv_change_community.setText(community_name);
				getHomeData(community_code);
			}
		}
	}
	
	private void initGridView() {
		HomepageMenuAdapter gridAdapter = new HomepageMenuAdapter(ctx);
		gridview_menu.setAdapter(gridAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_community:// 切换小区
			startNextActivity(SelectDisrictActivity.class);
			break;
		case R.id.img_search:// 搜索
			startNextActivity(SearchGoodsActivity.class);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Decodes the drawable only to read its pixel height; the target's layout params must be
	 * RelativeLayout.LayoutParams or the cast throws.
	 */
	private void setViewPagerHeight(int drawableID, View view) {
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
				drawableID);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.height = bitmap.getHeight();
		view.setLayoutParams(params);
	}
	
	private void getHomeData(final String community_code) {
		// Network and parsing run off the UI thread; view updates are posted back through
		// initAdPageInfo and initGoodsInfo.
		ThreadUtils.runInThread(new Runnable() {
			
			@Override
			public void run() {
				String requestUrl = NetContact.HOME_INFO_URL+community_code;
				String result = HttpUtils.get(ctx, requestUrl);
				// A null result means the request failed, so the last cached response is used;
				// with no cache the load ends here.
				if(result == null){
					// fall back to the last cached response
					MyUtils.showToast(ctx, "联网失败，请检查网络");
					result = sp.getString("result", "");
					if(TextUtils.isEmpty(result)){
						return;
					}
				}else{
					// Every non-null reply overwrites the cache, so the fallback holds the most
					// recent one.
					sp.edit().putString("result", result).commit();
				}
				try {
					JSONObject dataJson = new JSONObject(result);
					int code = dataJson.getInt("code");
					// Only code 200 replaces homeInfos; any other code keeps the previous data and
					// redraws it if there is some.
					if(code==200){
						HomeInfoProtocol homeInfoProtocol = new HomeInfoProtocol();
						homeInfoProtocol.setJsonData(dataJson.getJSONArray("data"));
						homeInfos = homeInfoProtocol.getHomeInfos();
						// Both branches refresh ads and goods; the empty case also shows a notice.
						if(homeInfos==null||homeInfos.redInfo.size()==0){
							MyUtils.showToast(ctx, "暂无该小区的商品信息");
							initAdPageInfo();
							initGoodsInfo();
						}else{
							initAdPageInfo();
							initGoodsInfo();
						}
					}else{
						MyUtils. showToast(ctx, "暂无商品信息");
						// Before any home info has loaded there is nothing to show yet.
						if(homeInfos == null){
							return;
						}
						initAdPageInfo();
						initGoodsInfo();
					}
				} catch (JSONException e) {
					// A malformed response is only logged, leaving the views unchanged.
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 更新广告页面
	 */
	protected void initAdPageInfo() {
		ThreadUtils.runUIThread(new Runnable() {
			@Override
			public void run() {
				// With ads present, a new adapter is built and the indicator dots are sized to its
				// count before it is attached.
				if(homeInfos.adInfos != null){
					topAdapter = new PagerBaseAdapter(ctx, 0,
							homeInfos.adInfos);
					vp_ads.initPointList(topAdapter.getCount(),
							ll_points);
					vp_ads.setMyAdapter(topAdapter);
				}else{
					topAdapter.setData(homeInfos.adInfos);
					topAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	protected void initGoodsInfo() {
		ThreadUtils.runUIThread(new Runnable() {
			@Override
			public void run() {
				// A new adapter is built on every refresh instead of updating the existing one.
				ShowGoodsAdapter listAdapter = new ShowGoodsAdapter(ctx, homeInfos.redInfo, R.layout.listview_item_homepage);
				listview_goods.setAdapter(listAdapter);
			}
		});

	}

}
