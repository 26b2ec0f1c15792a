/*
 * Shared base for screens: onCreate sets ctx and the image and cart helpers, then calls the
 * subclass's initView and initData in that order, so subclasses set their layout in initView and
 * can use ctx there. Each created screen stays in the static activityList until it is destroyed.
 * It also supplies slide transitions for forward and back navigation, a background add-to-cart
 * request, and a handler that shows or hides a network dialog while dimming the window.
 */
package cn.melvirio.homecustomer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.dialog.Dialognetwork;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyBitmapUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ShoppingCartPop;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Activity的父类
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	public Context ctx;
	public MyBitmapUtils bitmapUtils;
	public ProgressDialog myDialog;
	/**
	 * Static, so it holds every live screen across the app; entries leave only in onDestroy.
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Read after initView and initData, so getWinWidth still returns 0 if a subclass calls it from
	 * them.
	 */
	private int width;
	public ShoppingCartPop pop;
	public final int WHAT_SHOWING = 0x10;
	public final int WHAT_DISMISS = 0x20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		bitmapUtils = new MyBitmapUtils(ctx);
		pop = new ShoppingCartPop(ctx);
		initView();
		initData();
		WindowManager wm = (WindowManager) ctx.getSystemService(ctx.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityList.remove(this);
	}

	public abstract void initView();

	public abstract void initData();

	public void setBack(View backView) {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 跳转到下一个界面
	 * @param clazz
	 */
	public void startNextActivity(Class clazz) {
		startActivity(new Intent(ctx, clazz));
		// Forward transition; onBackPressed plays the matching reverse animation when the screen
		// closes.
		overridePendingTransition(R.anim.next_in, R.anim.station);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling so the closing screen uses the reverse animation.
		overridePendingTransition(R.anim.station, R.anim.pre_out);
	}

	public int getWinWidth() {
		return width;
	}

	/** 设置背景灰色 */
	public void setBackAlpha(float f) {
		// 1.0 is fully opaque; the handler uses 0.7 while the network dialog is shown.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = f;
		getWindow().setAttributes(lp);
	}

	/** 添加购物车 */
	public synchronized void add2ShoppingCart(final String goodsId, final String num) {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread; the user id and its MD5 fill the URL template together
				// with the goods id and count.
				String requestUrl = String.format(NetContact.ADD_2_SHOPPING, MD5.GetMD5Code(BaseApplication.userID), BaseApplication.userID, goodsId, num);
				String result = HttpUtils.get(ctx, requestUrl);
				// A null result shows the failure message; a reply with a code other than 200
				// shows nothing, and unparseable JSON is only logged.
				if (result == null) {
					MyUtils.showToast(ctx, "加入购物车失败，请检查网络");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int codeNumber = jsonObject.getInt("code");

						if (codeNumber == 200) {

							MyUtils.showToast(ctx, "加入购物车成功");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	public void sendMsg(int what, String msginfo) {
		// Posts to handler, so callers on any thread get the dialog change on the thread that
		// created the handler.
		handler.sendEmptyMessage(what);
	}

	public Handler handler = new Handler() {
		// Created on the first WHAT_SHOWING and reused after that; its dismiss listener restores
		// full opacity however the dialog is closed.
		private Dialognetwork dialog;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SHOWING:// 显示对话框
				if (dialog == null) {
					dialog = new Dialognetwork(ctx);
					/** 监听对话框消失并设置背景为不透明 */
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							setBackAlpha(1.0f);
						}
					});
				}
				dialog.show();
				setBackAlpha(0.7f);// 设置背景半透明
				break;

			case WHAT_DISMISS:// 隐藏对话框
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
	};

}
