/*
 * Drives the district, by-hand, community-list and community-search screens through their views
 * and checks what the user sees. Every path ends on the main screen, with the chosen community's
 * name and code stored in the "communityInfo" shared preferences. The helpers read a list's rows
 * from its adapter, tap rows through the Robolectric shadow ListView, fire searches as a keyboard
 * search action and answer the popup a row tap opens. The last test adds an area row to
 * server.store under its lock and removes it again in a finally block, so the other tests still
 * see only the seed areas.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.melvirio.homecustomer.activity.SearchComuniyActivity;
import cn.melvirio.homecustomer.activity.SelectByHandActivity;
import cn.melvirio.homecustomer.activity.SelectCommunityActivity;
import cn.melvirio.homecustomer.activity.SelectDisrictActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Choosing a community by hand and by name near the located area. */
public class CommunityJobTest extends AppTest {

	/** Row texts of a list as its adapter draws them (header rows left out). */
	private static List<String> rows(ListView lv, int textId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = lv.getAdapter();
		// Unwrapping drops header and footer rows, so the returned texts are the data rows only.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// A list with no adapter yet gives an empty result, so waitForRows keeps polling until the
		// data arrives.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a new row, so reading texts never touches
			// the rows on screen.
			texts.add(text(adapter.getView(i, null, lv), textId));
		}
		return texts;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static void waitForRows(ListView lv, String... texts) {
		// Rows load asynchronously, so this polls until the texts match exactly and in order.
		waitFor(() -> rows(lv, R.id.tv_titlename).equals(Arrays.asList(texts)));
	}

	private static void tap(ListView lv, int position) {
		// Item clicks need laid-out children, so the items are populated before the click at the
		// position.
		Shadows.shadowOf(lv).populateItems();
		Shadows.shadowOf(lv).performItemClick(position);
	}

	private static void search(Activity a, int editId, String text) {
		EditText et = (EditText) a.findViewById(editId);
		et.setText(text);
		// The search is started by the editor's search action, as the keyboard's search key would
		// start it.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Confirms (or cancels) the popup the last row tap opened. */
	private static void popup(boolean enter) {
		// The assertion fails here if the last tap opened no popup.
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(enter ? R.id.tv_enter : R.id.tv_cancel).performClick();
	}

	/** The main screen opened after a confirm: home tab shows the community and its recommended goods. */
	private static void assertHome(Activity from, String community, String code, String... goods) {
		// The "" defaults make a missing key fail the equality checks.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("communityInfo", Context.MODE_PRIVATE);
		assertEquals(community, sp.getString("community_name", ""));
		assertEquals(code, sp.getString("community_code", ""));
		MainActivity main = next(from, MainActivity.class);
		// With no goods passed, this waits until the goods list exists and is empty.
		waitFor(() -> main.findViewById(R.id.listview_goods) != null && list(main, R.id.listview_goods).getAdapter() != null
				&& rows(list(main, R.id.listview_goods), R.id.tv_goods_name).equals(Arrays.asList(goods)));
		assertEquals(community, text(main.getWindow().getDecorView(), R.id.tv_change_community));
	}

	@Test
	public void chooseACommunityByHand() {
		SelectDisrictActivity district = start(SelectDisrictActivity.class);
		// no location on this device: the screen says so, searching is refused, the by-hand choice works
		assertEquals("定位失败，请手动选择", text(district.getWindow().getDecorView(), R.id.tv_location));
		search(district, R.id.et_search_community, "花园");
		waitForToast("定位失败，请手动选择小区");
		// No activity was started, which shows the search was refused.
		assertNull(Shadows.shadowOf(district).getNextStartedActivity());
		district.findViewById(R.id.tv_select_byhand).performClick();
		SelectByHandActivity byHand = next(district, SelectByHandActivity.class);

		ListView provinces = list(byHand, R.id.lv_citylist);
		ListView right = list(byHand, R.id.lv_districtlist);
		waitForRows(provinces, "北京市", "广东省", "浙江省");
		// Before any tap, the right list shows the cities of the first province.
		waitForRows(right, "北京市");
		tap(provinces, 1);
		waitForRows(right, "广州市", "深圳市");
		tap(provinces, 0);
		// Going back to the first province resets the right list to its cities.
		waitForRows(right, "北京市");
		tap(right, 0);
		waitForRows(right, "朝阳区", "海淀区");
		// A district tap opens that district's community list.
		tap(right, 0);
		SelectCommunityActivity communities = next(byHand, SelectCommunityActivity.class);

		ListView lv = list(communities, R.id.lv_specialpricegoods);
		waitForRows(lv, "阳光花园", "望京新城");
		// a tap on the wrong row, cancelled, then the right one
		tap(lv, 0);
		popup(false);
		tap(lv, 1);
		popup(true);
		// "2" is the code of the second community row, the one confirmed.
		assertHome(communities, "望京新城", "2", "手工挂面");
	}

	@Test
	public void findACommunityByNameNearTheLocatedArea() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.125);
		here.setLongitude(113.36);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The last known location is set before the screen starts, so the screen's first lookup
		// finds it.
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		SelectDisrictActivity district = start(SelectDisrictActivity.class);
		waitFor(() -> "广东省广州市天河区".equals(text(district.getWindow().getDecorView(), R.id.tv_location)));
		search(district, R.id.et_search_community, "江");
		SearchComuniyActivity found = next(district, SearchComuniyActivity.class);
		// The area passed on is the province and the city joined by "#", without the district.
		assertEquals("广东省#广州市", found.getIntent().getStringExtra("areaName"));
		ListView lv = list(found, R.id.lv_specialpricegoods);
		waitForRows(lv, "珠江新城小区", "江南家园");

		// nothing matches: the server's empty answer is reported, the list is emptied
		search(found, R.id.et_search, "不存在的小区");
		waitForToast("搜索结果为空");
		search(found, R.id.et_search, "花园");
		waitForRows(lv, "天河花园");
		// An empty search lists all four communities of the area.
		search(found, R.id.et_search, "");
		waitForRows(lv, "天河花园", "珠江新城小区", "海珠湾", "江南家园");
		tap(lv, 2);
		popup(false);
		tap(lv, 3);
		popup(true);
		assertHome(found, "江南家园", "8");
		// The toast appears once the home tab has loaded no goods for this community.
		assertEquals("暂无该小区的商品信息", toast());
	}

	@Test
	public void drillDownRestartsAtEachProvinceAndAnEmptyAreaShowsTheServerMessage() throws Exception {
		JSONObject empty = new JSONObject().put("code", "330102").put("pid", "330100").put("name", "上城区");
		// The store is locked while it changes because the test server reads it from other
		// threads.
		synchronized (server.store) {
			server.store.table("area").add(empty);
		}
		try {
			SelectByHandActivity byHand = start(SelectByHandActivity.class);
			ListView provinces = list(byHand, R.id.lv_citylist);
			ListView right = list(byHand, R.id.lv_districtlist);
			waitForRows(provinces, "北京市", "广东省", "浙江省");
			tap(provinces, 1);
			waitForRows(right, "广州市", "深圳市");
			tap(right, 1);
			waitForRows(right, "南山区", "福田区");
			// a new province: its cities drill down again instead of opening a community list
			tap(provinces, 2);
			waitForRows(right, "杭州市");
			tap(right, 0);
			// The added district was appended to the area table, so it shows up third.
			waitForRows(right, "西湖区", "滨江区", "上城区");
			// The city tap under the new province drilled down instead of opening a screen.
			assertNull(Shadows.shadowOf(byHand).getNextStartedActivity());
			tap(right, 2);
			SelectCommunityActivity communities = next(byHand, SelectCommunityActivity.class);
			// The screen receives the district code, not its name.
			assertEquals("330102", communities.getIntent().getStringExtra("area"));
			waitForToast("该区域暂无相关小区");
			assertEquals(0, list(communities, R.id.lv_specialpricegoods).getCount());
		} finally {
			synchronized (server.store) {
				// The removal sits in finally, so a failed test still leaves the area table as it
				// was.
				server.store.table("area").remove(empty);
			}
		}
	}
}
