/*
 * Checks the address book and the coupon list reached from the my tab, using CartJobTest's shared
 * helpers to seed records and move between screens. Addresses are followed from the list into the
 * add and edit screens, which are opened for a result, and back again. Each change is checked on
 * screen and in the server's user_info table. Coupons are seeded with chosen expiry times to check
 * the days-left text and which coupons the list leaves out.
 */
package cn.melvirio.homecustomer;

import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.melvirio.homecustomer.fragment.mycenterActivity.AddAddressActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.AddressListActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.CouponsActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.MemberCenterActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.UseRulesActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import static cn.melvirio.homecustomer.CartJobTest.address;
import static cn.melvirio.homecustomer.CartJobTest.back;
import static cn.melvirio.homecustomer.CartJobTest.coupon;
import static cn.melvirio.homecustomer.CartJobTest.forResult;
import static cn.melvirio.homecustomer.CartJobTest.row;
import static cn.melvirio.homecustomer.CartJobTest.shown;
import static cn.melvirio.homecustomer.CartJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses, coupons and their rules. */
public class AddressCouponJobTest extends AppTest {

	/** The my tab's entry opens its screen. */
	private static MainActivity myTab(int entry) {
		// Sets a community before starting, and returns MainActivity so the caller can collect the
		// screen the entry started via next().
		community("阳光花园", "1");
		MainActivity main = start(MainActivity.class);
		tap(main, R.id.rb_mycenter);
		waitFor(() -> main.findViewById(entry) != null);
		main.findViewById(entry).performClick();
		return main;
	}

	/** The address list once loaded anew (after the old adapter). */
	private static ListView addressList(AddressListActivity a, Adapter old, int count) {
		ListView l = (ListView) a.findViewById(R.id.address_list);
		// Waiting for an adapter other than old skips the rows of the earlier load; pass null for
		// the first load.
		waitFor(() -> l.getAdapter() != old && l.getCount() == count);
		return l;
	}

	private static void type(AddAddressActivity a, String name, String phone, String address, String detail) {
		((EditText) a.findViewById(R.id.edit_name)).setText(name);
		((EditText) a.findViewById(R.id.edit_phone)).setText(phone);
		((EditText) a.findViewById(R.id.edit_address)).setText(address);
		((EditText) a.findViewById(R.id.edit_datiladdress)).setText(detail);
	}

	private static List<JSONObject> addresses(JSONObject user) throws Exception {
		// Reads the user's address records straight from the store, locking it as the other store
		// helpers do.
		synchronized (server.store) {
			return server.store.findAll("user_info", "user_id", user.getString("id"));
		}
	}

	@Test
	public void addressesListAddEditDelete() throws Exception {
		JSONObject user = loggedIn();
		address(user, "张三");
		AddressListActivity list = next(myTab(R.id.text_goodsaddress), AddressListActivity.class);
		ListView l = addressList(list, null, 1);
		assertEquals("收货人：张三", text(row(l, 0), R.id.text_consignee));
		// The list was opened from the my tab, not for a result, so tapping a row does not close
		// it.
		row(l, 0).performClick();
		assertFalse(list.isFinishing());

		tap(list, R.id.btn_add);
		// Each refused try fixes one more field, so the toasts show the order of the checks: name,
		// phone, address. None of these tries adds a record.
		AddAddressActivity add = forResult(list, AddAddressActivity.class);
		tap(add, R.id.btn_finshadd);
		assertEquals("请输入收货人姓名", toast());
		type(add, "王五", "", "阳光花园", "");
		tap(add, R.id.btn_finshadd);
		assertEquals("请输入联系电话", toast());
		type(add, "王五", "13911112222", "", "");
		tap(add, R.id.btn_finshadd);
		assertEquals("请输入收货地址", toast());
		assertEquals(1, addresses(user).size());
		type(add, "王五", "13911112222", "阳光花园", "5号楼1201");
		tap(add, R.id.btn_finshadd);
		waitFor(add::isFinishing);
		assertEquals("添加成功", toast());
		// Keeps the current adapter so addressList can tell the reload after the add from the list
		// as it stood before.
		Adapter old = l.getAdapter();
		back(list, add);
		assertEquals(l.getAdapter().getCount(), l.getCount());// the list is told of each change of its rows
		addressList(list, old, 2);
		assertEquals("详细门牌号：5号楼1201", text(row(l, 1), R.id.text_detail));

		row(l, 1).findViewById(R.id.btn_editor).performClick();
		AddAddressActivity edit = forResult(list, AddAddressActivity.class);
		assertEquals("修改收货地址", shown(edit, R.id.text_nametitle));
		assertEquals("13911112222", shown(edit, R.id.edit_phone));
		((EditText) edit.findViewById(R.id.edit_name)).setText("王小五");
		tap(edit, R.id.btn_finshadd);
		waitFor(edit::isFinishing);
		assertEquals("修改成功", toast());
		old = l.getAdapter();
		back(list, edit);
		addressList(list, old, 2);
		assertEquals("收货人：王小五", text(row(l, 1), R.id.text_consignee));

		old = l.getAdapter();
		row(l, 0).findViewById(R.id.btn_delete).performClick();
		addressList(list, old, 1);
		assertEquals("删除成功", toast());
		// Deleting row 0 removes 张三, so the one record left is the edited 王小五 with the detail
		// typed when it was added.
		JSONObject kept = addresses(user).get(0);
		assertEquals("1 王小五 5号楼1201", addresses(user).size() + " " + kept.getString("user_name") + " " + kept.getString("address_info"));

		// the member centre reaches the list too
		MemberCenterActivity centre = start(MemberCenterActivity.class);
		tap(centre, R.id.text_address);
		addressList(next(centre, AddressListActivity.class), null, 1);
	}

	@Test
	public void couponsWithDaysLeftAndTheirRules() throws Exception {
		JSONObject user = loggedIn();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Expiry is ten days and one hour ahead, so the whole days left stay at 10 while the test
		// runs.
		coupon(user, "5.00", f.format(new Date(System.currentTimeMillis() + (10 * 24 + 1) * 3600000L)));
		coupon(user, "8.00", "2020-01-31 23:59:59");
		// The 10.00 coupon is marked used (status 1) and must not be listed; the expired 8.00 one
		// is listed with 0 days left.
		String used = coupon(user, "10.00", "2030-12-31 23:59:59");
		synchronized (server.store) {
			server.store.find("coupon", "id", used).put("status", "1");
		}
		CouponsActivity coupons = next(myTab(R.id.text_coupon), CouponsActivity.class);
		ListView l = (ListView) coupons.findViewById(R.id.list_coupons);
		waitFor(() -> l.getAdapter() != null);
		assertEquals(2, l.getCount());
		assertEquals("5.00元", text(row(l, 0), R.id.text_money));
		assertEquals("剩余10天到期", text(row(l, 0), R.id.text_limtday));
		assertEquals("剩余0天到期", text(row(l, 1), R.id.text_limtday));
		row(l, 0).performClick();
		assertFalse(coupons.isFinishing());

		tap(coupons, R.id.btn_userrules);
		UseRulesActivity rules = next(coupons, UseRulesActivity.class);
		WebView web = (WebView) rules.findViewById(R.id.rules_webview);
		// The rules page fills its WebView with loadDataWithBaseURL, so the test waits for that
		// call and searches the data it passed.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每个订单限用一张优惠券"));
	}
}
