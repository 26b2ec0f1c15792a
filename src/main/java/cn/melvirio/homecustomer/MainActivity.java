/*
 * Hosts five bottom tabs and a shopping-cart badge. Checking a RadioGroup button (by a tap,
 * selectWitch or back2Homepage) records the tab in which and calls selectView. selectView builds
 * the fragment through FragmentFactory on a worker thread and hands it to handler, which swaps it
 * into pager_content on the main thread. On resume, a logged-in user's cart is fetched in the
 * background, its item counts are summed, and the total is shown through setCount. Two back
 * presses within 2.5 seconds finish every activity in BaseActivity.activityList and end the
 * process.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.factory.FragmentFactory;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 首页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private FrameLayout pager_content;
	private Fragment contentView;// fragment 当前显示的Fragment
	private RadioGroup main_radio;
	private TextView tv_shoppingcart_count;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	// 初始热RadioGroup条目
	private int which = 0;

	/**
	 * 带参，选中位置
	 * 
	 * @param value
	 *            1--首页 2--商城 3--聊天 4--购物车 5--我的
	 * 
	 */
	public void selectWitch(int value) {
		// Values outside 1 to 5 change nothing. Checking a button fires the listener from
		// initViewGroup, so this also switches the fragment.
		switch (value) {
			case 1:
				main_radio.check(R.id.rb_homepage);
				break;
			case 2:
				main_radio.check(R.id.rb_shop);
				break;
			case 3:
				main_radio.check(R.id.rb_chat);
				break;
			case 4:
				main_radio.check(R.id.rb_shoppongcart);
				break;
			case 5:
				main_radio.check(R.id.rb_mycenter);
				break;
		}
	}

	public void initView() {
		// Stores this instance in BaseApplication before the layout is built.
		BaseApplication.mainActivity = this;
		setContentView(R.layout.activity_main);
		pager_content = (FrameLayout) findViewById(R.id.pager_content);
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		tv_shoppingcart_count = (TextView) findViewById(R.id.tv_shoppingcart_count);
		setCountPosition();
		initViewGroup();
		// Must come after initViewGroup, because the listener has to be registered for this first
		// check to load the home fragment.
		back2Homepage();
	}
	
	private void setCountPosition() {
		// The right margin is a quarter of the window width, e.g. 270 px on a 1080 px window; the
		// top margin is 6 dp converted to pixels.
		int marRight = (int) (0.25 * MyUtils.getWindowWidth(this));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_shoppingcart_count.getLayoutParams();
		layoutParams.setMargins(0, MyUtils.dip2px(this, 6), marRight, 0);
		tv_shoppingcart_count.setLayoutParams(layoutParams);
	}
	
	public void setCount(int count) {
		// 0 hides the badge, anything above 99 shows "99+" (150 gives "99+"), and any other value
		// shows the number itself (7 gives "7").
		if (count == 0) {
			tv_shoppingcart_count.setVisibility(View.GONE);
		} else {
			if (count > 99) {
				tv_shoppingcart_count.setVisibility(View.VISIBLE);
				tv_shoppingcart_count.setText("99+");
			} else {
				tv_shoppingcart_count.setVisibility(View.VISIBLE);
				tv_shoppingcart_count.setText(count + "");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With userID "0" the badge is hidden instead of requesting the cart.
		if (BaseApplication.userID.equals("0")) {
			tv_shoppingcart_count.setVisibility(View.GONE);
		}else {
			getShoppingCartCount();
		}
	}

	public void getShoppingCartCount() {
		// 接口需要登录uid，没有无法获取
		if (!BaseApplication.userID.equals("0")) {
			ThreadUtils.runInThread(new Runnable() {
				private int cartNum;
				@Override
				public void run() {
					// The user id goes into the query both as is and, MD5-hashed, as the token.
					final String requestUrl = String.format(NetContact.BASE_URL+"/CartList?token=%s&uID=%s",
							MD5.GetMD5Code(BaseApplication.userID),BaseApplication.userID);
					String result = HttpUtils.get(MainActivity.this, requestUrl);
					// A null result leaves the badge unchanged.
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// Sums the num field of every cart entry, e.g. entries "2" and "3"
							// give 5. The total is applied on the UI thread because views cannot
							// be touched from this worker thread.
							cartNum = 0;
							for (int i = 0; i < jsonArray.length(); i++) {
								String numStr = jsonArray.getJSONObject(i).getString("num");
								int num = Integer.parseInt(numStr);
								cartNum = cartNum + num;
							}
							ThreadUtils.runUIThread(new Runnable() {
								@Override
								public void run() {
									if (cartNum == 0) {
										setCount(0);
									} else {
										setCount(cartNum);
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * 首页获得焦点
	 */
	public void back2Homepage() {
		main_radio.check(R.id.rb_homepage);
	}

	public void initData() {

	}

	private void selectView() {
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				// The fragment is created off the main thread, but the transaction must run on it,
				// so handler is signalled once the fragment exists.
				contentView = FragmentFactory.createFragment(which);
				handler.sendEmptyMessage(1212);
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Ignores msg.what and shows whatever contentView holds; commitAllowingStateLoss lets
			// the replace go through even after the activity state has been saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.pager_content, contentView).commitAllowingStateLoss();
		};
	};

	/**
	 * 注册监听（5个选项切换）
	 */
	private void initViewGroup() {
		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_homepage:
						if (which != 1) {
							which = 1;
						} else {
							return;// 避免单选相同选项 时，重新初始化加载
						}
						break;
					case R.id.rb_shop:
						if (which != 2) {
							which = 2;
						} else {
							return;
						}
						break;
					case R.id.rb_chat:
						if (which != 3) {
							which = 3;
						} else {
							return;
						}
						break;
					case R.id.rb_shoppongcart:
						if (which != 4) {
							which = 4;
						} else {
							return;
						}
						break;
					case R.id.rb_mycenter:
						if (which != 5) {
							which = 5;
						} else {
							return;
						}
						break;
				}
				selectView();// 调用切换View的方法
			}
		});
	}

	// 2.5秒内连按两次返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first press, or one more than 2500 ms after the last, only shows a hint and stores
			// the time; a press within 2500 ms exits. Returning true consumes the key.
			if ((System.currentTimeMillis() - exitTime) > 2500) {
				Toast.makeText(this.getApplicationContext(), "再次点击返回按钮退出", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else
				exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 关闭所有Activity并结束进程
	public static void exit() {
		// Finishes every tracked activity and empties the list before killing this process.
		for (Activity activity : BaseActivity.activityList) {
			activity.finish();
		}
		BaseActivity.activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();
		System.exit(0);
	}

	/* 
	   返回键直接关闭当前页面 
	 */
	@Override
	public void onBackPressed() {
		// Finishes only this activity, without the confirmation used in onKeyDown.
		this.finish();
	}

	@Override
	public void onClick(View arg0) {

	}
}
