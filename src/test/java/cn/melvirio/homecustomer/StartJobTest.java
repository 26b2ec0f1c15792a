/*
 * Checks where the splash leads. With no saved community it opens the community choice. With a
 * saved community and user id it opens the main screen with both restored.
 */
package cn.melvirio.homecustomer;

import android.app.Application;
import android.content.Context;
import android.widget.RadioGroup;

import cn.melvirio.homecustomer.activity.SelectDisrictActivity;
import cn.melvirio.homecustomer.application.BaseApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Opening the app. */
public class StartJobTest extends AppTest {

	@Test
	public void withoutCommunityTheSplashOpensTheCommunityChoice() {
		next(start(SpalishActivity.class), SelectDisrictActivity.class);
	}

	@Test
	public void savedCommunityAndLoginSurviveARestart() throws Exception {
		JSONObject user = newUser();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("communityInfo", Context.MODE_PRIVATE).edit()
				.putString("community_name", "阳光花园").putString("community_code", "1").commit();
		BaseApplication.preferences.edit().putString("id", user.getString("id")).commit();
		// Running onCreate again makes the application read the preferences written above, as it
		// would after a restart.
		app.onCreate();

		MainActivity main = next(start(SpalishActivity.class), MainActivity.class);
		waitFor(() -> main.findViewById(R.id.tv_change_community) != null
				&& "阳光花园".equals(text(main.getWindow().getDecorView(), R.id.tv_change_community)));
		assertEquals(user.getString("id"), BaseApplication.userID);
		// The main radio group holds five tabs.
		assertEquals(5, ((RadioGroup) main.findViewById(R.id.main_radio)).getChildCount());
	}
}
