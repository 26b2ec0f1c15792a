/*
 * Drives the profile editor and the my tab against the test server. Each test logs a user in with
 * loggedIn and opens the my tab with myTab. It then reads the screens through shown and
 * bitmapWidth and checks the server's user row, its stored images and the app's preferences. The
 * avatar is traced as a chain of started-for-result intents: the popup menu starts the album, the
 * album's result starts the crop, and the crop's result puts the bitmap in the view.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.fragment.mycenterActivity.PersonInformatActivity;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Editing the profile and the my tab. */
public class ProfileJobTest extends AppTest {

	/**
	 * Starts MainActivity, checks the my-tab radio button and waits until the tab's login text
	 * view exists, so callers can use the tab's views at once.
	 */
	static MainActivity myTab() {
		MainActivity main = start(MainActivity.class);
		((RadioGroup) main.findViewById(R.id.main_radio)).check(R.id.rb_mycenter);
		waitFor(() -> main.findViewById(R.id.text_tuchlogin) != null);
		return main;
	}

	static String shown(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Gives the pixel width of the bitmap an ImageView shows, or -1 when it shows nothing or a
	 * drawable that is not a BitmapDrawable, so a wait can poll it before the image arrives.
	 */
	static int bitmapWidth(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	@Test
	public void editNicknameSexAndAvatarFromTheAlbum() throws Exception {
		JSONObject user = loggedIn();
		MainActivity main = myTab();
		main.findViewById(R.id.rela_pson).performClick();
		PersonInformatActivity info = next(main, PersonInformatActivity.class);
		// The editor starts filled with the nickname the server holds for the user.
		assertEquals(user.getString("nick_name"), shown(info, R.id.edit_nickname));

		AccountJobTest.type(info, R.id.edit_nickname, "小王");
		info.findViewById(R.id.female_radio).performClick();
		// 头像：相册 -> 裁剪
		info.findViewById(R.id.rela_head).performClick();
		// The head tap opens a popup window; Robolectric keeps the latest one on the application
		// shadow, and its content view holds the menu buttons.
		View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity shadow = Shadows.shadowOf(info);
		ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Answering the album request with a picked content URI makes the screen start the crop
		// request with that same URI.
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop result carries the bitmap in the "data" extra; a 40 pixel image lets the width
		// be traced to the view and then to the uploaded file.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(40, bitmapWidth(info, R.id.circularimage));

		info.findViewById(R.id.btn_save).performClick();
		waitFor(info::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// user is the server's own row, so it shows the saved nickname and sex after the save
		// without a reload.
		assertEquals("小王", user.getString("nick_name"));
		assertEquals("女", user.getString("user_sex"));
		// The uploaded bytes are stored under the row's avatar_src name and still decode as an
		// image 40 pixels wide.
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.images.get(user.getString("avatar_src"))));
		assertEquals(40, sent.getWidth());

		// 回到"我的"：新昵称与上传的头像
		MainActivity again = myTab();
		waitFor(() -> "小王".equals(shown(again, R.id.text_nickname)) && bitmapWidth(again, R.id.head_image) == 40);
		assertTrue(BaseApplication.preferences.getString("avatar_src", "").endsWith("/img/" + user.getString("avatar_src")));
	}

	@Test
	public void myTabShowsTheUserOrTheLoginEntry() throws Exception {
		MainActivity main = myTab();
		// Logged out, only the login entry shows, and the order entry refuses with a toast.
		assertEquals(View.VISIBLE, main.findViewById(R.id.text_tuchlogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.linea_name).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_exitlogin).getVisibility());
		main.findViewById(R.id.text_order).performClick();
		assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.text_tuchlogin).performClick();
		next(main, LoginActivity.class);

		JSONObject user = loggedIn();
		MainActivity in = myTab();
		assertEquals(View.GONE, in.findViewById(R.id.text_tuchlogin).getVisibility());
		assertEquals(View.VISIBLE, in.findViewById(R.id.linea_name).getVisibility());
		assertEquals(user.getString("nick_name"), shown(in, R.id.text_nickname));
		// The phone line is shown with a fixed prefix before the number.
		assertEquals("手机号：" + user.getString("telephone"), shown(in, R.id.text_uID));
		// 资料从服务端刷新
		waitFor(() -> "100.00".equals(BaseApplication.preferences.getString("balance", "")));
	}
}
