/*
 * Holds app-wide state in static fields that the rest of the app reads directly. onCreate fills
 * them from two SharedPreferences files, "userInfo" for the login id and "communityInfo" for the
 * chosen community, and builds one Volley RequestQueue. Until onCreate runs, the fields keep their
 * defaults: "0" and empty strings.
 */
package cn.melvirio.homecustomer.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.melvirio.homecustomer.MainActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局状态：登录用户、所选小区、用户信息、Volley请求队列
 */
public class BaseApplication extends Application {

	public static String userID = "0";// "0"表示未登录
	public static String community = "";// 小区名称
	public static String community_code = "";// 小区id
	public static SharedPreferences preferences;// 用户信息
	public static RequestQueue queue;
	public static MainActivity mainActivity;
	private static Context context;
	// 类加载时就创建，ThreadUtils的静态初始化要用到它
	private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		mainActivity = null;
		preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		// A missing "id" key gives "0", the logged-out value.
		userID = preferences.getString("id", "0");
		// 恢复已选的小区
		SharedPreferences sp = getSharedPreferences("communityInfo", MODE_PRIVATE);
		community = sp.getString("community_name", "");
		community_code = sp.getString("community_code", "");
		if (queue != null) {
			queue.stop();// 测试环境里每个用例都会新建Application
		}
		// Built from this Application and not from an activity.
		queue = Volley.newRequestQueue(this);
	}

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	// 不能叫getMainThreadHandler：ContextWrapper已有同名的（隐藏的）实例方法
	public static Handler getMainHandler() {
		return mainThreadHandler;
	}

	public static Context getContext() {
		return context;
	}
}
