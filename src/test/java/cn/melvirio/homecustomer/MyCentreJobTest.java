/*
 * Robolectric tests of the member centre screens (notices, rebate and withdrawal, liked goods,
 * browsing history, feedback), sharing from the my tab, the chat tab and the back key. Records are
 * seeded straight into server.store with add, and results are read back with mine; both hold the
 * store's lock. Screens are started alone with start(), or through mainOn, which opens
 * MainActivity on a given tab and waits for one of that tab's views. Where offline behaviour is
 * tested, a backend route is swapped for a failing one and always swapped back in a finally block,
 * so later loads see the real answer.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.fragment.ChatFragment;
import cn.melvirio.homecustomer.fragment.HomePageFragment;
import cn.melvirio.homecustomer.fragment.mycenterActivity.AddressListActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.BrowhistoryActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.KeyFeedBackActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.LikeGoodsActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.MemberCenterActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.MyRebateActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.NoiceDetailActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.OnNoiceActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.WithDrawalActivity;
import cn.melvirio.homecustomer.widgt.PullRefreshView;
import cn.sharesdk.framework.ShareSDK;

import java.util.List;

import backend.BackendServer;
import backend.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Member centre, rebate, likes, history, feedback, share, chat tab, leaving. */
public class MyCentreJobTest extends AppTest {

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Lets the screen lay itself out (Robolectric's window) and answers how many rows the list holds. */
	static int rows(ListView list) {
		// Idling the main looper first lets pending layout and adapter changes land, so getCount
		// reflects the latest rows.
		ShadowLooper.idleMainLooper();
		return list.getCount();
	}

	/** Records of the user in a table, as the endpoints keep them. */
	static List<JSONObject> mine(String table, JSONObject user) throws Exception {
		synchronized (server.store) {
			return server.store.findAll(table, "user_id", user.getString("id"));
		}
	}

	/**
	 * Builds the record with the next id of the table, the user's id, the goods id and the current
	 * time, and appends it under the store's lock. It returns that same object, so tests can later
	 * look for it in what mine returns.
	 */
	static JSONObject add(String table, JSONObject user, String goodsId) throws Exception {
		synchronized (server.store) {
			JSONObject r = new JSONObject().put("id", server.store.nextId(table)).put("user_id", user.getString("id"))
					.put("goods_id", goodsId).put("add_time", Store.now());
			server.store.table(table).add(r);
			return r;
		}
	}

	/**
	 * Opens the notice list from the member centre, checks both notices, opens the second one's
	 * detail, then checks that the address entry starts AddressListActivity.
	 */
	@Test
	public void memberCentreNoticesAndDetail() throws Exception {
		loggedIn();
		MemberCenterActivity centre = start(MemberCenterActivity.class);
		click(centre, R.id.text_notice);
		OnNoiceActivity notices = next(centre, OnNoiceActivity.class);
		ListView list = notices.findViewById(R.id.list_noice);
		waitFor(() -> list.getAdapter() != null);
		// Two notices, and the first row's title is the spring-festival delivery notice.
		assertEquals(2, rows(list));
		assertEquals("春节配送安排", text(list.getChildAt(0), R.id.text_title));
		list.performItemClick(list.getChildAt(1), 1, 1);
		NoiceDetailActivity detail = next(notices, NoiceDetailActivity.class);
		assertEquals("欢迎使用社区商城", text(detail.getWindow().getDecorView(), R.id.text_title));
		assertEquals("买菜、取快递、报修，在这里都能办。", text(detail.getWindow().getDecorView(), R.id.text_content));
		click(centre, R.id.text_address);
		assertEquals(AddressListActivity.class.getName(),
				Shadows.shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Follows the balance from the server to the my tab's saved preference, on to the rebate
	 * screen, and through a withdrawal that lowers the balance in the store.
	 */
	@Test
	public void rebateBalanceAndWithdrawal() throws Exception {
		JSONObject user = loggedIn();
		// the my tab keeps the user's record (balance included) as the server sends it
		MainActivity main = mainOn(5, R.id.tv_myrebate);
		// The my tab saves the user's balance under the balance preference, and the rebate screen
		// shows that saved value.
		waitFor(() -> "100.00".equals(BaseApplication.preferences.getString("balance", "")));
		click(main, R.id.tv_myrebate);
		MyRebateActivity rebate = next(main, MyRebateActivity.class);
		assertEquals("￥100.00", text(rebate.getWindow().getDecorView(), R.id.text_money));
		click(rebate, R.id.text_withdrawal);
		WithDrawalActivity w = next(rebate, WithDrawalActivity.class);
		type(w, R.id.tv_username, "张三");
		type(w, R.id.tv_account, "6222020200112233");
		type(w, R.id.bank_name, "工商银行");
		type(w, R.id.tv_money, "30.5");
		click(w, R.id.btn_sumber);
		waitFor(w::isFinishing);
		assertEquals("提现申请已提交", toast());
		synchronized (server.store) {
			// user is the record the store holds, so the server's change shows up in it: 100.00
			// minus 30.5 leaves 69.50, and the money is stored with two decimals as 30.50.
			assertEquals("69.50", user.getString("balance"));
			JSONObject rec = server.store.findAll("withdraw", "user_id", user.getString("id")).get(0);
			assertEquals("6222020200112233", rec.getString("account"));
			assertEquals("30.50", rec.getString("money"));
		}
	}

	/**
	 * Empty fields are rejected one at a time in the order name, account, bank, amount. Then the
	 * amount's lower bound and the balance passed in the moneys extra are checked on the device,
	 * and after that the server checks the balance it holds.
	 */
	@Test
	public void withdrawalChecksFieldsAndBounds() throws Exception {
		JSONObject user = loggedIn();
		WithDrawalActivity w = start(WithDrawalActivity.class,
				new android.content.Intent(RuntimeEnvironment.getApplication(), WithDrawalActivity.class).putExtra("moneys", "100.00"));
		click(w, R.id.btn_sumber);
		assertEquals("请输入姓名", toast());
		type(w, R.id.tv_username, "张三");
		click(w, R.id.btn_sumber);
		assertEquals("请输入银行账号", toast());
		type(w, R.id.tv_account, "6222");
		click(w, R.id.btn_sumber);
		assertEquals("请输入开户行", toast());
		type(w, R.id.bank_name, "工商银行");
		click(w, R.id.btn_sumber);
		assertEquals("请输入提现金额", toast());
		type(w, R.id.tv_money, "10");
		click(w, R.id.btn_sumber);
		// An amount of exactly 10 is refused, so the lower bound is strict.
		assertEquals("提现金额须大于10", toast());
		type(w, R.id.tv_money, "100.01");
		click(w, R.id.btn_sumber);
		// 100.01 is just above the 100.00 passed in the extra, so the screen refuses it without a
		// request.
		assertEquals("兑换金额不能大于您当前积分。", toast());
		// the balance shown was older than the server's: the server refuses
		synchronized (server.store) {
			// The balance is lowered on the server only; the screen still allows up to 100.00.
			user.put("balance", "50.00");
		}
		// 60 passes the screen's checks but is above the server's 50.00, so the server refuses it,
		// no withdraw record is made, and the screen stays open.
		type(w, R.id.tv_money, "60");
		click(w, R.id.btn_sumber);
		waitForToast("提现金额不能大于余额50.00");
		assertFalse(w.isFinishing());
		assertTrue(mine("withdraw", user).isEmpty());
		// 50 equals the balance, which the server accepts, leaving 0.00.
		type(w, R.id.tv_money, "50");
		click(w, R.id.btn_sumber);
		waitFor(w::isFinishing);
		assertEquals("0.00", user.getString("balance"));
	}

	/**
	 * Seeds likes of goods 1, 2 and 3, then adds to the cart, opens a detail popup, unlikes one
	 * item, and pulls to refresh while offline.
	 */
	@Test
	public void likedGoodsUnlikeAddToCartDetail() throws Exception {
		JSONObject user = loggedIn();
		add("collect", user, "1");
		JSONObject banana = add("collect", user, "2");
		add("collect", user, "3");
		LikeGoodsActivity likes = start(LikeGoodsActivity.class);
		ListView list = likes.findViewById(R.id.list_viewlike);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(3, rows(list));
		// Row 0 shows goods 3, the last like added; the cart check below confirms that id.
		assertEquals("精品西红柿", text(list.getChildAt(0), R.id.text_title));
		// add the tomatoes to the cart
		list.getChildAt(0).findViewById(R.id.image_shop).performClick();
		waitForToast("加入购物车成功");
		assertEquals("3", mine("cart", user).get(0).getString("goods_id"));
		// the detail popup of the bananas
		list.getChildAt(1).findViewById(R.id.linear_histry).performClick();
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitFor(() -> "海南香蕉".equals(text(pop.getContentView(), R.id.tv_goods_name)));
		pop.dismiss();
		// unlike the bananas
		list.getChildAt(1).findViewById(R.id.btn_dels).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, rows(list));
		assertEquals(2, mine("collect", user).size());
		// contains looks for the very record object add returned, which must be gone from the
		// store.
		assertFalse(mine("collect", user).contains(banana));
		// a pull while offline: the rows stay shown until an answer replaces them, the spinner stops
		BackendServer.Api real = server.route("FootprintsList", p -> offline());
		try {
			((PullRefreshView) likes.findViewById(R.id.four_pull_refresh_view)).headerRefreshing();
			// Right after the pull starts, the adapter count must still equal the count the
			// ListView has, as the ListView checks on its next layout; the rows are not cleared
			// before an answer comes.
			assertEquals(list.getCount(), list.getAdapter().getCount());// as the ListView checks on its next layout
			waitForToast("网络连接失败，请检查网络");
		} finally {
			server.route("FootprintsList", real);
		}
		settle();
		// When the failed pull ends, the header is back to its idle pull-to-refresh label and the
		// two rows remain.
		assertEquals("下拉刷新", text(likes.getWindow().getDecorView(), R.id.pull_to_refresh_text));
		assertEquals(2, rows(list));
	}

	/**
	 * With no likes and no history, each screen shows its own empty toast and an empty list.
	 */
	@Test
	public void noLikedGoodsAndNoHistorySaySo() throws Exception {
		loggedIn();
		LikeGoodsActivity likes = start(LikeGoodsActivity.class);
		waitForToast("暂无收藏的商品");
		ListView list = likes.findViewById(R.id.list_viewlike);
		assertEquals(0, rows(list));
		BrowhistoryActivity history = start(BrowhistoryActivity.class);
		waitForToast("暂无浏览记录");
		assertEquals(0, rows((ListView) history.findViewById(R.id.list_viewlike)));
	}

	/**
	 * Covers browsing history: a failed first load, pulling while rows show, ticking rows in edit
	 * mode and deleting them, and ticks staying with their own row while scrolling.
	 */
	@Test
	public void historyTickAndDeleteChosen() throws Exception {
		JSONObject user = loggedIn();
		JSONObject apple = add("history", user, "1");
		add("history", user, "5");
		add("history", user, "6");
		// the first load fails (offline): its spinner stops, and 编辑 with no list yet does nothing
		BackendServer.Api real = server.route("FootprintsList", p -> offline());
		BrowhistoryActivity history;
		try {
			history = start(BrowhistoryActivity.class);
			waitForToast("网络连接失败，请检查网络");
			click(history, R.id.text_del);
		} finally {
			server.route("FootprintsList", real);
		}
		settle();
		assertEquals("下拉刷新", text(history.getWindow().getDecorView(), R.id.pull_to_refresh_text));
		PullRefreshView pull = history.findViewById(R.id.four_pull_refresh_view);
		pull.headerRefreshing();
		ListView list = history.findViewById(R.id.list_viewlike);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// a pull while rows are shown: they stay until the answer replaces them
		pull.headerRefreshing();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		waitFor(() -> "下拉刷新".equals(text(pull, R.id.pull_to_refresh_text)));
		assertEquals(3, rows(list));
		CheckBox box = list.getChildAt(0).findViewById(R.id.check_del);
		// Tick boxes stay hidden until edit mode is switched on.
		assertEquals(View.GONE, box.getVisibility());
		// deleting with nothing ticked only hides the boxes again
		click(history, R.id.text_del);
		rows(list);
		assertEquals(View.VISIBLE, box.getVisibility());
		click(history, R.id.text_del);
		settle();
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(3, mine("history", user).size());
		click(history, R.id.text_del);
		rows(list);
		assertEquals(View.VISIBLE, box.getVisibility());
		((CheckBox) list.getChildAt(0).findViewById(R.id.check_del)).setChecked(true);
		((CheckBox) list.getChildAt(1).findViewById(R.id.check_del)).setChecked(true);
		// Rows 0 and 1 are the two newest records (goods 6 and 5), so deleting them leaves only
		// the apple record.
		click(history, R.id.text_del);
		waitForToast("删除成功");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, rows(list));
		assertEquals("红富士苹果", text(list.getChildAt(0), R.id.text_title));
		assertEquals(java.util.Arrays.asList(apple), mine("history", user));
		// a second round deletes only what is ticked now
		click(history, R.id.text_del);
		rows(list);
		((CheckBox) list.getChildAt(0).findViewById(R.id.check_del)).setChecked(true);
		click(history, R.id.text_del);
		waitForToast("暂无浏览记录");
		assertEquals(0, rows(list));
		assertTrue(mine("history", user).isEmpty());
		// more rows than the screen shows: a ticked row scrolled away and back keeps its own tick only
		for (int i = 1; i <= 10; i++) {
			add("history", user, "" + i);
		}
		pull.headerRefreshing();
		waitFor(() -> list.getAdapter().getCount() == 10);
		click(history, R.id.text_del);
		rows(list);
		((CheckBox) list.getChildAt(0).findViewById(R.id.check_del)).setChecked(true);
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(200);
			for (int j = 0; j < list.getChildCount(); j++) {
				// After each 200px scroll, only the view at adapter position 0 may be ticked,
				// which shows a recycled view does not carry the tick of its previous row.
				assertEquals(list.getFirstVisiblePosition() + j == 0, ((CheckBox) list.getChildAt(j).findViewById(R.id.check_del)).isChecked());
			}
		}
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(-200);
		}
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.check_del)).isChecked());
		click(history, R.id.text_del);
		// Only the one ticked row is deleted, leaving 9 of 10.
		waitFor(() -> list.getAdapter().getCount() == 9);
		assertEquals(9, mine("history", user).size());
	}

	/**
	 * Checks that an empty message is refused, the counter shows characters typed against 500 (six
	 * here), and sending saves the text as the user's suggest record.
	 */
	@Test
	public void feedback() throws Exception {
		JSONObject user = loggedIn();
		KeyFeedBackActivity fb = start(KeyFeedBackActivity.class);
		click(fb, R.id.text_send);
		assertEquals("请输入您的意见或建议", toast());
		type(fb, R.id.editsend, "快递柜不够用");
		assertEquals("6/500", text(fb.getWindow().getDecorView(), R.id.text_number));
		click(fb, R.id.text_send);
		waitFor(fb::isFinishing);
		assertEquals("提交成功，感谢您的反馈", toast());
		assertEquals("快递柜不够用", mine("suggest", user).get(0).getString("contents"));
	}

	/** The main screen on the given tab, once its fragment is in. */
	static MainActivity mainOn(int tab, int viewId) {
		// Sets the community and starts the activity without writing the communityInfo
		// preferences, then switches tabs with selectWitch.
		community("阳光花园", "1");
		MainActivity main = start(MainActivity.class);
		main.selectWitch(tab);
		waitFor(() -> main.findViewById(viewId) != null);
		return main;
	}

	/**
	 * For each of the four share rows: opens the share popup, clicks the row, checks that the
	 * popup closed, the success toast showed, and ShareSDK's last share went to the matching
	 * platform name.
	 */
	@Test
	public void shareToEachPlatform() throws Exception {
		loggedIn();
		MainActivity main = mainOn(5, R.id.tv_sharesdk);
		int[] rows = { R.id.rl_shared_weixin, R.id.rl_shared_pengyouquan, R.id.rl_shared_qq, R.id.rl_shared_qzone };
		String[] names = { "Wechat", "WechatMoments", "QQ", "QZone" };
		for (int i = 0; i < rows.length; i++) {
			click(main, R.id.tv_sharesdk);
			PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			pop.getContentView().findViewById(rows[i]).performClick();
			assertFalse(pop.isShowing());
			waitForToast("分享成功");
			assertEquals(names[i], ShareSDK.getLastShare().get("platform"));
			// The reset makes the next pass wait for its own success toast, not this one.
			ShadowToast.reset();
		}
	}

	@Test
	public void shareNeedsALogin() {
		// A userID of "0" counts as logged out, so the share button only shows a toast and opens
		// no popup.
		BaseApplication.userID = "0";
		MainActivity main = mainOn(5, R.id.tv_sharesdk);
		click(main, R.id.tv_sharesdk);
		assertEquals("用户未登录", toast());
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void chatTabAndBackToHome() {
		// Tab 3 shows ChatFragment in pager_content; its back image must swap back to
		// HomePageFragment and check the home radio button.
		MainActivity main = mainOn(3, R.id.tv_chat_none);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.pager_content) instanceof ChatFragment);
		click(main, R.id.image_back);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.pager_content) instanceof HomePageFragment);
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_homepage)).isChecked());
	}

	@Test
	public void oneBackPressAsksForASecond() {
		MainActivity main = mainOn(1, R.id.tv_change_community);
		// The back key is consumed (true) and only shows the press-again toast; the activity does
		// not finish on the first press.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再次点击返回按钮退出", toast());
		assertFalse(main.isFinishing());
	}
}
