/*
 * Tests the special-offer, new-goods, bought-before and proxy-purchase lists against the test
 * server's store. Each test adds its own goods and orders for village "14" through goods() and
 * order(). Both record what they add in `added`, and the @After method removes all of it. Screens
 * are opened from the main screen's menu grid, which also sets `main` for the cart-tab checks.
 * Paging is driven by scrollToEnd, which lays the window out on the last row and reports an idle
 * scroll. cartLine reads the server's cart table to confirm what an add-to-cart click stored.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.melvirio.homecustomer.activity.NewGoodsActivity;
import cn.melvirio.homecustomer.activity.ProcurementActivity;
import cn.melvirio.homecustomer.activity.SpecialPriceActivity;
import cn.melvirio.homecustomer.activity.UsuallyBuyActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.LikeGoodsActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Offers, new goods, goods bought before, proxy purchase (home menu entries 0, 1, 3, 4). */
public class GoodsListJobTest extends AppTest {
	/** 滨江花园: no seed goods, so the tests' own goods make its lists */
	private static final String VILLAGE = "14";
	/**
	 * Holds both goods and orders, so the cleanup removes each from both tables.
	 */
	private final List<JSONObject> added = new ArrayList<JSONObject>();
	private MainActivity main;

	@After
	public void removeGoods() {
		synchronized (server.store) {
			server.store.table("goods").removeAll(added);
			server.store.table("order").removeAll(added);
		}
	}

	private JSONObject goods(String name, String price, String flag) throws Exception {
		synchronized (server.store) {
			// The id is taken and the goods added under the same lock, so concurrent ids never
			// collide.
			String id = server.store.nextId("goods");
			// The minute of add_time is the number of goods added before, so each later goods is
			// one minute newer. For example, the third goods gets minute "02". The flag put last
			// overrides that flag's "0" default with "1".
			JSONObject g = new JSONObject().put("id", id).put("goods_code", "T" + id).put("goods_name", name)
					.put("sub_title", "测试").put("model", "1件").put("unit", "件").put("price", price).put("old_price", "99.00")
					.put("img_src", "t.png").put("num", 10).put("good_num", 3).put("comment_num", 1).put("category_id", "4")
					.put("village_id", VILLAGE).put("is_special", "0").put("is_red", "0").put("is_proxy", "0")
					.put("shipment", "0.00").put("max_time", "").put("lowest_price", "")
					.put("add_time", String.format("2026-09-01 10:%02d:00", added.size())).put(flag, "1");
			server.store.table("goods").add(g);
			added.add(g);
			return g;
		}
	}

	/** A logged-in resident of the community taps home menu entry pos. */
	private <T extends Activity> T fromMenu(String village, int pos, Class<T> screen) {
		// Village "1" gets the first name, and any other village gets the second.
		community("1".equals(village) ? "阳光花园" : "滨江花园", village);
		main = start(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.gridview_menu) != null);
		GridView menu = (GridView) main.findViewById(R.id.gridview_menu);
		// The click goes to a fresh view from the menu adapter, so it runs the entry's own click
		// handler without needing layout.
		menu.getAdapter().getView(pos, null, menu).performClick();
		return next(main, screen);
	}

	private static AbsListView list(Activity a, int id) {
		return (AbsListView) a.findViewById(id);
	}

	private static int count(AbsListView list) {
		// A list whose adapter is not set yet counts as empty rather than failing.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static View row(AbsListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	/** The user flings the list to its end; it comes to rest on the last row. */
	private static void scrollToEnd(Activity a, AbsListView list) {
		View decor = a.getWindow().getDecorView();
		// Selecting the last row alone moves nothing until the window is measured and laid out.
		// This is done at 480x800, so the last row is the one in view.
		list.setSelection(count(list) - 1);
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// The idle state is what the screen's scroll listener is given when a fling ends.
		Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The next page comes in while the main thread does not run: the shown list changes only on the main thread. */
	private static void shownOnlyOnMainThread(AbsListView list) throws InterruptedException {
		int shown = count(list);
		// This polls for about one second (50 × 20 ms) while the test thread sleeps. Because that
		// thread is busy, work posted to the main thread cannot run, so any change in the count
		// seen here fails the assertion.
		for (int i = 0; i < 50 && count(list) == shown; i++) {
			Thread.sleep(20);
		}
		assertEquals(shown, count(list));
	}

	private void cartIconOpensCartTab(Activity screen) {
		screen.findViewById(R.id.iv_2shoppingcart).performClick();
		// `main` must already be started. The icon switches its tab to the cart and finishes the
		// current screen.
		assertEquals(R.id.rb_shoppongcart, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
		assertTrue(screen.isFinishing());
	}

	private static JSONObject cartLine(JSONObject user, JSONObject g) throws Exception {
		synchronized (server.store) {
			// Returns the user's cart line for the goods, matched on goods_id, or null if there is
			// none.
			for (JSONObject line : server.store.findAll("cart", "user_id", user.getString("id"))) {
				if (line.getString("goods_id").equals(g.getString("id"))) {
					return line;
				}
			}
			return null;
		}
	}

	@Test
	public void specialOffersPageByTwentyAndAddToCart() throws Exception {
		// 22 offers fill a first page of 20 and a second page of 2.
		for (int i = 0; i < 22; i++) {
			goods("特价" + i, "12.50", "is_special");
		}
		JSONObject user = loggedIn();
		SpecialPriceActivity offers = fromMenu(VILLAGE, 0, SpecialPriceActivity.class);
		AbsListView lv = list(offers, R.id.lv_specialpricegoods);
		waitFor(() -> count(lv) == 20);
		View first = row(lv, 0);
		assertEquals("特价0", text(first, R.id.tv_goods_name));
		assertEquals("12.50", text(first, R.id.tv_currentprice));
		assertEquals("99.00", text(first, R.id.tv_oldprice));

		scrollToEnd(offers, lv);
		waitFor(() -> count(lv) == 22);
		// 超出最后一页：提示，页码退回，下次滑到底再取第3页
		scrollToEnd(offers, lv);
		waitForToast("没有更多特价商品");
		// This makes 41 offers. The page the screen asks for again is the third (offers 40 on),
		// which holds only "特价40", so 22 rows become 23.
		for (int i = 22; i < 41; i++) {
			goods("特价" + i, "12.50", "is_special");
		}
		scrollToEnd(offers, lv);
		waitFor(() -> count(lv) == 23);
		assertEquals("特价40", text(row(lv, 22), R.id.tv_goods_name));

		row(lv, 1).findViewById(R.id.tv_add2shoppingcart).performClick();
		waitForToast("加入购物车成功");
		// added.get(1) is the goods shown in row 1, the row whose button was clicked.
		assertEquals(1, cartLine(user, added.get(1)).getInt("num"));
	}

	@Test
	public void newGoodsGridNewestFirstWithWholePrices() throws Exception {
		// Added first, this goods has the oldest add_time, so it ends up last in the newest-first
		// grid.
		goods("大件", "1234.50", "is_new");
		for (int i = 1; i < 36; i++) {
			goods("新品" + i, "12.50", "is_new");
		}
		loggedIn();
		NewGoodsActivity newGoods = fromMenu(VILLAGE, 1, NewGoodsActivity.class);
		AbsListView grid = list(newGoods, R.id.lv_newGoods_list);
		waitFor(() -> count(grid) == 18);
		View first = row(grid, 0);
		assertEquals("新品35", text(first, R.id.tv_goods_name));
		// 价格整个显示
		assertEquals("12.50", text(first, R.id.tv_money));
		// "(3)" is the good_num of 3 that every test goods gets.
		assertEquals("(3)", text(first, R.id.tv_zan));

		scrollToEnd(newGoods, grid);
		shownOnlyOnMainThread(grid);
		waitFor(() -> count(grid) == 36);
		// 36 goods at 18 per page fill exactly two pages.
		assertEquals("大件", text(row(grid, 35), R.id.tv_goods_name));
		assertEquals("1234.50", text(row(grid, 35), R.id.tv_money));
		scrollToEnd(newGoods, grid);
		waitForToast("无更多新品信息");
		assertEquals(36, count(grid));
		// 没取到的第3页，下次滑到底再取
		synchronized (server.store) {
			// This goods gets an earlier add_time than all others, so it alone makes up the third
			// page.
			goods("旧品", "1.00", "is_new").put("add_time", "2026-08-01 10:00:00");
		}
		scrollToEnd(newGoods, grid);
		waitFor(() -> count(grid) == 37);
		assertEquals("旧品", text(row(grid, 36), R.id.tv_goods_name));

		cartIconOpensCartTab(newGoods);
	}

	@Test
	public void goodsBoughtBeforeFromPaidOrdersAddToCart() throws Exception {
		JSONObject apple = server.store.find("goods", "id", "1");
		JSONObject rice = server.store.find("goods", "id", "6");
		JSONObject user = loggedIn();
		// 更早的一张已付款订单里的20件商品排在后面，到第二页
		String[] older = new String[20];
		for (int i = 0; i < 20; i++) {
			older[i] = goods("常买" + i, "1.00", "is_red").getString("id");
		}
		// Later orders get higher ids. Apple is in two paid orders but makes one row, so the 20
		// older goods plus apple and egg give 22 rows, paged as 20 and 2.
		order(user, "4", older);
		order(user, "2", "1", "5");
		order(user, "1", "6");
		order(user, "2", "1");
		UsuallyBuyActivity bought = fromMenu("1", 3, UsuallyBuyActivity.class);
		AbsListView lv = list(bought, R.id.lv_usuallybut);
		waitFor(() -> count(lv) == 20);
		// 未付款订单里的大米不算买过；最近的订单在前
		assertEquals("红富士苹果", text(row(lv, 0), R.id.tv_goods_name));
		assertEquals("6.80", text(row(lv, 0), R.id.tv_price));
		assertEquals("土鸡蛋", text(row(lv, 1), R.id.tv_goods_name));
		// 点一行看的是商品（goods_id）的详情，不是订单行
		lv.performItemClick(row(lv, 1), 1, 1);
		View detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		waitFor(() -> "土鸡蛋".equals(text(detail, R.id.tv_goods_name)));

		row(lv, 0).findViewById(R.id.tv_add2shoppingcart).performClick();
		waitForToast("加入购物车成功");
		assertEquals(1, cartLine(user, apple).getInt("num"));
		// Rice was never put in the cart by this test.
		assertEquals(null, cartLine(user, rice));

		scrollToEnd(bought, lv);
		shownOnlyOnMainThread(lv);
		waitFor(() -> count(lv) == 22);
		scrollToEnd(bought, lv);
		waitForToast("没有了。。。");
		assertEquals(22, count(lv));
		cartIconOpensCartTab(bought);
	}

	private void order(JSONObject user, String status, String... goodsIds) throws Exception {
		synchronized (server.store) {
			String id = server.store.nextId("order");
			JSONArray lines = new JSONArray();
			for (String g : goodsIds) {
				// Each order line's id is the order id and goods id joined by "_".
				lines.put(new JSONObject().put("id", id + "_" + g).put("order_id", id).put("goods_id", g).put("num", "1"));
			}
			JSONObject o = new JSONObject().put("id", id).put("user_id", user.getString("id")).put("order_no", "T" + id)
					.put("status", status).put("goods", lines);
			server.store.table("order").add(o);
			added.add(o);
		}
	}

	@Test
	public void proxyPurchaseSplitsShipmentAndAddsToCart() throws Exception {
		JSONObject fish;
		synchronized (server.store) {
			// In "8/次" and "60.00/单" the suffix is cut off, leaving "8" and "60.00". The second
			// goods' "5.00" has no slash and shows whole, and its empty lowest_price shows empty.
			fish = goods("活鱼", "32.00", "is_proxy").put("shipment", "8/次").put("lowest_price", "60.00/单").put("max_time", "90");
			goods("土鸡", "88.50", "is_proxy").put("shipment", "5.00").put("max_time", "120");
		}
		// This brings the count to 20, one full page, so the next page comes back empty.
		for (int i = 2; i < 20; i++) {
			goods("代购" + i, "1.00", "is_proxy");
		}
		JSONObject user = loggedIn();
		ProcurementActivity proxy = fromMenu(VILLAGE, 4, ProcurementActivity.class);
		AbsListView lv = list(proxy, R.id.lv_procurnment);
		waitFor(() -> count(lv) == 20);
		View first = row(lv, 0);
		assertEquals("活鱼", text(first, R.id.tv_goods_name));
		assertEquals("32.00", text(first, R.id.tv_currentprice));
		// 配送费和起送价只取"/"加一个字符之前的部分
		assertEquals("8", text(first, R.id.tv_peisong));
		assertEquals("60.00", text(first, R.id.tv_startprice));
		assertEquals("90", text(first, R.id.tv_minute));
		View second = row(lv, 1);
		assertEquals("88.50", text(second, R.id.tv_currentprice));
		assertEquals("5.00", text(second, R.id.tv_peisong));
		assertEquals("", text(second, R.id.tv_startprice));

		first.findViewById(R.id.tv_add2shoppingcart).performClick();
		waitForToast("加入购物车成功");
		assertEquals(1, cartLine(user, fish).getInt("num"));

		scrollToEnd(proxy, lv);
		waitForToast("没有更多代购商品信息");
		// 没取到的第2页，下次滑到底再取
		goods("代购20", "1.00", "is_proxy");
		scrollToEnd(proxy, lv);
		shownOnlyOnMainThread(lv);
		waitFor(() -> count(lv) == 21);
		cartIconOpensCartTab(proxy);
	}

	@Test
	public void emptyListsShowTheirPlaceholder() throws Exception {
		loggedIn();
		community("中关村小区", "3");
		SpecialPriceActivity offers = start(SpecialPriceActivity.class);
		waitForToast("暂无特价商品");
		assertEquals(View.VISIBLE, offers.findViewById(R.id.tv_goods_none).getVisibility());
		NewGoodsActivity newGoods = start(NewGoodsActivity.class);
		waitFor(() -> newGoods.findViewById(R.id.tv_goods_none).getVisibility() == View.VISIBLE);
		ProcurementActivity proxy = start(ProcurementActivity.class);
		waitForToast("暂无代购商品信息");
		assertEquals(View.VISIBLE, proxy.findViewById(R.id.tv_goods_none).getVisibility());
		// 没有已付款订单的用户
		UsuallyBuyActivity bought = start(UsuallyBuyActivity.class);
		waitFor(() -> bought.findViewById(R.id.tv_goods_none).getVisibility() == View.VISIBLE);
	}

	/** A row reused for another goods shows that goods' picture though the first goods' comes later: new goods (display2), likes (display). */
	@Test
	public void aReusedRowKeepsThePictureAskedForLast() throws Exception {
		// 慢图：经本地一道关口，放行后才给
		CountDownLatch open = new CountDownLatch(1);
		// The latch holds every slow-image response until it is released. `waiting` counts the
		// requests still inside the handler.
		AtomicInteger waiting = new AtomicInteger();
		// Port 0 lets the system pick a free loopback port.
		HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gate.setExecutor(Executors.newCachedThreadPool());
		gate.createContext("/", ex -> {
			waiting.incrementAndGet();
			try {
				open.await();
				// Once released, the gate returns the apple image bytes taken from the test
				// server.
				byte[] png = new URL(server.img("apple.png")).openStream().readAllBytes();
				ex.sendResponseHeaders(200, png.length);
				ex.getResponseBody().write(png);
			} catch (InterruptedException e) {
				// An interrupted wait answers 500 with no body.
				ex.sendResponseHeaders(500, -1);
			}
			ex.close();
			// The count drops only after the exchange is closed, so zero means every slow response
			// has been fully sent.
			waiting.decrementAndGet();
		});
		gate.start();
		try {
			// The slow goods is added first, so it is older and sits in row 1 of the newest-first
			// grid. It was collected last, so it sits in row 0 of the likes.
			String slow = goods("慢图", "1.00", "is_new").put("img_src", "http://127.0.0.1:" + gate.getAddress().getPort() + "/a.png").getString("id");
			String quick = goods("快图", "2.00", "is_new").put("img_src", "egg.png").getString("id");
			JSONObject user = loggedIn();
			MyCentreJobTest.add("collect", user, quick);
			MyCentreJobTest.add("collect", user, slow);
			byte[] egg = new URL(server.img("egg.png")).openStream().readAllBytes();
			// Pixel (1,1) of the egg image is the colour expected in both reused rows.
			int quickColour = BitmapFactory.decodeByteArray(egg, 0, egg.length).getPixel(1, 1);

			NewGoodsActivity newGoods = fromMenu(VILLAGE, 1, NewGoodsActivity.class);
			AbsListView grid = list(newGoods, R.id.lv_newGoods_list);
			waitFor(() -> count(grid) == 2 && "慢图".equals(text(row(grid, 1), R.id.tv_goods_name)));
			// This row is built for the slow goods and then rebound to the quick one.
			ImageView icon = reused(grid, 1, 0).findViewById(R.id.iv_img);
			LikeGoodsActivity liked = start(LikeGoodsActivity.class);
			AbsListView likes = list(liked, R.id.list_viewlike);
			waitFor(() -> count(likes) == 2 && "慢图".equals(text(row(likes, 0), R.id.text_title)));
			ImageView head = reused(likes, 0, 1).findViewById(R.id.image_head);
			// The quick image must show while the slow one is still held back.
			waitFor(() -> colour(icon) == quickColour && colour(head) == quickColour);

			open.countDown();
			waitFor(() -> waiting.get() == 0);
			// The late slow image must not replace the picture asked for last.
			settle();
			assertEquals(quickColour, colour(icon));
			assertEquals(quickColour, colour(head));
		} finally {
			// Counting down again in finally frees handler threads still waiting if the test
			// failed before releasing them.
			open.countDown();
			gate.stop(0);
		}
	}

	/** The row of goods `from`, then reused by the list for goods `to`. */
	private static View reused(AbsListView list, int from, int to) {
		View row = list.getAdapter().getView(from, null, list);
		return list.getAdapter().getView(to, row, list);
	}

	private static int colour(ImageView image) {
		// Any drawable that is not a bitmap counts as 0, which never equals a decoded pixel.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) : 0;
	}

	@Test
	public void likedGoodsCartIconOpensCartTab() throws Exception {
		loggedIn();
		community("阳光花园", "1");
		main = start(MainActivity.class);
		LikeGoodsActivity liked = start(LikeGoodsActivity.class);
		// `main` was started first so that the tab switch has a screen to act on.
		liked.findViewById(R.id.text_shop).performClick();
		assertEquals(R.id.rb_shoppongcart, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
	}
}
