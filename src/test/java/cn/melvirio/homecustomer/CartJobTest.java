/*
 * Drives the cart tab, the order form WriteIndentActivity and the payment screen against the local
 * BackendServer. It checks totals on screen and the cart, coupon, order and user records left in
 * server.store. The static helpers seed records, find list rows after a layout pass, and pass
 * results between screens: forResult starts a screen opened for a result and remembers its intent,
 * and back hands that screen's result to its caller. Some steps wait with answered, which keeps
 * the main thread still, to check that the shown list changes only on the main thread.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.homecustomer.activity.PayResultAcitivity;
import cn.melvirio.homecustomer.activity.PaymentCentre;
import cn.melvirio.homecustomer.activity.WriteIndentActivity;
import cn.melvirio.homecustomer.activity.WriteRemark;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.fragment.mycenterActivity.AddressListActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.CouponsActivity;
import payment.PayService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab, checking out, paying. */
public class CartJobTest extends AppTest {

	/** Adds a record of the user's to a stand-in table; answers its id. (Helpers shared with the other two classes.) */
	static String record(String table, JSONObject user, Object... kv) throws Exception {
		synchronized (server.store) {
			JSONObject o = new JSONObject().put("id", server.store.nextId(table)).put("user_id", user.getString("id"));
			// kv holds key and value pairs with String keys: ("goods_id", "1", "num", "2") adds
			// two fields, and every record also gets its own id and the user's id.
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
			server.store.table(table).add(o);
			return o.getString("id");
		}
	}

	static String cartLine(JSONObject user, String goodsId, int num) throws Exception {
		return record("cart", user, "goods_id", goodsId, "num", String.valueOf(num));
	}

	static String stored(String table, String id, String key) {
		synchronized (server.store) {
			JSONObject o = server.store.find(table, "id", id);
			return o == null ? null : o.optString(key);
		}
	}

	/** The row view at pos, after a layout pass of the list. */
	static View row(ListView list, int pos) {
		// Under Robolectric the list has no child views until populateItems lays them out.
		// getChildAt counts from the first visible row, so a row that is not laid out gives null.
		shadowOf(list).populateItems();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String shown(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The screen the given one started for a result, created and resumed. */
	static <T extends Activity> T forResult(Activity from, Class<T> expected) {
		// The intent sits both in the for-result queue and in the started queue; taking it from
		// the second as well keeps a later next() from seeing it.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), r.intent.getComponent().getClassName());
		T sub = start(expected, r.intent);
		requests.put(sub, r.intent);
		return sub;
	}

	/**
	 * Maps each sub-screen to the intent that started it; back() removes the entry when it
	 * delivers the result.
	 */
	private static final java.util.Map<Activity, Intent> requests = new java.util.HashMap<Activity, Intent>();

	/** Hands a finished screen's result back to the one that started it, which then resumes. */
	static void back(ActivityController<?> caller, Activity sub) {
		// Pausing before and resuming after follows a real return, where onActivityResult runs
		// before the caller's onResume.
		caller.pause();
		back(caller.get(), sub);
		caller.resume();
	}

	static void back(Activity caller, Activity sub) {
		ShadowActivity s = shadowOf(sub);
		assertTrue(sub.isFinishing());
		// The result code and data go back with the sub-screen's original intent, which
		// Robolectric matches to the pending request.
		shadowOf(caller).receiveResult(requests.remove(sub), s.getResultCode(), s.getResultIntent());
	}

	static void address(JSONObject user, String name) throws Exception {
		record("user_info", user, "type", "2", "user_name", name, "user_tel", "13900001111", "post_code", "", "address", "阳光花园",
				"address_info", "3号楼501", "bank_name", "", "account", "", "is_default", "0");
	}

	static String coupon(JSONObject user, String money, String effTime) throws Exception {
		return record("coupon", user, "Money", money, "status", "0", "eff_time", effTime, "add_time", "2025-03-01 10:00:00");
	}

	/** WriteIndentActivity as the cart's 去结算 opens it. */
	static ActivityController<WriteIndentActivity> checkout(String ids, float total, float shipment) {
		// Carries the extras the cart's checkout sends: line ids joined by commas, and float
		// totals for goods and shipment.
		return Robolectric.buildActivity(WriteIndentActivity.class, new Intent(BaseApplication.getContext(), WriteIndentActivity.class)
				.putExtra("ids", ids).putExtra("totalSprice", total).putExtra("totalShipment", shipment)).setup();
	}

	private static void pickAddress(ActivityController<WriteIndentActivity> c, int pos, int count) {
		tap(c.get(), R.id.rl_shouhuodizhi);
		AddressListActivity addresses = forResult(c.get(), AddressListActivity.class);
		ListView al = (ListView) addresses.findViewById(R.id.address_list);
		// Waits until all count addresses are listed, then chooses the row at pos and returns the
		// choice to the order form.
		waitFor(() -> al.getAdapter() != null && al.getCount() == count);
		row(al, pos).performClick();
		back(c, addresses);
	}

	private static void pickTime(WriteIndentActivity w) {
		tap(w, R.id.rl_send_time);
		// Submits the time popup as preset, so the delivery time is the next full hour, today or
		// tomorrow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSubmit).performClick();
	}

	private static void place(WriteIndentActivity w, String points) {
		((EditText) w.findViewById(R.id.et_keyongyue)).setText(points);
		tap(w, R.id.shopping_cart_querenxiadan);
	}

	/** Waits for the stand-in without running the main thread, then gives the app's worker thread time to take the answer. */
	private static void answered(BooleanSupplier stored) throws InterruptedException {
		// Polls for up to 10 s without idling the main looper and does not fail on timeout; the
		// last 300 ms let the worker thread finish handling the answer.
		for (int i = 0; i < 500 && !stored.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
	}

	private static ListView cartList(MainActivity main) {
		tap(main, R.id.rb_shoppongcart);
		waitFor(() -> main.findViewById(R.id.lv_item_shappingcart) != null);
		return (ListView) main.findViewById(R.id.lv_item_shappingcart);
	}

	@Test
	public void cartTabTicksCountsDeletesAndGoesToCheckout() throws Exception {
		JSONObject user = loggedIn();
		community("阳光花园", "1");
		String apple = cartLine(user, "1", 2), beef = cartLine(user, "11", 1), egg = cartLine(user, "5", 1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		TextView badge = (TextView) main.findViewById(R.id.tv_shoppingcart_count);
		// The badge counts units, not lines: 2 apples, 1 beef and 1 egg give 4.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "4".equals(badge.getText().toString()));
		ListView list = cartList(main);
		waitFor(() -> list.getCount() == 3);
		TextView total = (TextView) main.findViewById(R.id.tv_total);

		// delete the egg line
		click(row(list, 2), R.id.cb_item_shoppingcart);
		// Only the egg line is ticked, so the total is its single unit's price, 15.80.
		assertEquals("15.80", total.getText().toString());
		tap(main, R.id.shopping_cart_delete);
		// the answer is in, the main thread has not run yet: the shown list is not changed behind the ListView's back
		answered(() -> stored("cart", egg, "num") == null);
		// The server has already dropped the egg line, but the adapter still holds 3 rows, because
		// the data changes only when the main thread runs.
		assertEquals(3, list.getAdapter().getCount());
		// The deleted line was the only ticked one, so the total falls back to 0.00 and the badge
		// to 3 units.
		waitFor(() -> list.getCount() == 2 && "0.00".equals(total.getText().toString()) && "3".equals(badge.getText().toString()));
		assertEquals("删除成功！", toast());
		assertNull(stored("cart", egg, "num"));

		// tick apple and beef, + and − on apple
		click(row(list, 0), R.id.cb_item_shoppingcart);
		click(row(list, 1), R.id.cb_item_shoppingcart);
		assertEquals("51.60", total.getText().toString());
		click(row(list, 0), R.id.tv_shopping_cart_addnum);
		waitFor(() -> "58.40".equals(total.getText().toString()) && "4".equals(badge.getText().toString()));
		assertEquals("3 3", text(row(list, 0), R.id.shopping_cart_num) + " " + stored("cart", apple, "num"));
		click(row(list, 0), R.id.tv_shopping_cart_subtractnum);
		assertEquals("51.60", total.getText().toString());
		waitFor(() -> "2".equals(stored("cart", apple, "num")) && "3".equals(badge.getText().toString()));

		tap(main, R.id.tv_gobuy);
		WriteIndentActivity w = next(main, WriteIndentActivity.class);
		assertEquals(apple + "," + beef, w.getIntent().getStringExtra("ids"));
		// The order form's amount is 5.00 above the 51.60 ticked.
		assertEquals("实付款：￥56.60", shown(w, R.id.shopping_cart_shijizhifu));

		// back from checkout without ordering: a delete sends just the line ticked now, not the checkout's too
		c.pause().resume();
		// Resuming reloads the cart. The delete must then send only the beef line ticked after the
		// reload, not the apple the checkout also took, so apple stays at 2.
		waitFor(() -> list.getAdapter().getCount() == 2);
		click(row(list, 1), R.id.cb_item_shoppingcart);
		ShadowToast.reset();
		tap(main, R.id.shopping_cart_delete);
		waitFor(() -> toast() != null);
		assertEquals("删除成功！", toast());
		waitFor(() -> list.getCount() == 1);
		assertEquals("2 null", stored("cart", apple, "num") + " " + stored("cart", beef, "num"));
	}

	@Test
	public void countStopsAtOneAndAtStockAndNothingChosenIsRefused() throws Exception {
		JSONObject user = loggedIn();
		community("阳光花园", "1");
		// Reads goods 4's stock from the store so the spinach line starts exactly at it.
		int stock = Integer.parseInt(stored("goods", "4", "num"));
		String spinach = cartLine(user, "4", stock), salt = cartLine(user, "14", 1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		ListView list = cartList(main);
		waitFor(() -> list.getCount() == 2);

		click(row(list, 1), R.id.tv_shopping_cart_subtractnum);
		settle();
		assertEquals("1 1", text(row(list, 1), R.id.shopping_cart_num) + " " + stored("cart", salt, "num"));
		click(row(list, 0), R.id.tv_shopping_cart_addnum);
		waitForToast("库存不足，最多只能购买" + stock + "件");
		// At stock, + is refused with a toast naming the stock and leaves the count unchanged on
		// screen and on the server.
		assertEquals(stock + " " + stock, text(row(list, 0), R.id.shopping_cart_num) + " " + stored("cart", spinach, "num"));

		// a line ticked, then the app left and opened again: the cart is shown anew with nothing ticked
		click(row(list, 0), R.id.cb_item_shoppingcart);
		c.pause().resume();
		// the cart is read anew; its lines reach the shown list on the main thread only
		int shown = list.getAdapter().getCount();
		// answered(() -> true) only sleeps 300 ms without running the main thread; the shown count
		// must not move during that time.
		answered(() -> true);
		assertEquals(shown, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == 2 && !((CheckBox) row(list, 0).findViewById(R.id.cb_item_shoppingcart)).isChecked());
		// With nothing ticked the total reads 0.00, and both delete and checkout refuse with a
		// toast.
		assertEquals("0.00", shown(main, R.id.tv_total));
		tap(main, R.id.shopping_cart_delete);
		waitForToast("请选择要删除的选项！");
		tap(main, R.id.tv_gobuy);
		waitForToast("请选择结算的商品！");
	}

	@Test
	public void loggedOutTheCartOffersLogin() {
		community("阳光花园", "1");
		MainActivity main = start(MainActivity.class);
		cartList(main);
		settle();
		// Logged out, the cart shows a prompt instead of rows and hides the badge, and its button
		// opens LoginActivity.
		assertEquals("您还没有登录", shown(main, R.id.tv_nodata));
		assertEquals(View.GONE, main.findViewById(R.id.tv_shoppingcart_count).getVisibility());
		tap(main, R.id.tv_nodata_goshopping);
		next(main, LoginActivity.class);
	}

	@Test
	public void checkoutWithAddressRemarkTimeCouponAndPointsPlacesTheOrder() throws Exception {
		JSONObject user = loggedIn();
		address(user, "张三");
		address(user, "李四");
		// A 5.00 coupon valid for 30 days, next to an expired 8.00 one that the coupon picker must
		// leave out.
		String five = coupon(user, "5.00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30 * 24 * 3600000L)));
		coupon(user, "8.00", "2020-01-31 23:59:59");
		String ids = cartLine(user, "1", 2) + "," + cartLine(user, "11", 1);
		ActivityController<WriteIndentActivity> c = checkout(ids, 51.6f, 5f);
		WriteIndentActivity w = c.get();
		View root = w.getWindow().getDecorView();
		// Usable points show the 100.00 balance once loaded; the amount to pay is 51.60 plus 5.00
		// shipment.
		waitFor(() -> "可用100.00".equals(text(root, R.id.tv_displat_money)));
		assertEquals("实付款：￥56.60", text(root, R.id.shopping_cart_shijizhifu));

		tap(w, R.id.shopping_cart_querenxiadan);
		waitForToast("请选择收货地址！");
		// The form asks first for an address, then for a time; the second seeded address, 李四, is
		// chosen.
		pickAddress(c, 1, 2);
		assertEquals("收件人：李四", text(root, R.id.tv_shoujianren));
		tap(w, R.id.shopping_cart_querenxiadan);
		waitForToast("请选择送货时间！");
		pickTime(w);
		assertTrue(text(root, R.id.tv_time).matches("(今天|明天) \\d\\d:00"));

		tap(w, R.id.rl_remark);
		WriteRemark remark = forResult(w, WriteRemark.class);
		// An empty remark is refused and the screen stays open; the typed remark then comes back
		// through back().
		tap(remark, R.id.tv_wancheng);
		waitForToast("请填写备注内容！");
		((EditText) remark.findViewById(R.id.et_beizhu)).setText("放门口");
		tap(remark, R.id.tv_wancheng);
		back(c, remark);
		assertEquals("放门口", text(root, R.id.tv_beizhu_content));

		tap(w, R.id.rl_favorable_card);
		CouponsActivity coupons = forResult(w, CouponsActivity.class);
		ListView cl = (ListView) coupons.findViewById(R.id.list_coupons);
		waitFor(() -> cl.getAdapter() != null);
		assertEquals(1, cl.getCount());
		row(cl, 0).performClick();
		back(c, coupons);
		// The 5.00 coupon takes 56.60 down to 51.60.
		assertEquals("实付款：￥51.60", text(root, R.id.shopping_cart_shijizhifu));

		place(w, "10");
		// Ten points take 10.00 more off, leaving 41.60.
		assertEquals("实付款：￥41.60", text(root, R.id.shopping_cart_shijizhifu));
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		PaymentCentre pay = next(w, PaymentCentre.class);
		assertEquals("￥41.60", shown(pay, R.id.tv_heji));
		String orderNo = shown(pay, R.id.tv_zhifu);
		synchronized (server.store) {
			JSONObject o = server.store.find("order", "order_no", orderNo);
			// Placing the order stores the amount, remark, addressee and both goods lines. It also
			// takes 10.00 from the balance, marks the coupon used and empties the cart.
			assertEquals("1|41.60|放门口|李四|2", o.getString("status") + "|" + o.getString("pay_amount") + "|" + o.getString("message")
					+ "|" + o.getString("accept_name") + "|" + o.getJSONArray("goods").length());
			assertEquals("90.00 1 0", server.store.user(user.getString("id")).getString("balance") + " " + stored("coupon", five, "status")
					+ " " + server.store.findAll("cart", "user_id", user.getString("id")).size());
		}
	}

	@Test
	public void pointsAreCutToThePriceAndToTheBalance() throws Exception {
		JSONObject user = loggedIn();
		synchronized (server.store) {
			// A 50.00 balance sits below both the typed 60 and the oil's price, so each cap is
			// reached once.
			server.store.user(user.getString("id")).put("balance", "50.00");
		}
		address(user, "王五");
		String oil = cartLine(user, "7", 1), rice = cartLine(user, "6", 1);

		// 45.00 to pay, 60 points typed, 50 held: the points are cut to the price
		WriteIndentActivity w = placeable(rice, 45f);
		place(w, "60");
		// 60 points against 45.00 to pay are cut to 45.0, leaving nothing to pay; the order is
		// paid at once with status 2, and 50.00 − 45.00 leaves 5.00.
		assertEquals("45.0", shown(w, R.id.et_keyongyue));
		assertEquals("实付款：￥0.00", shown(w, R.id.shopping_cart_shijizhifu));
		waitForToast("支付完成！");
		assertTrue(w.isFinishing());
		synchronized (server.store) {
			assertEquals("5.00", server.store.user(user.getString("id")).getString("balance"));
			JSONObject o = server.store.findAll("order", "user_id", user.getString("id")).get(0);
			assertEquals("2|0.00", o.getString("status") + "|" + o.getString("pay_amount"));
		}

		// 79.90 to pay, 60 points typed, 5 left: the field, which is sent, is cut to the balance, and the order takes them
		WriteIndentActivity w2 = placeable(oil, 79.9f);
		place(w2, "60");
		// Now 60 points meet only 5.00 left: the field is cut to 5.00, so 79.90 − 5.00 = 74.90
		// goes to payment and the balance ends at 0.00.
		assertEquals("5.00", shown(w2, R.id.et_keyongyue));
		assertEquals("实付款：￥74.90", shown(w2, R.id.shopping_cart_shijizhifu));
		waitFor(() -> shadowOf(w2).peekNextStartedActivity() != null);
		assertEquals("￥74.90", shown(next(w2, PaymentCentre.class), R.id.tv_heji));
		assertEquals("0.00", stored("user", user.getString("id"), "balance"));
	}

	private static WriteIndentActivity placeable(String ids, float total) {
		ActivityController<WriteIndentActivity> c = checkout(ids, total, 0f);
		// The points field shows only once the balance has loaded, so the form is ready before an
		// address and a time are picked.
		waitFor(() -> c.get().findViewById(R.id.et_keyongyue).getVisibility() == View.VISIBLE);
		pickAddress(c, 0, 1);
		pickTime(c.get());
		return c.get();
	}

	@Test
	public void paymentCentreSaysUnpaidUntilTheStandInPays() {
		PaymentCentre pay = start(PaymentCentre.class, new Intent(BaseApplication.getContext(), PaymentCentre.class)
				.putExtra("price", "41.60").putExtra("orderNo", "202503010930001"));
		View root = pay.getWindow().getDecorView();
		assertEquals("￥41.60 202503010930001", text(root, R.id.tv_heji) + " " + text(root, R.id.tv_zhifu));
		tap(pay, R.id.ll_pay_weixin);
		waitForToast("支付未完成");
		assertNull(shadowOf(pay).peekNextStartedActivity());

		// Until setPaid(true) the payment check fails, as the first tap shows; finally restores
		// unpaid so later tests start from it.
		PayService.setPaid(true);
		try {
			tap(pay, R.id.rl_zhifubao);
			waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		} finally {
			PayService.setPaid(false);
		}
		// Once paid, the screen opens the result screen and finishes.
		next(pay, PayResultAcitivity.class);
		assertTrue(pay.isFinishing());
	}
}
