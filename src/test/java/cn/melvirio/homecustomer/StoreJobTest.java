/*
 * Tests the store tab and goods search against test village 90, added before each test and removed
 * after it. The village holds 20 goods named 鲜牛奶1 to 鲜牛奶20, each listed a minute after the one
 * before, and the lists show them newest first. Two tests replace the NewGoodsList handler with a
 * wrapper that holds a request until a latch opens, so answers arrive in a chosen order; a finally
 * block always puts the handler back. pull and drag send slow finger gestures that start a refresh
 * or a page load.
 */
package cn.melvirio.homecustomer;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import backend.BackendServer;
import cn.melvirio.homecustomer.activity.SearchGoodsActivity;
import cn.melvirio.homecustomer.widgt.MovieLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static cn.melvirio.homecustomer.HomeJobTest.cart;
import static cn.melvirio.homecustomer.HomeJobTest.home;
import static cn.melvirio.homecustomer.HomeJobTest.layout;
import static cn.melvirio.homecustomer.HomeJobTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The store tab and searching goods. */
public class StoreJobTest extends AppTest {

	/** 测试用小区：水果类下20件"鲜牛奶N"，N大的上架晚 */
	private static final String VILLAGE = "90";

	/**
	 * Every store change is made under server.store's lock so it cannot interleave with server
	 * threads.
	 */
	@Before
	public void addTestVillage() throws Exception {
		synchronized (server.store) {
			server.store.table("village").add(new JSONObject().put("id", VILLAGE).put("area_code", "").put("village_name", "测试家园"));
			for (int i = 1; i <= 20; i++) {
				addGoods("鲜牛奶" + i, String.format("2026-08-01 10:%02d:00", i));
			}
		}
	}

	/**
	 * Also removes any category whose id is the village's, which
	 * storePagingPastTheEndEmptyCategoryAndLoggedOutAdd adds; goods are matched by village_id.
	 */
	@After
	public void removeTestVillage() {
		synchronized (server.store) {
			server.store.table("goods").removeIf(g -> VILLAGE.equals(g.optString("village_id")));
			server.store.table("village").removeIf(v -> VILLAGE.equals(v.optString("id")));
			server.store.table("category").removeIf(c -> VILLAGE.equals(c.optString("id")));
		}
	}

	/**
	 * Adds one goods row in category 4 with a fresh id and goods_code T plus that id, and returns
	 * the id for cart checks.
	 */
	private static String addGoods(String name, String time) throws Exception {
		synchronized (server.store) {
			String id = server.store.nextId("goods");
			server.store.table("goods").add(new JSONObject().put("id", id).put("goods_code", "T" + id).put("goods_name", name)
					.put("sub_title", "每日鲜奶").put("model", "250ml/盒").put("unit", "盒").put("price", "3.50").put("old_price", "4.00")
					.put("img_src", "milk.png").put("num", 10).put("good_num", 0).put("comment_num", 0).put("sales_num", 0)
					.put("contents", "鲜牛奶。").put("category_id", "4").put("village_id", VILLAGE).put("is_special", "0")
					.put("is_red", "0").put("is_proxy", "0").put("shipment", "0.00").put("max_time", "").put("lowest_price", "")
					.put("add_time", time));
			return id;
		}
	}

	@Test
	public void storeTabShowsCategoriesPagesRefreshesAndAddsToCart() throws Exception {
		JSONObject user = loggedIn();
		MainActivity main = home("测试家园", VILLAGE);
		// 第一页答复前就上拉：两页依次接上
		CountDownLatch asked = new CountDownLatch(1), pulled = new CountDownLatch(1), shown = new CountDownLatch(1);
		// A one-element array, so the lambda can call the handler that route hands back, which the
		// finally block also puts back.
		BackendServer.Api[] real = new BackendServer.Api[1];
		real[0] = server.route("NewGoodsList", p -> {
			boolean first = "1".equals(p.get("pageIndex"));
			if (first) {
				asked.countDown();
			}
			try {
				while ((first ? pulled : shown).getCount() > 0) {
					// wait needs the lock, so the handler runs holding server.store; waiting
					// releases the lock so the app and the test can reach the store, and the latch
					// is checked again every 20 ms.
					server.store.wait(20);
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return real[0].call(p);
		});
		View shop = main.findViewById(R.id.rb_shop);
		shop.performClick();
		GridView grid = (GridView) waitForView(main, R.id.myGridView);
		PullToRefreshScrollView products = (PullToRefreshScrollView) main.findViewById(R.id.scrollViewProducts);
		try {
			waitFor(() -> asked.getCount() == 0);
			pull(main, products, false);
			pulled.countDown();
			// Pages hold 8 goods: 8 after page 1, and 16 once the early pull's page 2 is shown.
			waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
			shown.countDown();
			waitFor(() -> grid.getAdapter().getCount() == 16);
		} finally {
			pulled.countDown();
			shown.countDown();
			server.route("NewGoodsList", real[0]);
		}
		layout(main);
		ListView big = (ListView) main.findViewById(R.id.listViewClassifiBig);
		assertEquals(3, big.getAdapter().getCount());
		assertEquals("生鲜果蔬", text(big.getChildAt(0), R.id.textViewClassifiBig));
		ViewGroup small = (ViewGroup) ((MovieLayout) main.findViewById(R.id.movieLayout)).getChildAt(0);
		assertEquals(3, small.getChildCount());
		assertEquals("蔬菜", text(small.getChildAt(1), R.id.textViewClassifiSmall));
		assertEquals("鲜牛奶20", text(grid.getChildAt(0), R.id.textViewProductName));
		// Page 1 holds 鲜牛奶20 down to 鲜牛奶13, so position 8, the first item of page 2, is 鲜牛奶12.
		assertEquals("鲜牛奶12", name(grid, 8));
		// 新上架一件，下拉刷新回到第一页
		String fresh = addGoods("鲜牛奶21", "2026-08-02 10:00:00");
		pull(main, products, true);
		// The later add_time puts the new goods first, and the refresh brings the list back to one
		// page of 8.
		waitFor(() -> grid.getAdapter().getCount() == 8 && "鲜牛奶21".equals(name(grid, 0)));

		// 加入购物车
		layout(main);
		grid.getChildAt(0).findViewById(R.id.imageViewAddShopCart).performClick();
		waitForToast("加入购物车成功");
		assertEquals(1, cart(user, fresh));
		waitFor(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.tv_shoppingcart_count)));

		// 点商品打开详情弹窗
		grid.getChildAt(0).performClick();
		View pop = popup();
		waitFor(() -> "鲜牛奶21".equals(text(pop, R.id.tv_goods_name)));

		// 第二个大分类：它的小分类
		big.getChildAt(1).performClick();
		waitFor(() -> small.getChildCount() == 2 && "米面粮油".equals(text(small.getChildAt(0), R.id.textViewClassifiSmall)));
	}

	@Test
	public void storePagingPastTheEndEmptyCategoryAndLoggedOutAdd() throws Exception {
		// Cart table size before the test; a logged-out add must leave it unchanged.
		int carts;
		synchronized (server.store) {
			carts = server.store.table("cart").size();
		}
		synchronized (server.store) {
			// A top-level category with pid 0, no goods and no children; it becomes row 3 of the
			// big list.
			server.store.table("category").add(new JSONObject().put("id", VILLAGE).put("pid", "0").put("name", "新到分类"));
		}
		MainActivity main = home("测试家园", VILLAGE);
		assertTrue(ShadowToast.showedToast("暂无该小区的商品信息"));// 首页：该小区没有推荐商品
		main.findViewById(R.id.rb_shop).performClick();
		GridView grid = (GridView) waitForView(main, R.id.myGridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		PullToRefreshScrollView products = (PullToRefreshScrollView) main.findViewById(R.id.scrollViewProducts);
		pull(main, products, false);
		waitFor(() -> grid.getAdapter().getCount() == 16);
		pull(main, products, false);
		// 20 goods in pages of 8 give 8, then 16, then 20.
		waitFor(() -> grid.getAdapter().getCount() == 20);
		// 最后一页之后：服务器拒绝，刷新结束，列表不变
		pull(main, products, false);
		waitFor(() -> !products.isRefreshing());
		assertEquals(20, grid.getAdapter().getCount());

		// 未登录加入购物车
		layout(main);
		grid.getChildAt(0).findViewById(R.id.imageViewAddShopCart).performClick();
		assertEquals("请先进行登录", toast());
		settle();
		synchronized (server.store) {
			assertEquals(carts, server.store.table("cart").size());
		}

		// 没有商品的小分类：空表格
		ViewGroup small = (ViewGroup) ((MovieLayout) main.findViewById(R.id.movieLayout)).getChildAt(0);
		// Choosing small category 1, which holds none of the village's goods, empties the grid.
		small.getChildAt(1).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 0);

		// 还没有小分类的大分类：提示
		layout(main);
		((ListView) main.findViewById(R.id.listViewClassifiBig)).getChildAt(3).performClick();
		// The added big category has no small categories, so a toast shows and the small row is
		// empty.
		waitForToast("暂无数据~");
		assertEquals(0, small.getChildCount());
	}

	@Test
	public void searchFiltersAsYouTypeReplacesOnTheSearchKeyPagesOnScrollAndKeepsTheListPastTheEnd() throws Exception {
		MainActivity main = home("测试家园", VILLAGE);
		main.findViewById(R.id.img_search).performClick();
		SearchGoodsActivity search = next(main, SearchGoodsActivity.class);
		EditText box = (EditText) search.findViewById(R.id.et_search);
		ListView list = (ListView) search.findViewById(R.id.lv_goods_list);
		box.setText("牛奶");
		// The first answer while typing lists 18 rows; dragging to the end loads the remaining 2.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 18);
		AtomicInteger changes = changes(list);
		layout(search);
		drag(list, true);
		waitFor(() -> list.getAdapter().getCount() == 20);
		// 最后一页之后：列表不变
		layout(search);
		// Dragging back to the top and then to the end again asks for a page past the last one;
		// the list stays at 20.
		drag(list, false);
		drag(list, true);
		settle();
		assertEquals(20, list.getAdapter().getCount());

		// 输入时的请求晚于搜索键的请求回答：丢弃，每件只列一次
		AtomicBoolean held = new AtomicBoolean();
		CountDownLatch searched = new CountDownLatch(1), late = new CountDownLatch(1);
		BackendServer.Api[] real = new BackendServer.Api[1];
		real[0] = server.route("NewGoodsList", p -> {
			// compareAndSet marks only the first request after the wrapper goes in, the one from
			// typing 1, as held.
			boolean first = held.compareAndSet(false, true);
			try {
				// The held request waits until searched opens in the finally block, which comes
				// after the search key's answer has been shown.
				while (first && searched.getCount() > 0) {
					server.store.wait(20);// 放开store，让搜索键的请求先回答
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			Object answer = real[0].call(p);
			// late opens once the held request's answer has been built, so the test can wait for
			// it to reach the app.
			if (first) {
				late.countDown();
			}
			return answer;
		});
		try {
			// Typing 1 makes the query 牛奶1, which matches 鲜牛奶1 and 鲜牛奶10 to 鲜牛奶19, 11 goods in
			// all.
			box.append("1");
			waitFor(held::get);
			layout(search);
			drag(list, false);// 答复前拖回最前
			int before = changes.get();
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			// The rise in changes shows that the search key's answer was applied, not just that a
			// count happened to match.
			waitFor(() -> changes.get() > before && list.getAdapter().getCount() == 11);
		} finally {
			searched.countDown();
			server.route("NewGoodsList", real[0]);
		}
		// After the late answer arrives and pending work runs, the list still holds 11 rows, so
		// the stale answer added no duplicates.
		late.await();
		settle();
		assertEquals(11, list.getAdapter().getCount());
		layout(search);
		// With the newest first, the top match is 鲜牛奶19.
		assertEquals("鲜牛奶19", text(list.getChildAt(0), R.id.tv_goods_name));

		// 清空后按搜索键：提示输入
		search.findViewById(R.id.iv_searchclear).performClick();
		// Clearing the box brings back the full first answer of 18 rows, and searching with an
		// empty box only shows a toast.
		waitFor(() -> list.getAdapter().getCount() == 18);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索内容", toast());

		box.setText("咖啡");
		int cleared = changes.get();
		// Waits for a data change notification; the list must then be empty, because 咖啡 matches no
		// goods.
		waitFor(() -> changes.get() > cleared);
		assertEquals(0, list.getAdapter().getCount());
	}

	// ---------- 帮助 ----------

	/** 数一数列表的adapter通知了几次数据变化 */
	private static AtomicInteger changes(ListView list) {
		// Registers an observer on the list's current adapter and returns a counter of its
		// onChanged calls.
		AtomicInteger n = new AtomicInteger();
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				n.incrementAndGet();
			}
		});
		return n;
	}

	/** 手指拖动列表直到最后（toEnd）或最前一行露出，停住再松开 */
	private static void drag(ListView list, boolean toEnd) {
		int x = list.getWidth() / 2;
		int y = list.getHeight() / 2;
		// Moving the finger up, by negative steps, scrolls toward the end; moving it down scrolls
		// toward the top.
		int step = toEnd ? -20 : 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		int i = 0;
		while (toEnd ? list.getLastVisiblePosition() < list.getCount() - 1 : list.getFirstVisiblePosition() > 0) {
			i++;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
			// Caps the gesture below 500 steps of 20 pixels, so a list that never reaches its edge
			// fails instead of looping forever.
			assertTrue(i < 500);
		}
		// 停住三百毫秒再松开（不甩动）
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i + 300, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i + 310, MotionEvent.ACTION_UP, x, y + step * i, 0));
	}

	private static String name(GridView grid, int position) {
		// Reads the product from the adapter, so positions without a laid-out view, such as 8,
		// still work.
		return ((cn.melvirio.homecustomer.bean.Product) grid.getAdapter().getItem(position)).getProductName();
	}

	private static View waitForView(MainActivity main, int id) {
		waitFor(() -> main.findViewById(id) != null);
		return main.findViewById(id);
	}

	/** 手指拉动：down为滚到顶再下拉，否则滚到底再上拉 */
	static void pull(MainActivity main, PullToRefreshScrollView view, boolean down) {
		layout(main);
		ScrollView scroll = view.getRefreshableView();
		// Scrolls to the top for a pull-down refresh, or to the bottom of the content for a
		// pull-up load, so the gesture starts at the edge the control reacts to.
		scroll.scrollTo(0, down ? 0 : scroll.getChildAt(0).getHeight());
		// 手指一步步移动（控件先进入"下拉可刷新"再到"松开刷新"），松开
		int x = view.getWidth() / 2;
		int y = view.getHeight() / 2;
		int step = down ? 10 : -10;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 60 moves of 10 pixels over 600 ms carry the finger 600 pixels before it lifts at 700 ms.
		for (int i = 1; i <= 60; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y + step * 60, 0));
		// The control must be refreshing after the release, or else the gesture did not trigger
		// it.
		assertTrue(view.isRefreshing());
	}
}
