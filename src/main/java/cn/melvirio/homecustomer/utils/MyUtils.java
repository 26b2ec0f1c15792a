/*
 * Small UI helpers: thread-aware toasts, dp-to-pixel conversion, screen width, a ready-made popup
 * window and the application Context.
 */
package cn.melvirio.homecustomer.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.melvirio.homecustomer.application.BaseApplication;

public class MyUtils {

	/**
	 * 显示吐司，子线程中调用时转到主线程显示
	 */
	public static void showToast(final Context context, final String msg) {
		// A background thread usually has no Looper, so myLooper differs from the main one and the
		// toast is posted to the UI thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			ThreadUtils.runUIThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** dp转px */
	public static int dip2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5 and becomes 5 px.
		return (int) (dp * scale + 0.5f);
	}

	/** 屏幕宽度（px） */
	public static int getWindowWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 以view为内容的弹出窗口：包裹内容大小，可获得焦点，点击外部消失
	 */
	public static PopupWindow getPopWindow(View content) {
		PopupWindow popupWindow = new PopupWindow(content,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a background set, a touch outside dismisses the popup even on older platform
		// versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/** 应用的Context */
	public static Context getContext() {
		return BaseApplication.getContext();
	}
}
