/*
 * Base of every job test: a static initializer starts the BackendServer once and points the app at
 * it through the homecustomer.server property. The helpers start activities under Robolectric and
 * collect the ones they start. They poll for conditions while letting the main looper run, and
 * seed users and login state held in BaseApplication's static fields.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import cn.melvirio.homecustomer.application.BaseApplication;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.fail;

/** Base of the job tests: the backend stand-in on 127.0.0.1, started before NetContact is first loaded. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;

	static {
		try {
			// A start failure is rethrown unchecked, which fails class initialization and so every
			// test in the class.
			server = BackendServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("homecustomer.server", server.getBaseIp());
	}

	/** Lets worker threads and the main looper run until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 10 s, running queued main-thread work before each check so
		// answers posted by worker threads reach the views; an interrupt returns without failing.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("condition not reached in 10 s");
	}

	/** Lets the app's background work settle. */
	public static void settle() {
		// Unlike waitFor, it checks nothing: about 300 ms of 20 ms naps, each after idling the
		// main looper, then a last idle for work posted during the final nap.
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		ShadowLooper.idleMainLooper();
	}

	public static <T extends Activity> T start(Class<T> clazz) {
		return start(clazz, null);
	}

	public static <T extends Activity> T start(Class<T> clazz, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views are ready on
		// return.
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(clazz) : Robolectric.buildActivity(clazz, intent);
		return controller.setup().get();
	}

	/** The activity that the given one started last, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Takes, and so removes, the next started intent, and fails if none was started or it
		// names another class; the new activity gets that intent with its extras.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but started " + intent);
		}
		return start(expected, intent);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A user in the stand-in's store, logged in as the app keeps it. */
	public static JSONObject loggedIn() throws Exception {
		JSONObject user = newUser();
		// Writes the keys the app's own login leaves behind, userID plus id, telephone and
		// nick_name in preferences, with commit so they are saved before the next step.
		BaseApplication.userID = user.getString("id");
		BaseApplication.preferences.edit().putString("id", user.getString("id"))
				.putString("telephone", user.getString("telephone"))
				.putString("nick_name", user.getString("nick_name")).commit();
		return user;
	}

	private static int phones = 0;

	public static JSONObject newUser() throws Exception {
		synchronized (server.store) {
			String id = server.store.nextId("user");
			// The phone is 139 plus id × 7 + the running call count, zero-padded to eight digits:
			// id 3 on the first call gives 13900000021.
			JSONObject user = new JSONObject().put("id", id).put("telephone", String.format("139%08d", Integer.parseInt(id) * 7 + phones++))
					.put("user_name", "").put("nick_name", "居民" + id).put("password", "").put("user_sex", "男")
					.put("avatar_src", "").put("balance", "100.00").put("express_num", "0").put("total_balance", "100.00")
					.put("integral", "50");
			server.store.table("user").add(user);
			return user;
		}
	}

	/** Chooses the first seed community, as SelectCommunityActivity saves it. */
	public static void community(String name, String code) {
		BaseApplication.community = name;
		BaseApplication.community_code = code;
	}

	/** An endpoint of the stand-in that drops the connection unanswered, as when the phone is offline. */
	@SuppressWarnings("unchecked")
	public static <E extends Exception> Object offline() throws E {
		// Throws a checked IOException without declaring it, since E is inferred at the call site;
		// the Object return type lets the call stand where a value is expected.
		throw (E) new java.io.IOException("offline");
	}
}
