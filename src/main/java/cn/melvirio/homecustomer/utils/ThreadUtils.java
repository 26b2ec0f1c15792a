/*
 * Runs work either on a newly started background thread or, through the main handler taken from
 * BaseApplication when the class loads, on the UI thread.
 */
package cn.melvirio.homecustomer.utils;

import android.os.Handler;

import cn.melvirio.homecustomer.application.BaseApplication;

public class ThreadUtils {

	private static Handler handler = BaseApplication.getMainHandler();
	/**
	 * 运行于子线程中
	 * @param run
	 */
	public static void runInThread(Runnable run){
		new Thread(run).start();
	}
	/**
	 * 运行于主线程中
	 * @param run
	 */
	public static void runUIThread(Runnable run){
		handler.post(run);
	}
}
