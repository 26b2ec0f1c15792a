/*
 * Robolectric tests of MyOrderActivity, the order list with its state tabs, row buttons, detail
 * and payment screens and paging. Orders are placed over HTTP through the backend's CartPay
 * endpoint and moved between states with ShopApi.setOrderStatus, the way the shop would. The list
 * is newest first, so the last order placed is row 0. reload clicks a button or tab and waits
 * until the list has been filled again, or has turned empty, before the next assertion reads rows.
 */
package cn.melvirio.homecustomer;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import backend.BackendServer;
import backend.ShopApi;
import cn.melvirio.homecustomer.activity.PaymentCentre;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.fragment.mycenterActivity.MyOrderActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.OrderDetailActivity;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.widgt.PullRefreshView;

import org.json.JSONObject;
import org.junit.Test;

import static cn.melvirio.homecustomer.CartJobTest.cartLine;
import static cn.melvirio.homecustomer.CartJobTest.row;
import static cn.melvirio.homecustomer.CartJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** My orders by state. */
public class OrderJobTest extends AppTest {

	/** An order of num of a goods item, placed through the stand-in's CartPay; answers its order number. */
	private static String order(JSONObject user, String goodsId, int num) throws Exception {
		// cartLine puts num of the goods in the user's cart and returns the ids that go to
		// CartPay. The token sent with them is the MD5 of those same ids.
		String ids = cartLine(user, goodsId, num);
		String r = HttpUtils.get(null, NetContact.CART_PAY + "?token=" + MD5.GetMD5Code(ids) + "&ids=" + ids + "&uID=" + user.getString("id")
				+ "&accept_name=张三&address=阳光花园&address_info=501&telphone=13900001111&payInteg=0&coupon_id=0");
		// The new order's number is read from the first element of the answer's data array.
		return new JSONObject(r).getJSONArray("data").getJSONObject(0).getString("orderno");
	}

	/** The shop moves an order on, outside the app. */
	private static void setStatus(String orderNo, String status) {
		ShopApi.setOrderStatus(server.store, orderNo, status);
	}

	private static String status(String orderNo) {
		synchronized (server.store) {
			JSONObject o = server.store.find("order", "order_no", orderNo);
			// Returns null once the order record has been deleted.
			return o == null ? null : o.optString("status");
		}
	}

	private static ListView list(MyOrderActivity a) {
		return (ListView) a.findViewById(R.id.list_viewpages);
	}

	/** Clicks, then waits until the list has been loaded anew. */
	private static void reload(MyOrderActivity a, View clicked) {
		// The old adapter and whether the empty view was already visible are noted first, so the
		// wait below can tell when a new answer has arrived.
		Adapter old = list(a).getAdapter();
		View none = a.findViewById(R.id.date_no);
		boolean empty = none.getVisibility() == View.VISIBLE;
		clicked.performClick();
		assertEquals(list(a).getAdapter().getCount(), list(a).getCount());// the list is told of each change of its rows
		// The load is done when a new adapter is set, or when the empty view appears having been
		// hidden before. For example, deleting the only ended order may show the empty view
		// without setting a new adapter.
		waitFor(() -> list(a).getAdapter() != old || !empty && none.getVisibility() == View.VISIBLE);
	}

	private static String orderNo(MyOrderActivity a, int pos) {
		return text(row(list(a), pos), R.id.order_notext).replace("订单号：", "");
	}

	private static MyOrderActivity open() {
		MyOrderActivity a = start(MyOrderActivity.class);
		waitFor(() -> list(a).getAdapter() != null || a.findViewById(R.id.date_no).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void ordersByStateWithDetailCancelRemindReceiptPraiseDeleteAndPay() throws Exception {
		JSONObject user = loggedIn();
		// Four orders: b is moved to status 2 and c (two items of goods 3) to status 3. Newest
		// first, the rows are d, c, b, a.
		String a = order(user, "1", 1), b = order(user, "2", 1), c = order(user, "3", 2), d = order(user, "5", 1);
		setStatus(b, "2");
		setStatus(c, "3");
		MyOrderActivity my = open();
		assertEquals("4 " + d, list(my).getCount() + " " + orderNo(my, 0));

		// detail of the shipped order
		list(my).performItemClick(row(list(my), 1), 1, 1);
		OrderDetailActivity detail = next(my, OrderDetailActivity.class);
		assertEquals(c + " 待收货 实付款：￥6.40", shown(detail, R.id.text_orderno) + " " + shown(detail, R.id.text_statue) + " "
				+ shown(detail, R.id.real_money));

		// pay the unpaid one
		row(list(my), 0).findViewById(R.id.btn_pays).performClick();
		PaymentCentre pay = next(my, PaymentCentre.class);
		assertEquals("￥15.80 " + d, shown(pay, R.id.tv_heji) + " " + shown(pay, R.id.tv_zhifu));

		// Cancelling a (row 3) leaves status 5 in the store; reminding b and confirming receipt of
		// c, which gives status 4, follow.
		reload(my, row(list(my), 3).findViewById(R.id.cancel_orders));
		assertEquals("订单已取消 5", toast() + " " + status(a));
		reload(my, row(list(my), 2).findViewById(R.id.btn_remindsend));
		assertEquals("已提醒商家尽快发货", toast());
		reload(my, row(list(my), 1).findViewById(R.id.btn_sureship));
		assertEquals("已确认收货 4", toast() + " " + status(c));

		// finished tab: praise the received order's goods
		reload(my, my.findViewById(R.id.yisend_relte));
		assertEquals(1, list(my).getCount());
		ListView goods = (ListView) row(list(my), 0).findViewById(R.id.list_order);
		// Clicking the goods thumbnail in the finished order praises it, giving status 7 and the
		// row label for a praised order.
		reload(my, goods.getChildAt(0).findViewById(R.id.image_thumb));
		assertEquals("评价成功 7", toast() + " " + status(c));
		assertEquals("已评价", text(row(list(my), 0), R.id.text_states));

		// ended tab: delete the cancelled order
		reload(my, my.findViewById(R.id.yipin_relate));
		assertEquals(a, orderNo(my, 0));
		reload(my, row(list(my), 0).findViewById(R.id.del_orders));
		assertEquals("订单已删除", toast());
		// Deleting the cancelled order removes its record, so status returns null and the ended
		// tab shows its empty view.
		assertNull(status(a));
		assertEquals(View.VISIBLE, my.findViewById(R.id.date_no).getVisibility());

		reload(my, my.findViewById(R.id.noping_relte));
		assertEquals("1 " + d, list(my).getCount() + " " + orderNo(my, 0));
		reload(my, my.findViewById(R.id.nosend_relte));
		assertEquals("1 " + b, list(my).getCount() + " " + orderNo(my, 0));
		reload(my, my.findViewById(R.id.all_relte));
		// The all tab shows the three orders left after a was deleted.
		assertEquals(3, list(my).getCount());
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		JSONObject user = loggedIn();
		String first = order(user, "14", 1);
		for (int i = 0; i < 11; i++) {
			order(user, "14", 1);
		}
		MyOrderActivity my = open();
		assertEquals(10, list(my).getCount());
		pullUp(my);
		waitFor(() -> list(my).getCount() == 12);
		assertEquals(first, orderNo(my, 11));
		View footer = pullUp(my);
		assertEquals(View.VISIBLE, footer.getVisibility());
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(12, list(my).getCount());

		// offline: a failed load ends its refresh too, footer or header
		BackendServer.Api real = server.route("OrderList", p -> offline());
		try {
			View loading = pullUp(my);
			waitFor(() -> loading.getVisibility() == View.GONE);
			assertEquals("网络连接失败，请检查网络 12", toast() + " " + list(my).getCount());
			// A freshly started list whose first load fails must also hide its header (the pull
			// view's first child).
			PullRefreshView pull = (PullRefreshView) start(MyOrderActivity.class).findViewById(R.id.four_pull_refresh_view);
			waitFor(() -> pull.getChildAt(0).getVisibility() == View.GONE);
		} finally {
			server.route("OrderList", real);
		}
	}

	/** Drags the list's end upwards; answers the loading footer. */
	private static View pullUp(MyOrderActivity my) {
		row(list(my), 0);
		PullRefreshView v = (PullRefreshView) my.findViewById(R.id.four_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// Touches at x 50: down at y 600, moves to 570 then 300, and up at 300, which drags the
		// list's end up by 300px. All events share one time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 600 }, { MotionEvent.ACTION_MOVE, 570 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_UP, 300 } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], 50, e[1], 0);
			v.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// The last child of the pull-refresh view is the loading footer.
		return v.getChildAt(v.getChildCount() - 1);
	}

	@Test
	public void stateChangesInTheWrongStateAreRefused() throws Exception {
		JSONObject user = loggedIn();
		String unpaid = order(user, "13", 1), paid = order(user, "8", 1);
		setStatus(paid, "2");
		MyOrderActivity my = open();
		// paid was placed last, so it is row 0 and unpaid is row 1.
		assertEquals(paid, orderNo(my, 0));

		// the shop takes the payment while the list still shows the order unpaid
		setStatus(unpaid, "2");
		// The list still shows unpaid as unpaid, but the server now has status 2 and refuses the
		// cancel, leaving the status unchanged.
		row(list(my), 1).findViewById(R.id.cancel_orders).performClick();
		waitForToast("只有未付款的订单可以取消");
		assertEquals("2", status(unpaid));

		reload(my, row(list(my), 0).findViewById(R.id.btn_remindsend));
		// The first reminder is accepted through reload; the same button pressed again gets the
		// already-reminded refusal.
		row(list(my), 0).findViewById(R.id.btn_remindsend).performClick();
		waitForToast("已经提醒过了，请耐心等待");
	}
}
