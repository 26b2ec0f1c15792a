/*
 * Robolectric tests of the home tab and the goods detail popup of MainActivity, run against the
 * in-process backend whose records live in server.store. Each test logs in through loggedIn (or
 * stays logged out), then opens the main screen with home(), which saves the chosen community,
 * waits until both the goods list and the ad pager have adapters, and lays the window out so list
 * rows exist as child views. Clicks go through the real views, and results are checked both on
 * screen and in the store. Every read or change of the store holds its monitor, which a test can
 * also hold to keep the backend from answering for a while.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.melvirio.homecustomer.activity.AdActivity;
import cn.melvirio.homecustomer.activity.CourierActivity;
import cn.melvirio.homecustomer.activity.NewGoodsActivity;
import cn.melvirio.homecustomer.activity.ProcurementActivity;
import cn.melvirio.homecustomer.activity.PropertyActivity;
import cn.melvirio.homecustomer.activity.ReserveActivity;
import cn.melvirio.homecustomer.activity.SearchGoodsActivity;
import cn.melvirio.homecustomer.activity.SpecialPriceActivity;
import cn.melvirio.homecustomer.activity.UsuallyBuyActivity;
import cn.melvirio.homecustomer.widgt.HomeRollViewPager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home tab and the goods detail popup; a tall screen shows the whole home list. */
@Config(qualifiers = "h1200dp")
public class HomeJobTest extends AppTest {

	/**
	 * Walks the home tab from top to bottom: community name, ad pager and dots, menu grid,
	 * recommended goods with adding to the cart, and finally a community the server rejects.
	 */
	@Test
	public void homeTabShowsCommunityAdsMenuAndRecommendedGoods() throws Exception {
		JSONObject user = loggedIn();
		MainActivity main = home("阳光花园", "1");
		View root = main.getWindow().getDecorView();
		assertEquals("阳光花园", text(root, R.id.tv_change_community));

		// 广告：两张，两个圆点；点一张打开广告页，打开它的链接
		HomeRollViewPager ads = (HomeRollViewPager) root.findViewById(R.id.vp_ads);
		// Two ads give two pages and two dots, and the first dot starts as the active one.
		assertEquals(2, ads.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) root.findViewById(R.id.ll_points);
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.blue_point, resId(dots.getChildAt(0)));
		// Idling four seconds lets the pager's timed auto-scroll run once, so page 1 becomes
		// current and the two dot drawables swap.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);// 4秒后自动翻到第二张，圆点跟着
		assertEquals(1, ads.getCurrentItem());
		assertEquals(R.drawable.blue_point, resId(dots.getChildAt(1)));
		assertEquals(R.drawable.light_blue_point, resId(dots.getChildAt(0)));
		// Clicking the first page view must open AdActivity with the link of ad id 1.
		ads.getChildAt(0).performClick();
		AdActivity ad = next(main, AdActivity.class);
		// AdActivity's content frame holds the WebView directly as its first child.
		WebView web = (WebView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		synchronized (server.store) {
			assertEquals(server.store.find("ad", "id", "1").getString("link_url"), Shadows.shadowOf(web).getLastLoadedUrl());
		}

		// 菜单：8项，各自打开自己的页面，第7项只提示
		GridView menu = (GridView) root.findViewById(R.id.gridview_menu);
		// All eight menu items exist as children only because the class runs on a 1200dp-tall
		// screen.
		assertEquals(8, menu.getChildCount());
		// A null entry marks the item that starts no activity and only shows the not-yet-developed
		// toast.
		Class<?>[] screens = { SpecialPriceActivity.class, NewGoodsActivity.class, ReserveActivity.class,
				UsuallyBuyActivity.class, ProcurementActivity.class, CourierActivity.class, null, PropertyActivity.class };
		for (int i = 0; i < 8; i++) {
			menu.getChildAt(i).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only what
			// its own click started.
			Intent started = Shadows.shadowOf(main).getNextStartedActivity();
			if (screens[i] == null) {
				assertNull(started);
				assertEquals("开发者很懒，暂未开发该功能，敬请期待。", toast());
			} else {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			}
		}

		// 推荐商品：苹果、香蕉、鸡蛋、大米、抽纸；加入购物车两次，服务器的购物车和角标跟着变
		ListView list = (ListView) root.findViewById(R.id.listview_goods);
		// The adapter counts one header row plus five goods, so child 1 is the first goods row
		// (the apples).
		assertEquals(1 + 5, list.getAdapter().getCount());
		View apple = list.getChildAt(1);
		assertEquals("红富士苹果", text(apple, R.id.tv_goods_name));
		apple.findViewById(R.id.tv_add2shoppingcart).performClick();
		// Adding to the cart is asynchronous, so the test waits for the badge instead of asserting
		// right away.
		waitFor(() -> "1".equals(text(root, R.id.tv_shoppingcart_count)));
		assertEquals("加入购物车成功", toast());
		apple.findViewById(R.id.tv_add2shoppingcart).performClick();
		waitFor(() -> "2".equals(text(root, R.id.tv_shoppingcart_count)));
		// cart() returns the num of the first matching row, so 2 here means the second add raised
		// the same row to 2 rather than adding a second row.
		assertEquals(2, cart(user, "1"));

		// 服务器不认的小区（答非200）：只提示，首页空着
		MainActivity gone = open("旧家园", "404");
		waitForToast("暂无商品信息");
		// settle lets pending work finish, so the null adapter is checked after everything has run
		// rather than before the answer arrives.
		settle();
		assertNull(((ListView) gone.findViewById(R.id.listview_goods)).getAdapter());
	}

	/**
	 * Covers the detail popup: it refills for each item, takes only one like from a double click,
	 * adds its count to the cart on close, and clears old fields when a detail request fails.
	 */
	@Test
	public void detailPopupLikesOnceAndClosingWithACountAddsItToTheCart() throws Exception {
		JSONObject user = loggedIn();
		MainActivity main = home("阳光花园", "1");
		View root = main.getWindow().getDecorView();
		JSONObject apple = goods("1");
		int likes = apple.getInt("good_num");
		ListView list = (ListView) root.findViewById(R.id.listview_goods);
		// 列表的条目点击（头部不算）：最后一行是抽纸，第一行是苹果
		list.performItemClick(list.getChildAt(5), 5, 5);
		// The same popup content view is reused for each item, so pop stays valid after closing
		// and reopening.
		View pop = popup();
		waitFor(() -> "抽纸".equals(text(pop, R.id.tv_goods_name)));
		pop.findViewById(R.id.iv_close_pop).performClick();
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor(() -> "红富士苹果".equals(text(pop, R.id.tv_goods_name)));
		assertEquals(apple.optString("sub_title"), text(pop, R.id.tv_goods_desc));
		assertEquals(apple.optString("price"), text(pop, R.id.tv_currentprice));
		assertEquals("规格：" + apple.optString("model"), text(pop, R.id.tv_format));
		assertEquals("库存：" + apple.optString("num") + apple.optString("unit"), text(pop, R.id.tv_goods_num));
		assertEquals("(" + likes + ")", text(pop, R.id.tv_greatnum));
		assertEquals(2, ((ViewPager) pop.findViewById(R.id.vp_img_goodsdesc)).getAdapter().getCount());

		// 答复到达前连点两下喜欢：服务器只收一次，第二次回答它的拒绝；之后本地就说已喜欢
		synchronized (server.store) {
			// Holding the store lock stops the backend from answering, so both like clicks are
			// sent before the first answer changes the icon. The server records the first like and
			// refuses the second.
			click(pop, R.id.iv_collect, 2);
		}
		waitFor(() -> ShadowToast.showedToast("已添加喜欢") && ShadowToast.showedToast("已经添加过喜欢了"));
		waitFor(() -> resId(pop.findViewById(R.id.iv_collect)) == R.drawable.goodsdetail_collect);
		synchronized (server.store) {
			assertEquals(1, server.store.findAll("collect", "user_id", user.getString("id")).size());
		}
		// The good_num of goods 1 rises by exactly one for the two clicks.
		assertEquals(likes + 1, goods("1").getInt("good_num"));

		// 数量：+3 -1 = 2，关闭时加入购物车，角标跟着变
		click(pop, R.id.iv_jia, 3);
		click(pop, R.id.iv_jian, 1);
		assertEquals("2", ((EditText) pop.findViewById(R.id.et_count)).getText().toString());
		pop.findViewById(R.id.iv_close_pop).performClick();
		waitFor(() -> "2".equals(text(root, R.id.tv_shoppingcart_count)));
		assertEquals(2, cart(user, "1"));

		// 抽纸下架了，详情答复出错：弹窗不留苹果的名称、库存、喜欢和编号，关闭时不把苹果加进购物车
		java.util.List<JSONObject> all = server.store.table("goods");
		JSONObject paper;
		int at;
		synchronized (server.store) {
			paper = server.store.find("goods", "id", "10");
			// The index is kept so the finally block can put the record back where it was, even
			// when an assertion fails.
			all.remove(at = all.indexOf(paper));
		}
		try {
			list.performItemClick(list.getChildAt(5), 5, 5);
			waitForToast("获取商品详情失败");
			// After the failed request the name is empty and the stock label has no number, so
			// nothing of the apple is left on screen.
			assertEquals("|库存：", text(pop, R.id.tv_goods_name) + "|" + text(pop, R.id.tv_goods_num));
			assertEquals(R.drawable.goodsdetail_nocollect, resId(pop.findViewById(R.id.iv_collect)));
			click(pop, R.id.iv_jia, 1);
			pop.findViewById(R.id.iv_close_pop).performClick();
			// Closing with a count of 1 asks to add an item the server does not know, so the
			// apple's cart row stays at 2, which shows the popup no longer holds the apple's id.
			waitForToast("商品不存在");
			assertEquals(2, cart(user, "1"));
		} finally {
			synchronized (server.store) {
				all.add(at, paper);
			}
		}
	}

	/**
	 * Reaches goods 4 through search, so the popup is opened from the search list rather than the
	 * home list.
	 */
	@Test
	public void stockCapsTheCountAndTheServerRefusesMoreThanTheStock() throws Exception {
		JSONObject user = loggedIn();
		MainActivity main = home("阳光花园", "1");
		main.findViewById(R.id.img_search).performClick();
		SearchGoodsActivity search = next(main, SearchGoodsActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("菠菜");
		ListView list = (ListView) search.findViewById(R.id.lv_goods_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The search list only has child views after this explicit layout.
		layout(search);
		int stock = goods("4").getInt("num");
		list.getChildAt(0).performClick();
		View pop = popup();
		// The stock label must show the server's num followed by the unit text, before the count
		// buttons are tested.
		waitFor(() -> ("库存：" + stock + "把").equals(text(pop, R.id.tv_goods_num)));
		EditText count = (EditText) pop.findViewById(R.id.et_count);
		// Minus at 0 keeps 0: the count never goes below zero.
		click(pop, R.id.iv_jian, 1);
		assertEquals("0", count.getText().toString());
		// Pressing plus stock+2 times still leaves the count at stock, because the count is capped
		// at the stock.
		click(pop, R.id.iv_jia, stock + 2);
		assertEquals("" + stock, count.getText().toString());
		pop.findViewById(R.id.iv_close_pop).performClick();
		// The badge is on the main activity's window, not the search screen's, and shows the
		// cart's total of stock.
		waitFor(() -> ("" + stock).equals(text(main.getWindow().getDecorView(), R.id.tv_shoppingcart_count)));
		assertEquals(stock, cart(user, "4"));

		// 再加一件超过库存：服务器拒绝，购物车不变
		list.getChildAt(0).performClick();
		// popup() is called again to check that the window shows; its content view is the same one
		// pop already holds.
		click(popup(), R.id.iv_jia, 1);
		pop.findViewById(R.id.iv_close_pop).performClick();
		waitForToast("库存不足");
		assertEquals(stock, cart(user, "4"));
	}

	/**
	 * Checks that, with no login, the menu, the add-to-cart button, the like button and closing
	 * the popup with a count all stop at the login prompt and leave the server's cart table
	 * unchanged.
	 */
	@Test
	public void loggedOutUsersAreAskedToLogIn() throws Exception {
		int carts;
		synchronized (server.store) {
			// The table size is recorded first, so the last check holds whatever rows earlier
			// tests left.
			carts = server.store.table("cart").size();
		}
		MainActivity main = home("阳光花园", "1");
		View root = main.getWindow().getDecorView();
		((GridView) root.findViewById(R.id.gridview_menu)).getChildAt(0).performClick();
		assertEquals("请先进行登录", toast());
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());

		ListView list = (ListView) root.findViewById(R.id.listview_goods);
		// The toasts are reset so that toast() returns the one from the next click and not the
		// menu's.
		ShadowToast.reset();
		list.getChildAt(2).findViewById(R.id.tv_add2shoppingcart).performClick();
		assertEquals("请先进行登录", toast());

		// The row's own click opens the popup; row 2 is the bananas.
		list.getChildAt(2).performClick();
		View pop = popup();
		waitFor(() -> "海南香蕉".equals(text(pop, R.id.tv_goods_name)));
		ShadowToast.reset();
		click(pop, R.id.iv_collect, 1);
		assertEquals("请先进行登录", toast());
		click(pop, R.id.iv_jia, 2);
		pop.findViewById(R.id.iv_close_pop).performClick();
		// settle lets any request from closing the popup complete before the badge and cart table
		// are checked.
		settle();
		assertEquals(View.GONE, root.findViewById(R.id.tv_shoppingcart_count).getVisibility());
		synchronized (server.store) {
			assertEquals(carts, server.store.table("cart").size());
		}
	}

	// ---------- 帮助 ----------

	/** 所选小区（与 SelectCommunityActivity 保存的一样）下打开主界面，等首页数据到达并排好版 */
	static MainActivity home(String name, String code) {
		MainActivity main = open(name, code);
		waitFor(() -> {
			ListView list = (ListView) main.findViewById(R.id.listview_goods);
			return list != null && list.getAdapter() != null
					&& ((HomeRollViewPager) main.findViewById(R.id.vp_ads)).getAdapter() != null;
		});
		layout(main);
		return main;
	}

	/** 所选小区下打开主界面 */
	static MainActivity open(String name, String code) {
		// Writes the community to the communityInfo preferences under the same keys
		// SelectCommunityActivity uses, before the activity starts and reads them.
		community(name, code);
		RuntimeEnvironment.getApplication().getSharedPreferences("communityInfo", Context.MODE_PRIVATE).edit()
				.putString("community_name", name).putString("community_code", code).commit();
		return start(MainActivity.class);
	}

	/** 按屏幕大小排版（Robolectric不一定及时做）；再排一次给排版中请求的（下拉刷新控件量尺寸后的） */
	static void layout(Activity a) {
		View decor = a.getWindow().getDecorView();
		DisplayMetrics screen = a.getResources().getDisplayMetrics();
		for (int i = 0; i < 2; i++) {
			// EXACTLY specs force the window to the full screen size, so a tall screen lays out
			// every home row.
			decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
			ShadowLooper.idleMainLooper();
		}
	}

	/** 正在显示的商品详情弹窗的内容 */
	static View popup() {
		// Takes the application's most recent popup window and fails unless it is showing.
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	static int resId(View image) {
		// Only works on an ImageView whose drawable was loaded from a resource id.
		return Shadows.shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	static void click(View root, int id, int times) {
		for (int i = 0; i < times; i++) {
			root.findViewById(id).performClick();
		}
	}

	/** 服务器上这件商品此刻的记录 */
	static JSONObject goods(String id) throws Exception {
		synchronized (server.store) {
			// Rebuilding from the record's text gives a copy, so later changes in the store do not
			// alter what the caller holds.
			return new JSONObject(server.store.find("goods", "id", id).toString());
		}
	}

	/** 服务器上该用户购物车里这件商品的数量 */
	static int cart(JSONObject user, String goodsId) throws Exception {
		// Returns the num of the first cart row of this user for the goods, or 0 when there is
		// none.
		synchronized (server.store) {
			for (JSONObject row : server.store.findAll("cart", "user_id", user.getString("id"))) {
				if (goodsId.equals(row.optString("goods_id"))) {
					return row.optInt("num");
				}
			}
		}
		return 0;
	}
}
