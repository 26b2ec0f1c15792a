/*
 * Tests the parcel screens and the property office screens against the test server. parcel inserts
 * rows straight into the server's store and returns the stored object, so a test can read back
 * what the app's requests changed. page reaches a ViewPager page after a layout pass. drag and
 * scrollToEnd scroll lists with slow touch gestures so that page loads follow. deliver fills in
 * the receive page's five time fields, commits and returns the toast. Every store access here is
 * made under server.store's lock.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.melvirio.homecustomer.activity.CourierActivity;
import cn.melvirio.homecustomer.activity.HistoryRecordActivity;
import cn.melvirio.homecustomer.activity.NotifyDetailActivity;
import cn.melvirio.homecustomer.activity.PropertyActivity;
import cn.melvirio.homecustomer.activity.SendCourierInfoActivity;
import cn.melvirio.homecustomer.bean.ExpressBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Parcels and the property office. */
public class ServiceJobTest extends AppTest {

	/** The pager's page (in the order the pager made them). */
	static View page(Activity a, int pagerId, int index) {
		ShadowLooper.idleMainLooper();// Robolectric lays the window (320x470) out
		return ((ViewPager) a.findViewById(pagerId)).getChildAt(index);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** A parcel the property office collected for the user (status "1" waits to be brought home). */
	static JSONObject parcel(JSONObject user, String no, String status) throws Exception {
		// Inserted with the next parcel id, a fixed collection time and an empty receipt_time; the
		// same object is returned, so later assertions see the changes the server makes to it.
		synchronized (server.store) {
			JSONObject p = new JSONObject().put("id", server.store.nextId("parcel")).put("user_id", user.getString("id"))
					.put("express_id", no).put("express_name", "顺丰速运").put("accept_tel", user.getString("telephone"))
					.put("proxy_time", "2025-03-01 10:00:00")
					.put("receipt_time", "").put("status", status);
			server.store.table("parcel").add(p);
			return p;
		}
	}

	/** Drags the list up by the given distance, slowly, and lets go (no fling). */
	static void drag(View list, int dy) {
		// Ten moves of a tenth of dy each, 10 ms apart, then a release 1000 ms after the press;
		// with dy 300 the finger goes from y to y-30, y-60 and on to y-300, and the long pause
		// before the release keeps the list from flinging.
		long t = android.os.SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - dy, 0));
	}

	/** Scrolls the list to its last row as a user does. */
	static void scrollToEnd(ListView list) {
		// At most 30 drags, stopping once the last row is visible; a looper pass after each drag
		// lets a page load it started add its rows.
		for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, 300);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void collectedParcelsDeliveryTimeAndSending() throws Exception {
		JSONObject user = loggedIn();
		// Two parcels wait with status 1 and one is already done with status 2, so the receive
		// page counts 2.
		JSONObject a = parcel(user, "SF900001", "1"), b = parcel(user, "SF900002", "1"), done = parcel(user, "SF900003", "2");
		CourierActivity courier = start(CourierActivity.class);
		View receive = page(courier, R.id.vpager_courier_content, 0);
		waitFor(() -> "2".equals(text(receive, R.id.tv_courier_count)));
		Calendar now = Calendar.getInstance();
		type(receive, R.id.et_year, "" + now.get(Calendar.YEAR));
		type(receive, R.id.et_month, "" + (now.get(Calendar.MONTH) + 1));
		type(receive, R.id.et_day, "28");
		type(receive, R.id.et_hour, "18");
		type(receive, R.id.et_minute, "30");
		receive.findViewById(R.id.btn_commit).performClick();
		// Builds the expected time from the same year and month, with the month padded to two
		// digits, the day 28 and 18:30:00 as typed.
		String when = String.format("%d-%02d-28 18:30:00", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		waitForToast("预约成功，快递将于" + when + "送到");
		assertEquals(when, a.getString("receipt_time"));
		assertEquals(when, b.getString("receipt_time"));
		// The done parcel keeps its empty receipt_time, so only waiting parcels are booked.
		assertEquals("", done.getString("receipt_time"));

		// send a parcel with a courier from the list
		courier.findViewById(R.id.tv_send).performClick();
		ListView couriers = page(courier, R.id.vpager_courier_content, 1).findViewById(R.id.lv_courierlist);
		waitFor(() -> couriers.getAdapter() != null);
		ShadowLooper.idleMainLooper();
		// After a looper pass the list has laid out its three courier rows.
		assertEquals(3, couriers.getChildCount());
		assertEquals("中通快递", text(couriers.getChildAt(1), R.id.tv_titlename));
		// Row 1 is passed as both position and id.
		couriers.performItemClick(couriers.getChildAt(1), 1, 1);
		SendCourierInfoActivity send = next(courier, SendCourierInfoActivity.class);
		View form = send.getWindow().getDecorView();
		assertEquals("中通快递", text(form, R.id.text_title));
		type(form, R.id.et_sender_name, "李四");
		type(form, R.id.et_sender_phone, "13912345678");
		type(form, R.id.et_sender_address, "阳光花园3号楼");
		send.findViewById(R.id.tv_commit_courierinfo).performClick();
		// With only the sender filled in, the form refuses and stays open.
		assertEquals("请填写完整的收件人信息", toast());
		type(form, R.id.et_receiver_name, "王五");
		type(form, R.id.et_receiver_phone, "13787654321");
		type(form, R.id.et_receiver_address, "北京市海淀区");
		type(form, R.id.et_sendtimeinfo, "明天上午");
		send.findViewById(R.id.tv_commit_courierinfo).performClick();
		waitFor(send::isFinishing);
		assertEquals("提交成功", toast());
		List<JSONObject> sent;
		synchronized (server.store) {
			sent = server.store.findAll("express_send", "user_id", user.getString("id"));
		}
		assertEquals("中通快递", sent.get(0).getString("express_name"));
		assertEquals("王五", sent.get(0).getString("accept_name"));
	}

	@Test
	public void historyPagesLoadTheNextPageAtTheEnd() throws Exception {
		JSONObject user = loggedIn();
		// 45 parcels numbered 800001 to 800045; odd numbers get status 1 and even numbers status
		// 2.
		for (int i = 1; i <= 45; i++) {
			parcel(user, "YT" + (800000 + i), i % 2 == 0 ? "2" : "1");
		}
		CourierActivity courier = start(CourierActivity.class);
		courier.findViewById(R.id.iv_courier_info).performClick();
		HistoryRecordActivity history = next(courier, HistoryRecordActivity.class);
		waitFor(() -> ((ViewPager) history.findViewById(R.id.vpager_history_content)).getAdapter() != null);
		ListView sent = page(history, R.id.vpager_history_content, 0).findViewById(R.id.lv_courierlist);
		ListView home = page(history, R.id.vpager_history_content, 1).findViewById(R.id.lv_courierlist);
		// Lists load 20 rows a page, newest first, so the sent list starts at YT800045.
		assertEquals(20, sent.getCount());
		assertEquals("快递单号：YT800045", text(sent.getChildAt(0), R.id.tv_ordernum));
		assertEquals("代收时间：2025-03-01 10:00:00", text(sent.getChildAt(0), R.id.tv_tosend_time));
		// An empty receipt_time leaves only the label on the home list's first row.
		assertEquals("上门时间：", text(home.getChildAt(0), R.id.tv_tosend_time));
		// the office corrects the newest record; refreshing page one shows it in its place, once
		synchronized (server.store) {
			server.store.find("parcel", "express_id", "YT800045").put("proxy_time", "2025-03-02 09:00:00");
		}
		// Reloads page one. The wait reads the item at count minus 20, which is row 0 while the
		// list holds 20, and the count staying at 20 shows that the reload replaced the page
		// instead of adding to it.
		history.initData(1);
		waitFor(() -> "2025-03-02 09:00:00".equals(((ExpressBean) sent.getItemAtPosition(sent.getCount() - 20)).proxy_time));
		assertEquals(20, sent.getCount());
		assertEquals("代收时间：2025-03-02 09:00:00", text(sent.getChildAt(0), R.id.tv_tosend_time));
		scrollToEnd(sent);
		// Scrolling to the end loads the second page, taking the list from 20 rows to 40.
		waitFor(() -> sent.getCount() == 40);
		history.findViewById(R.id.tv_send2home).performClick();
		ShadowLooper.idleMainLooper();
		waitFor(() -> home.getCount() == 40);
		scrollToEnd(home);
		// 45 records fill pages of 20, 20 and 5, so the third load brings the list to 45, and a
		// further scroll to the end finds nothing more and shows a toast.
		waitFor(() -> home.getCount() == 45);
		scrollToEnd(home);
		assertEquals("快递单号：YT800001", text(home.getChildAt(home.getChildCount() - 1), R.id.tv_ordernum));
		waitForToast("没有了。。。");
	}

	/**
	 * DAY is expected for a day the month does not have, and MONTH for a month already past.
	 */
	static final String DAY = "亲，要填写准确的日期，才能将宝贝及时送到哦~", MONTH = "亲，要填写准确的月份，才能将宝贝及时送到哦~";

	/** Types a delivery time into the receive page, presses commit and answers the toast. */
	static String deliver(View receive, String... ymdhm) {
		// Fills in year, month, day, hour and minute in that order from ymdhm, which must hold
		// five values; the toast shadow is reset first so the toast read back is the one this
		// commit showed.
		int[] ids = { R.id.et_year, R.id.et_month, R.id.et_day, R.id.et_hour, R.id.et_minute };
		for (int i = 0; i < ids.length; i++) {
			type(receive, ids[i], ymdhm[i]);
		}
		ShadowToast.reset();
		receive.findViewById(R.id.btn_commit).performClick();
		ShadowLooper.idleMainLooper();
		return toast();
	}

	@Test
	public void parcelDateChecks() throws Exception {
		JSONObject user = loggedIn();
		JSONObject p = parcel(user, "SF900010", "1");
		View receive = page(start(CourierActivity.class), R.id.vpager_courier_content, 0);
		waitFor(() -> "1".equals(text(receive, R.id.tv_courier_count)));
		Calendar now = Calendar.getInstance();
		String y = "" + now.get(Calendar.YEAR);
		int m = now.get(Calendar.MONTH) + 1;
		// An empty month is refused with the date message.
		assertEquals("亲，要填写准确的上门日期，才能将宝贝送到家哦~", deliver(receive, y, "", "5", "", ""));
		assertEquals("月份格式错误", deliver(receive, y, "13", "5", "", ""));
		// A rejected month also clears the month field.
		assertEquals("", text(receive, R.id.et_month));
		assertEquals("日期格式错误", deliver(receive, y, "" + m, "32", "", ""));
		// Next year is refused, and the year field is cleared.
		assertEquals("亲，要填写准确的年份，才能将宝贝及时送到哦~", deliver(receive, "" + (now.get(Calendar.YEAR) + 1), "" + m, "5", "", ""));
		assertEquals("", text(receive, R.id.et_year));
		// The month before the current one counts as past.
		assertEquals(MONTH, deliver(receive, y, "" + (m - 1), "5", "", ""));
		// 30-day months and February (28 days); in December the month check comes first
		assertEquals(m <= 11 ? DAY : MONTH, deliver(receive, y, "11", "31", "", ""));
		// February is taken as 28 days, so day 29 gets DAY up to February and MONTH from March on.
		assertEquals(m <= 2 ? DAY : MONTH, deliver(receive, y, "2", "29", "", ""));
		// December 31 is never past within the current year, so the hour of 25 is what brings this
		// expected message.
		assertEquals("日期格式错误", deliver(receive, y, "12", "31", "25", ""));
		// Hour 8 passes and minute 61 is refused.
		assertEquals("分钟格式错误", deliver(receive, y, "12", "31", "8", "61"));
		// None of the rejected commits wrote a receipt time.
		assertEquals("", p.getString("receipt_time"));
		// hour and minute may stay empty; the parcel was brought home meanwhile: the server says so
		synchronized (server.store) {
			// Marking the parcel done on the server makes the next commit find no waiting parcel,
			// although the page still counts 1.
			p.put("status", "2");
		}
		// A valid date with empty hour and minute reaches the server.
		deliver(receive, y, "12", "31", "", "");
		waitForToast("您没有代收的快递");
		assertEquals("", p.getString("receipt_time"));
	}

	@Test
	public void noParcelsAndNoNotices() throws Exception {
		loggedIn();
		CourierActivity courier = start(CourierActivity.class);
		View receive = page(courier, R.id.vpager_courier_content, 0);
		waitFor(() -> "0".equals(text(receive, R.id.tv_courier_count)));
		// With a count of 0, the commit shows this text within one looper pass; it ends in a full
		// stop, unlike the server's answer checked in parcelDateChecks.
		assertEquals("您没有代收的快递。", deliver(receive, "2030", "12", "31", "", ""));
		courier.findViewById(R.id.iv_courier_info).performClick();
		HistoryRecordActivity history = next(courier, HistoryRecordActivity.class);
		waitFor(() -> ((ViewPager) history.findViewById(R.id.vpager_history_content)).getAdapter() != null);
		for (int i = 0; i < 2; i++) {
			View page = page(history, R.id.vpager_history_content, i);
			assertEquals(View.VISIBLE, page.findViewById(R.id.tv_notifynone).getVisibility());
			assertEquals("暂无历史记录", text(page, R.id.tv_notifynone));
		}
		// Notices of type 2 are taken out so the property page finds none, and the finally block
		// puts them back for the other tests even when an assertion fails.
		List<JSONObject> notices = new ArrayList<JSONObject>();
		synchronized (server.store) {
			notices.addAll(server.store.findAll("message", "type", "2"));
			server.store.table("message").removeAll(notices);
		}
		try {
			PropertyActivity property = start(PropertyActivity.class);
			View page = page(property, R.id.vpager_property_content, 0);
			waitFor(() -> page.findViewById(R.id.tv_notifynone).getVisibility() == View.VISIBLE);
			assertEquals("暂无通知。", text(page, R.id.tv_notifynone));
		} finally {
			synchronized (server.store) {
				server.store.table("message").addAll(notices);
			}
		}
	}

	/** Clicks row i of the list and answers the detail screen it opened. */
	static NotifyDetailActivity detail(PropertyActivity property, ListView list, int i) {
		// Passes i as both position and id, then returns the detail screen the click started.
		list.performItemClick(list.getChildAt(i), i, i);
		return next(property, NotifyDetailActivity.class);
	}

	@Test
	public void propertyNoticesActivitiesAndRepair() throws Exception {
		JSONObject user = loggedIn();
		PropertyActivity property = start(PropertyActivity.class);
		ListView notices = page(property, R.id.vpager_property_content, 0).findViewById(R.id.lv_courierlist);
		ListView events = page(property, R.id.vpager_property_content, 1).findViewById(R.id.lv_courierlist);
		// Both pages load two rows each from the server.
		waitFor(() -> notices.getChildCount() == 2 && events.getChildCount() == 2);
		assertEquals("电梯年检", text(notices.getChildAt(0), R.id.tv_notify_name));
		View d = detail(property, notices, 1).getWindow().getDecorView();
		assertEquals("通知详情", text(d, R.id.tv_type));
		assertEquals("停水通知", text(d, R.id.tv_notify_name));
		assertEquals("本周六8:00-12:00小区检修供水管道，届时停水，请提前储水。", text(d, R.id.tv_notify_content));

		property.findViewById(R.id.tv_send).performClick();
		d = detail(property, events, 0).getWindow().getDecorView();
		assertEquals("活动详情", text(d, R.id.tv_type));
		assertEquals("义诊活动", text(d, R.id.tv_notify_name));
		assertEquals("业主委员会", text(d, R.id.tv_notify_desc));

		property.findViewById(R.id.tv_fix).performClick();
		ShadowLooper.idleMainLooper();
		ViewPager pager = property.findViewById(R.id.vpager_property_content);
		// The repair page is found by its content field, because the pager's child order follows
		// the order the pages were made, not the tab order.
		View repair = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.et_repair_content) != null) {
				repair = pager.getChildAt(i);
			}
		}
		View r = repair;
		// The repair page fills in the user's nickname and phone number from the logged-in user.
		waitFor(() -> user.optString("nick_name").equals(text(r, R.id.tv_notify_name)));
		assertEquals("电话：" + user.getString("telephone"), text(r, R.id.tv_notify_desc));
		r.findViewById(R.id.btn_commit_repairinfo).performClick();
		// Empty content is refused with a toast that shows at once.
		assertEquals("亲，要输入报修内容的哦。", toast());
		type(r, R.id.et_repair_content, "厨房水管漏水");
		r.findViewById(R.id.btn_commit_repairinfo).performClick();
		waitForToast("报修已提交，物业会尽快处理");
		synchronized (server.store) {
			// The server stores the report text in the msg field of a repair row for the user.
			assertEquals("厨房水管漏水", server.store.findAll("repair", "user_id", user.getString("id")).get(0).getString("msg"));
		}
	}
}
