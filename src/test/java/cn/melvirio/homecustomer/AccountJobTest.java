/*
 * Drives the login, registration and forgot-password screens end to end against the local
 * BackendServer, checking both the toasts shown and the records left in server.store. Helpers type
 * into fields, click, fetch the SMS code the server saved, and wait for screens to start. Every
 * screen whose code button was pressed is kept in a list so its countdown timer is cancelled after
 * each test. Login state is read from BaseApplication.userID, where "0" means nobody is logged in,
 * and from BaseApplication.preferences.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioGroup;

import backend.Store;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.utils.AESUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registering with an SMS code, logging in and out, resetting a forgotten password. */
public class AccountJobTest extends AppTest {

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks and returns the toast the click shows at once. */
	static String clickToast(Activity a, int id) {
		// Clearing old toasts first makes a click that shows none return null rather than an
		// earlier toast's text; settle gives the click's work about 300 ms to post its toast.
		ShadowToast.reset();
		click(a, id);
		settle();
		return toast();
	}

	static void set(JSONObject record, String key, String value) throws Exception {
		// Records are live objects inside the server's store, so edits lock on it, as every other
		// store helper here does.
		synchronized (server.store) {
			record.put(key, value);
		}
	}

	static JSONObject user(String phone) {
		// Returns null when no user has that telephone, which the refusal tests assert.
		return server.store.find("user", "telephone", phone);
	}

	/**
	 * Screens whose code button was clicked; each runs a Timer held in its private field named
	 * timer.
	 */
	private static final List<Activity> counting = new ArrayList<Activity>();

	/** Ends the screens' 60 s countdowns. */
	@After
	public void stopCountdowns() {
		// Cancelling the timers keeps one test's countdown from running into the next; the list is
		// static, so it is cleared afterwards.
		for (Activity a : counting) {
			((Timer) ReflectionHelpers.getField(a, "timer")).cancel();
		}
		counting.clear();
	}

	/** Asks for the SMS code and waits until the screen holds the code the stand-in kept. */
	static String smsCode(Activity a, String phone) {
		type(a, R.id.edit_phone, phone);
		click(a, R.id.btn_code);
		counting.add(a);
		// Waits until the server's verify record and the activity's private field code hold the
		// same value, so the returned code is the one the screen will check.
		waitFor(() -> server.store.find("verify", "tel", phone) != null
				&& server.store.find("verify", "tel", phone).optString("code").equals(ReflectionHelpers.getField(a, "code")));
		return server.store.find("verify", "tel", phone).optString("code");
	}

	/**
	 * Starts a fresh LoginActivity and submits without waiting, so callers wait for a toast or for
	 * the next screen.
	 */
	static Activity login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edit_username, phone);
		type(login, R.id.edit_possword, password);
		click(login, R.id.btn_login);
		return login;
	}

	/**
	 * Peeks at the started intent rather than taking it, so next() can still pick it up
	 * afterwards.
	 */
	static void waitForStarted(Activity from, Class<?> clazz) {
		waitFor(() -> {
			android.content.Intent i = Shadows.shadowOf(from).peekNextStartedActivity();
			return i != null && clazz.getName().equals(i.getComponent().getClassName());
		});
	}

	@Test
	public void registerWithSmsCodeLogsInAndOpensMain() throws Exception {
		String phone = "13712340001";
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.regist_btn);
		RegisterActivity reg = next(login, RegisterActivity.class);
		String code = smsCode(reg, phone);
		type(reg, R.id.edit_code, code);
		type(reg, R.id.edit_newposs, "secret88");
		type(reg, R.id.edit_sureposs, "secret88");
		type(reg, R.id.edit_recom, "13800000000");
		click(reg, R.id.btn_regist);
		// Registration goes straight to MainActivity with the new user logged in; the id must then
		// sit both in userID and in preferences.
		waitForStarted(reg, MainActivity.class);

		assertEquals("注册成功", toast());
		assertTrue(reg.isFinishing());
		JSONObject user = user(phone);
		assertEquals("secret88", Store.aesDecode(user.getString("password")));
		assertEquals("13800000000", user.getString("recommender"));
		assertEquals(user.getString("id"), BaseApplication.userID);
		assertEquals(phone, BaseApplication.preferences.getString("telephone", ""));
		assertEquals(user.getString("id"), BaseApplication.preferences.getString("id", ""));
	}

	@Test
	public void registerRulesRefuseBadInput() throws Exception {
		String phone = "13712340002";
		RegisterActivity reg = start(RegisterActivity.class);
		// The checks run in a fixed order: empty phone, phone format, empty password, mismatched
		// confirmation, missing SMS code, wrong code. Each step fixes one field so the next check
		// is reached.
		assertEquals("请输入手机号", clickToast(reg, R.id.btn_code));
		type(reg, R.id.edit_phone, "1371234");
		assertEquals("请输入正确的手机号", clickToast(reg, R.id.btn_code));
		assertEquals("请输入正确的手机号", clickToast(reg, R.id.btn_regist));
		type(reg, R.id.edit_phone, phone);
		assertEquals("密码不能为空", clickToast(reg, R.id.btn_regist));
		type(reg, R.id.edit_newposs, "secret88");
		type(reg, R.id.edit_sureposs, "secret89");
		assertEquals("两次输入的密码不一致", clickToast(reg, R.id.btn_regist));
		type(reg, R.id.edit_sureposs, "secret88");
		assertEquals("需短信验证码进行验证", clickToast(reg, R.id.btn_regist));
		String code = smsCode(reg, phone);
		// Picks a six-digit code that always differs from the real one: 000001 if the real code is
		// 000000, otherwise 000000.
		type(reg, R.id.edit_code, code.equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误", clickToast(reg, R.id.btn_regist));
		assertNull(user(phone));
		// 验证码只对获取它的手机号有效
		type(reg, R.id.edit_code, code);
		type(reg, R.id.edit_phone, "13712340005");
		assertEquals("验证码错误", clickToast(reg, R.id.btn_regist));
		assertNull(user("13712340005"));

		// 已注册的手机号（新开的注册页）
		String taken = newUser().getString("telephone");
		// A fresh screen for the taken-phone case; refusing it adds no second user, starts nothing
		// and leaves userID at "0".
		reg = start(RegisterActivity.class);
		type(reg, R.id.edit_newposs, "secret88");
		type(reg, R.id.edit_sureposs, "secret88");
		code = smsCode(reg, taken);
		type(reg, R.id.edit_code, code);
		click(reg, R.id.btn_regist);
		waitForToast("该手机号已注册");
		assertEquals(1, server.store.findAll("user", "telephone", taken).size());
		assertNull(Shadows.shadowOf(reg).peekNextStartedActivity());
		assertEquals("0", BaseApplication.userID);
	}

	@Test
	public void logInWithWrongThenRightPasswordAndLogOut() throws Exception {
		JSONObject user = newUser();
		String phone = user.getString("telephone");
		set(user, "password", AESUtils.encode("pass1234"));

		Activity login = login(phone, "pass9999");
		waitForToast("密码错误");
		assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
		assertEquals("0", BaseApplication.userID);

		login = login(phone, "pass1234");
		waitForStarted(login, MainActivity.class);
		assertEquals("登录成功", toast());
		assertEquals(user.getString("id"), BaseApplication.userID);
		assertEquals(user.getString("nick_name"), BaseApplication.preferences.getString("nick_name", ""));

		// 我的：显示服务端的最新资料，再退出登录
		set(user, "nick_name", "新昵称");
		// The nickname was changed in the store after login, so seeing 新昵称 on the my tab shows the
		// tab loads the profile from the server, not from the preferences saved at login.
		MainActivity main = next(login, MainActivity.class);
		((RadioGroup) main.findViewById(R.id.main_radio)).check(R.id.rb_mycenter);
		waitFor(() -> main.findViewById(R.id.text_nickname) != null && "新昵称".equals(text(main.getWindow().getDecorView(), R.id.text_nickname)));
		click(main, R.id.tv_exitlogin);
		assertEquals("0", BaseApplication.userID);
		assertTrue(BaseApplication.preferences.getAll().isEmpty());
		next(main, LoginActivity.class);
	}

	@Test
	public void loginRulesRefuseBadInput() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		assertEquals("请输入手机号", clickToast(login, R.id.btn_login));
		// 1380000000 has ten digits, so once a password is typed the format check refuses it; the
		// password check comes before the format check.
		type(login, R.id.edit_username, "1380000000");
		assertEquals("请输入密码", clickToast(login, R.id.btn_login));
		type(login, R.id.edit_possword, "pass1234");
		assertEquals("请输入正确的手机号", clickToast(login, R.id.btn_login));
		// A well-formed but unknown phone passes every local check and is refused by the server.
		type(login, R.id.edit_username, "13712340003");
		click(login, R.id.btn_login);
		waitForToast("该手机号未注册");
		assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void resetForgottenPasswordThenLogInWithIt() throws Exception {
		JSONObject user = newUser();
		String phone = user.getString("telephone");
		set(user, "password", AESUtils.encode("old12345"));

		Activity login = start(LoginActivity.class);
		click(login, R.id.text_forget);
		ForgotPosActivity forgot = next(login, ForgotPosActivity.class);
		type(forgot, R.id.edit_code, smsCode(forgot, phone));
		type(forgot, R.id.edit_sureposs, "new12345");
		click(forgot, R.id.btn_sureupdata);
		// smsCode already typed the phone into edit_phone, so only the code and edit_sureposs are
		// filled before submitting; success finishes the screen.
		waitFor(forgot::isFinishing);
		assertEquals("密码修改成功", toast());
		assertEquals("new12345", Store.aesDecode(user.getString("password")));

		login = login(phone, "new12345");
		waitForStarted(login, MainActivity.class);
		assertEquals(user.getString("id"), BaseApplication.userID);
	}

	@Test
	public void forgotPasswordRulesRefuseBadInput() throws Exception {
		ForgotPosActivity forgot = start(ForgotPosActivity.class);
		assertEquals("请输入手机号", clickToast(forgot, R.id.btn_sureupdata));
		type(forgot, R.id.edit_phone, "138000");
		assertEquals("请输入正确的手机号", clickToast(forgot, R.id.btn_code));
		// 未注册的手机号：验证码可取，改密码被拒
		String phone = "13712340004";
		// An unregistered phone can still get a code; the server refuses it only after every local
		// check passes.
		String code = smsCode(forgot, phone);
		type(forgot, R.id.edit_code, code.equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误", clickToast(forgot, R.id.btn_sureupdata));
		type(forgot, R.id.edit_code, code);
		// 验证码只对获取它的手机号有效
		type(forgot, R.id.edit_phone, newUser().getString("telephone"));
		assertEquals("验证码错误", clickToast(forgot, R.id.btn_sureupdata));
		type(forgot, R.id.edit_phone, phone);
		assertEquals("密码不能为空", clickToast(forgot, R.id.btn_sureupdata));
		type(forgot, R.id.edit_sureposs, "new12345");
		click(forgot, R.id.btn_sureupdata);
		waitForToast("该手机号未注册");
		assertFalse(forgot.isFinishing());
		assertNull(user(phone));
	}
}
