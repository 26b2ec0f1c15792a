/*
 * Checks the pre-order screen reached from home menu entry 2. openFromMenu captures the intent the
 * home screen starts and builds ReserveActivity from it with a controller, which pickPicture later
 * pauses and resumes. type and commit fill in and submit the form, and reserves reads back the
 * rows the server stored for the user. One test submits twice, so each openFromMenu call replaces
 * the controller and screen fields.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import cn.melvirio.homecustomer.activity.ReserveActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Pre-ordering a product with a name, a description and one or two album pictures. */
public class ReserveJobTest extends AppTest {
	/**
	 * Set by openFromMenu so that pickPicture can pause and resume the same screen around its
	 * results.
	 */
	private ActivityController<ReserveActivity> controller;
	private ReserveActivity reserve;

	/** Home menu entry 2 opens the pre-order screen. */
	private void openFromMenu() {
		community("阳光花园", "1");
		MainActivity main = start(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.gridview_menu) != null);
		GridView menu = (GridView) main.findViewById(R.id.gridview_menu);
		// The grid's adapter builds the view for position 2 and that view is clicked directly, so
		// the test needs no laid-out grid children.
		menu.getAdapter().getView(2, null, menu).performClick();
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ReserveActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records the started intent without launching it, so the screen is built and
		// brought up here from that intent.
		controller = Robolectric.buildActivity(ReserveActivity.class, intent).setup();
		reserve = controller.get();
	}

	/** Taps a picture box, picks a picture in the album and crops it; the screen comes back. */
	private void pickPicture(int box) {
		reserve.findViewById(box).performClick();
		ShadowActivity screen = Shadows.shadowOf((Activity) reserve);
		ShadowActivity.IntentForResult album = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// Pausing before the results and resuming after them makes the screen go through the album
		// and crop round trip as it would when a user leaves and comes back.
		controller.pause();
		screen.receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/" + box)));
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		screen.receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		controller.resume();
	}

	private void type(String name, String description) {
		((EditText) reserve.findViewById(R.id.et_reservename)).setText(name);
		((EditText) reserve.findViewById(R.id.et_description)).setText(description);
	}

	private void commit() {
		submitButton(reserve.getWindow().getDecorView()).performClick();
	}

	/**
	 * Depth-first search for the first Button whose text is 提交; it returns null when there is
	 * none, and commit would then throw a NullPointerException.
	 */
	private static View submitButton(View v) {
		if (v instanceof Button && "提交".equals(((Button) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = submitButton(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<JSONObject> reserves(JSONObject user) throws Exception {
		// Reads under the store's lock, as the other helpers do, so no server thread changes the
		// table while it is scanned.
		synchronized (server.store) {
			return server.store.findAll("reserve", "user_id", user.getString("id"));
		}
	}

	@Test
	public void preOrderWithOneThenTwoPictures() throws Exception {
		JSONObject user = loggedIn();
		openFromMenu();
		assertEquals(View.GONE, reserve.findViewById(R.id.img_desc_2).getVisibility());
		type("进口车厘子", "智利产，要大果");
		pickPicture(R.id.img_desc_1);
		// 第一张选好后出现第二个图片框
		assertEquals(View.VISIBLE, reserve.findViewById(R.id.img_desc_2).getVisibility());
		commit();
		waitFor(() -> reserve.isFinishing());
		assertEquals("预定成功", toast());
		List<JSONObject> rows = reserves(user);
		assertEquals(1, rows.size());
		assertEquals("进口车厘子", rows.get(0).getString("goods_name"));
		assertEquals("智利产，要大果", rows.get(0).getString("goods_info"));
		// img_src holds the uploaded picture names joined by commas, so one picture gives one part
		// and two pictures give two.
		assertEquals(1, rows.get(0).getString("img_src").split(",").length);

		openFromMenu();
		type("有机牛奶", "每天一瓶");
		pickPicture(R.id.img_desc_1);
		pickPicture(R.id.img_desc_2);
		commit();
		waitFor(() -> reserve.isFinishing());
		assertEquals("预定成功", toast());
		rows = reserves(user);
		assertEquals(2, rows.size());
		assertEquals("有机牛奶", rows.get(1).getString("goods_name"));
		assertEquals(2, rows.get(1).getString("img_src").split(",").length);
	}

	@Test
	public void missingNameDescriptionOrPictureIsNotSent() throws Exception {
		JSONObject user = loggedIn();
		openFromMenu();
		type("", "描述");
		commit();
		assertEquals("预定商品的名称不能为空", toast());
		type("鲜花", " ");
		commit();
		assertEquals("请填写预定商品的描述信息。", toast());
		type("鲜花", "一束玫瑰");
		commit();
		assertEquals("至少选择一张描述图片", toast());
		// After pending work runs, the screen must still be open and the server must hold no row,
		// so none of the three attempts was sent.
		settle();
		assertFalse(reserve.isFinishing());
		assertEquals(0, reserves(user).size());
	}
}
