/*
 * Builds the store screen as a three-level cascade: big categories fill the list view, picking one
 * loads its small categories into the movie layout, and picking a small category loads a paged
 * product grid. Every network request is built with this fragment as its listener, and all replies
 * come back through onGetDataSuccess, which tells them apart by their tag string. At each level
 * the first item is clicked in code, so opening the screen walks from the first big category down
 * to the first page of products. classifiSmallId and pageIndex are the shared state that every
 * product request reads.
 */
package cn.melvirio.homecustomer.fragment;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.adapter.ClassifiBigAdapter;
import cn.melvirio.homecustomer.adapter.ClassifiProductAdapter;
import cn.melvirio.homecustomer.adapter.MovieAdapter;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.ClassifiSmall;
import cn.melvirio.homecustomer.bean.Product;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.interf.GetDataSuccessListener;
import cn.melvirio.homecustomer.interf.LayoutItemClickListener;
import cn.melvirio.homecustomer.interf.ViewClickListener;
import cn.melvirio.homecustomer.procotol.GetClassifiList;
import cn.melvirio.homecustomer.procotol.GetGoodList;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.widgt.MovieLayout;
import cn.melvirio.homecustomer.widgt.MyGridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreFragment extends BaseFragment implements GetDataSuccessListener {
	
	private ListView listViewClassifiBig;
	private ClassifiBigAdapter classifiBigAdapter;
	
	private MovieLayout movieLayout;
	private MovieAdapter movieAdapter;
	
	private String classifiSmallId;
	private PullToRefreshScrollView scrollViewProducts;
	private MyGridView myGridView;
	private ClassifiProductAdapter classifiProductAdapter;
	/**
	 * Product list behind the grid; page 1 replaces it and later pages append to it, so it holds
	 * every page loaded since the last reset.
	 */
	private List<Product> products;
	/**
	 * Each view here is reset to the plain style before the newly clicked view is highlighted.
	 */
	private List<TextView> textViews = new ArrayList<TextView>();// 已点击过的小分类视图
	/**
	 * Page number sent with each product request, starting at 1. It is reset to 1 whenever the
	 * category changes or the user pulls down.
	 */
	private int pageIndex = 1;
	/**
	 * Kept as a string because it goes straight into the request parameter map.
	 */
	private String pageSize = "8";
	
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_store, null);
		initViews(view);
		initData();
		return view;
	}
	private void initViews(View view) {
		listViewClassifiBig = (ListView) view.findViewById(R.id.listViewClassifiBig);
		movieLayout = (MovieLayout) view.findViewById(R.id.movieLayout);
		scrollViewProducts = (PullToRefreshScrollView) view.findViewById(R.id.scrollViewProducts);
		myGridView = (MyGridView) view.findViewById(R.id.myGridView);
		// BOTH enables pull-down, which reloads from the first page, and pull-up, which loads the
		// next page.
		scrollViewProducts.setMode(PullToRefreshBase.Mode.BOTH);
		scrollViewProducts.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageIndex = 1;
				getProductsData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Increments before requesting, so after pages 1 and 2 a pull-up asks for
				// pageIndex 3 with pageSize "8". onGetDataSuccess then appends the reply instead
				// of replacing the list.
				pageIndex++;
				getProductsData();
			}
		});
	}
	/**
	 * Starts the cascade by requesting the top-level categories. The reply arrives in
	 * onGetDataSuccess under the tag GET_CLASSIFI_LIST plus CLASSIFI_BIG.
	 */
	private void initData() {
		String urlClassifi = NetContact.GET_CLASSIFI_LIST;
		Map<String, String> mapClassifiBig = new HashMap<String, String>();
		mapClassifiBig.put("pid", "0");// 0为分类的大分类
		// 第一个参数表示activity上下文，第二个参数表示所要访问的网络路径，第三个参数表示所要传递给服务器的参数集合，
		// 第四个参数表示该类区分是大分类还是小分类的标志
		GetClassifiList getClassifiList = new GetClassifiList(ctx, urlClassifi, mapClassifiBig, GetClassifiList.CLASSIFI_BIG);
		// 为该类设置接口回调监听
		getClassifiList.setOnGetDataSuccessListener(this);
	}
	/**
	 * Builds the product query from the community code, the selected small category and the paging
	 * fields, so those must be set before calling. An empty keys value is sent on every request.
	 */
	private void getProductsData(){
		String urlGoods = NetContact.GET_GOOD_LIST;
		
		Map<String, String> mapGoods = new HashMap<String, String>();
		mapGoods.put("villageID", BaseApplication.community_code);
		
		mapGoods.put("cID", classifiSmallId);
		mapGoods.put("keys", "");
		mapGoods.put("pageSize", pageSize);
		mapGoods.put("pageIndex", pageIndex+"");
		
		GetGoodList getGoodList = new GetGoodList(ctx, urlGoods, mapGoods);
		getGoodList.setOnGetDataSuccessListener(this);// 设置数据回调
	}
	LayoutItemClickListener layoutItemClickListener = new LayoutItemClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(int position, String tag, TextView textView) {
			// Resets every previously clicked view first, so only the view clicked now ends up
			// highlighted, even if it was clicked before and is already in the list.
			if(textViews.size()>0){
				for(int i=0;i<textViews.size();i++){
					TextView myTextView = textViews.get(i);
					myTextView.setBackground(ctx.getResources().getDrawable(R.drawable.classifi_small_bg));
					myTextView.setTextColor(ctx.getResources().getColor(R.color.black));
				}
			}
			textView.setBackground(ctx.getResources().getDrawable(R.drawable.classifi_small_bg_selected));
			textView.setTextColor(ctx.getResources().getColor(R.color.color_white));
			textViews.add(textView);
			// The tag passed with the click is the small category id, which becomes cID in the
			// product request.
			classifiSmallId = tag;
			// A new category always starts at page 1, so the reply replaces the grid contents
			// instead of appending to them.
			pageIndex = 1;
			getProductsData();
		}
	};
	@SuppressLint("NewApi")
	@Override
	public void onGetDataSuccess(String tag, Object obj) {
		// Tags are the request URL constant, and for category lists the level is appended to it.
		if (tag.equals(NetContact.GET_CLASSIFI_LIST + GetClassifiList.CLASSIFI_BIG)) {
			List<ClassifiSmall> classifiSmalls = (List<ClassifiSmall>) obj;
			// An empty big-category list shows a toast and leaves the list view's previous adapter
			// in place.
			if (classifiSmalls.isEmpty()) {
				MyUtils.showToast(ctx, "暂无数据~");
				return;
			}
			// 我们获取到大分类之后，默认就加载该大分类下的对应的小分类
			classifiBigAdapter = new ClassifiBigAdapter(ctx, classifiSmalls, new ViewClickListener() {

				@Override
				public void onViewClick(String classifiBigId, View view) {
					String urlClassifi = NetContact.GET_CLASSIFI_LIST;
					Map<String, String> mapClassifiSmall = new HashMap<String, String>();
					// pid picks whose children to fetch; the clicked big category's id replaces
					// the top-level value used in initData.
					mapClassifiSmall.put("pid", classifiBigId);
					GetClassifiList getClassifiList = new GetClassifiList(ctx, urlClassifi, mapClassifiSmall, GetClassifiList.CLASSIFI_SMALL);
					getClassifiList.setOnGetDataSuccessListener(StoreFragment.this);
				}
			});
			listViewClassifiBig.setAdapter(classifiBigAdapter);
			// 默认加请第一个子条目
			View view = classifiBigAdapter.getView(0, null, null);
			// Builds the first row's view outside the list and clicks it, so the click handling
			// the adapter attached runs without user input and requests that category's small
			// categories.
			view.performClick();// 执行视图view的点击事件
		}
		if (tag.equals(NetContact.GET_CLASSIFI_LIST + GetClassifiList.CLASSIFI_SMALL)) {
			List<ClassifiSmall> classifiSmalls = (List<ClassifiSmall>) obj;
			// The adapter is installed before the empty check, so an empty reply still clears the
			// small categories of the previous big category.
			movieAdapter = new MovieAdapter(ctx, classifiSmalls, layoutItemClickListener);
			movieLayout.setAdapter(movieAdapter);
			if (classifiSmalls.isEmpty()) {
				MyUtils.showToast(ctx, "暂无数据~");
				return;
			}
			// The same default selection one level down: the first small category is clicked
			// through the adapter's click handling, which leads to its first product page.
			View view = movieAdapter.getView(0, null, null);
			view.performClick();// 执行视图view的点击事件
		}
		if (tag.equals(NetContact.GET_GOOD_LIST)) {
			// Ends the refresh indicator before processing, so the pull gesture finishes even when
			// the reply is empty.
			scrollViewProducts.onRefreshComplete();
			List<Product> list = (List<Product>) obj;
			// Page 1 replaces both the list and the adapter. For example, switching category after
			// three pages drops those up to 24 items and shows only the new page.
			if (pageIndex == 1 || products == null) {// 第一页到达前就上拉时，products还是null
				products = list;
				classifiProductAdapter = new ClassifiProductAdapter(ctx, products);
				myGridView.setAdapter(classifiProductAdapter);
			} else {
				products.addAll(list);
				classifiProductAdapter.notifyDataSetChanged();
			}
		}
	}
}
