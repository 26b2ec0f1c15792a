/*
 * Checkout screen that gathers a delivery address, remark, delivery time, coupon and a points
 * amount, shows the amount to pay, and submits the order. initView binds the views, reads the cart
 * totals from the launching Intent and installs a watcher on the points field. initData fetches
 * the points balance on a worker thread, which posts message 1 or 2 to the handler to show or hide
 * the points input. Address, remark and coupon return through onActivityResult as request/result
 * pairs 3/4, 1/2 and 5/6, and the time returns through onTimeSelect. The confirm button needs an
 * address and a time before getCartPay posts the order, and message 3 then opens payment or
 * finishes.
 */
package cn.melvirio.homecustomer.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.CouponsBean;
import cn.melvirio.homecustomer.bean.ShipAddress;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.dialog.Dialognetwork;
import cn.melvirio.homecustomer.fragment.mycenterActivity.AddressListActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.CouponsActivity;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;
import cn.melvirio.homecustomer.widgt.TimePopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteIndentActivity extends BaseActivity implements
		TimePopupWindow.OnTimeSelectListener {

	private TextView shopping_cart_back;
	/*时间控件*/
	private TimePopupWindow timePop;
	private TextView tv_time;
	private TextView tv_kexuan;
	private TextView tv_beizhu_content;
	private RelativeLayout rl_remark;
	private RelativeLayout rl_send_time;
	private TextView tv_xuanzedizhi;
	private TextView tv_shoujianren;
	private TextView tv_lianxidianhua;
	private TextView tv_shouhuodizhi;
	private TextView rv_display_no_money;// 是否显示提示信息
	private TextView tv_displat_money;// 显示用户有多少积分
	private EditText et_keyongyue;// 输入积分
	private DecimalFormat decimalFormat;
	private TextView tv_xiangximenpaihao;
	private LinearLayout ll_dizhixiangqing;
	private RelativeLayout rl_shouhuodizhi;
	private RelativeLayout rl_favorable_card;
	private TextView rv_favorable_car;// 优惠卷总计
	private TextView tv_favorable_card_price;// 优惠卷金额
	private TextView rv_price;// 订单总金额
	private TextView tv_send_cost;// 配送费用
	private TextView shopping_cart_shijizhifu;// 实际支付价格
	private Button shopping_cart_querenxiadan;// 确认付款

	private Handler handler;
	// 用户积分余额
	private String balance = "0.0";
	/**
	 * Coupon amount taken from the coupon result; onResume subtracts it from the cart total to get
	 * displat.
	 */
	private float youhuijuan = 0; // 默认优惠卷为0

	/**
	 * Server-side time value from onTimeSelect; while it is empty, confirming only shows a toast,
	 * and otherwise it is sent as proxy_time.
	 */
	private String strtime = "";

	/**
	 * Payable amount before points, computed in onResume as totalSprice + totalShipment -
	 * youhuijuan; it can go negative, and only onResume clamps what it shows.
	 */
	private float displat;
	// 判断是否选择了收货地址
	private boolean isSeleckedAdress;

	/**
	 * Set by the address result (3/4); getCartPay reads its fields, so confirming reaches
	 * getCartPay only after isSeleckedAdress is true.
	 */
	private ShipAddress address;

	/**
	 * Selected coupon; while it is null the order is posted with coupon_id "0".
	 */
	private CouponsBean beans;
	// 订单列表传送来的ids
	private String ids;
	// 订单总价
	private float totalSprice;
	// 配送费用
	private float totalShipment;
	private Dialognetwork dialog;
	
	@Override
	public void initView() {
		// Created in initView so the worker threads in getUserInfo and getCartPay can hand results
		// back to it: 1 and 2 toggle the points views, and 3 carries the order result.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// balance <= 0用户积分不足
					rv_display_no_money.setVisibility(View.VISIBLE);
					tv_displat_money.setVisibility(View.GONE);
					et_keyongyue.setVisibility(View.GONE);
					break;
				case 2:// balance > 0
					rv_display_no_money.setVisibility(View.GONE);
					tv_displat_money.setVisibility(View.VISIBLE);
					et_keyongyue.setVisibility(View.VISIBLE);
					tv_displat_money.setText("可用" + balance);
					break;
				case 3:
					String result = (String) msg.obj;

					// obj is "paymoney,orderno" as built in getCartPay; for example, "12.50,A1"
					// gives paymoney "12.50" and orderNo "A1".
					String paymoney = result.split(",")[0];
					String orderNo = result.split(",")[1];
					// A positive amount still has to be paid, so the order goes to PaymentCentre;
					// zero means points and coupon covered it, so the screen closes.
					if (Float.parseFloat(paymoney) > 0) {
						Intent intent = new Intent(ctx, PaymentCentre.class);
						intent.putExtra("price", paymoney);
						intent.putExtra("orderNo", orderNo);
						startActivity(intent);
					} else {
						MyUtils.showToast(ctx, "支付完成！");
						finish();
					}
					break;
				}
			}
		};

		setContentView(R.layout.activity_write_indent);

		// 返回
		shopping_cart_back = (TextView) findViewById(R.id.shopping_cart_back);

		tv_time = (TextView) findViewById(R.id.tv_time);

		// 可选
		tv_kexuan = (TextView) findViewById(R.id.tv_kexuan);

		// 备注内容
		tv_beizhu_content = (TextView) findViewById(R.id.tv_beizhu_content);

		// 选择地址
		tv_xuanzedizhi = (TextView) findViewById(R.id.tv_xuanzedizhi);
		// 收件人
		tv_shoujianren = (TextView) findViewById(R.id.tv_shoujianren);
		// 联系电话
		tv_lianxidianhua = (TextView) findViewById(R.id.tv_lianxidianhua);
		// 收货地址
		tv_shouhuodizhi = (TextView) findViewById(R.id.tv_shouhuodizhi);
		// 详细门牌号
		tv_xiangximenpaihao = (TextView) findViewById(R.id.tv_xiangximenpaihao);

		// 是否显示提示信息
		rv_display_no_money = (TextView) findViewById(R.id.rv_display_no_money);
		// 显示用户有多少积分
		tv_displat_money = (TextView) findViewById(R.id.tv_displat_money);
		// 输入积分
		et_keyongyue = (EditText) findViewById(R.id.et_keyongyue);

		//购物清单有收货地址信息时显示
		ll_dizhixiangqing = (LinearLayout) findViewById(R.id.ll_dizhixiangqing);

		rl_shouhuodizhi = (RelativeLayout) findViewById(R.id.rl_shouhuodizhi);
		// 备注
		rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
		// 送货时间
		rl_send_time = (RelativeLayout) findViewById(R.id.rl_send_time);

		rl_favorable_card = (RelativeLayout) findViewById(R.id.rl_favorable_card);
		// 优惠卷总计
		rv_favorable_car = (TextView) findViewById(R.id.rv_favorable_car);

		// 订单总额
		rv_price = (TextView) findViewById(R.id.rv_price);
		// 配送费用
		tv_send_cost = (TextView) findViewById(R.id.tv_send_cost);
		// 优惠卷
		tv_favorable_card_price = (TextView) findViewById(R.id.tv_favorable_card_price);
		// 实际支付
		shopping_cart_shijizhifu = (TextView) findViewById(R.id.shopping_cart_shijizhifu);
		// 确认下单
		shopping_cart_querenxiadan = (Button) findViewById(R.id.shopping_cart_querenxiadan);

		// Two fixed decimals for pay amounts; for example, 5 is shown as "5.00" and 12.345 is
		// rounded to two places.
		decimalFormat = new DecimalFormat("0.00");
		dialog = new Dialognetwork(ctx);
		
		// 时间选择器
		timePop = new TimePopupWindow(ctx, TimePopupWindow.Type.HOURS_MINS);
		
		String goodsPriceFormat = getResources().getString(R.string.shopping_cart_goods_price);
		String payFormat = getResources().getString(R.string.shopping_cart_shijizhifu);
		String sendCostFormat = getResources().getString(R.string.shopping_cart_goods_price);
		String favorableCardFormat = getResources().getString(R.string.shopping_cart_favorable_card_price);

		tv_favorable_card_price.setText(String.format(favorableCardFormat,
				"0.0"));

		Intent intent = getIntent();
		// 订单总价
		totalSprice = intent.getFloatExtra("totalSprice", 0);
		// 配送总价
		totalShipment = intent.getFloatExtra("totalShipment", 0);
		// 订单列表传送来的ids
		ids = intent.getStringExtra("ids");

		// Float concatenation prints Float.toString, so 12.5 shows as "12.5" rather than the
		// two-decimal form used elsewhere.
		rv_price.setText(String.format(goodsPriceFormat, totalSprice + ""));

		// Starting pay amount without a coupon; onResume overwrites it with the formatted displat.
		shopping_cart_shijizhifu.setText(String.format(payFormat, (totalSprice + totalShipment) + ""));

		tv_send_cost.setText(String.format(sendCostFormat, totalShipment));

		shopping_cart_back.setOnClickListener(this);
		rl_remark.setOnClickListener(this);
		rl_send_time.setOnClickListener(this);
		// 时间选择后回调
		timePop.setOnTimeSelectListener(this);

		rl_shouhuodizhi.setOnClickListener(this);

		rl_favorable_card.setOnClickListener(this);

		shopping_cart_querenxiadan.setOnClickListener(this);

		// Keeps the points field a plain decimal number, then recomputes the pay amount from it;
		// every setText inside this watcher runs the watcher again on the new text.
		et_keyongyue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.toString().contains(".")) {
					// Limits input to two decimals: "3.456" has length 5 and its dot at index 1,
					// so 5 - 1 - 1 = 3 > 2 and it is cut to "3.45".
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						et_keyongyue.setText(s);
						et_keyongyue.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor placed after the dot.
				if (s.toString().trim().equals(".")) {
					s = "0" + s;
					et_keyongyue.setText(s);
					et_keyongyue.setSelection(2);
				}

				// A leading zero may only be followed by a dot, so "05" becomes "0" while "0.5" is
				// kept.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_keyongyue.setText(s.subSequence(0, 1));
						et_keyongyue.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// A lone dot is cleared here so Float.parseFloat below never receives ".".
				if (".".equals(s.toString().trim())) {
					et_keyongyue.setText("");
					return;
				}

				// Caps the points at the balance, then at displat, and shows displat minus the
				// points. For example, with displat 20 and balance 50, input 15 shows 5.00; input
				// 60 is set to "50", then to "20.0", which equals displat and shows 0.00.
				if (!"".equals(s.toString().trim())) {
					// displat订单实际支付总价
					float jisuan = displat;
					// balance用户积分
					float keyong = Float.parseFloat(balance);
					// 用户输入积分
					float inputNum = Float.parseFloat(s.toString());
					// 如果 输入数字 > 积分总数
					if (inputNum > keyong) {
						inputNum = keyong;
						et_keyongyue.setText(balance);// 提交的是输入框的值，也改为可用积分
					}
					// Points cover part of the amount, so the remainder is shown.
					if (inputNum < jisuan) {
						jisuan -= inputNum;
						shopping_cart_shijizhifu.setText(String.format(payFormat, decimalFormat.format(jisuan)));
					} else if (inputNum > jisuan) {
						et_keyongyue.setText(jisuan + "");
					} else if (inputNum == jisuan) {
						jisuan = 0;
						shopping_cart_shijizhifu.setText(String.format(payFormat, decimalFormat.format(jisuan)));
					}
				} else {
					// 不输入任何东西的时候
					shopping_cart_shijizhifu.setText(String.format(payFormat, decimalFormat.format(displat)));
				}
			}
		});
	}

	@Override
	public void initData() {
		// Loads the current user's points balance, which decides whether the points input is
		// shown.
		getUserInfo(BaseApplication.userID);
	}

	@Override
	protected void onResume() {
		
		String payFormat = getResources().getString(R.string.shopping_cart_shijizhifu);
		
		// Recomputed on every resume because Android delivers a coupon result before onResume, so
		// a newly chosen coupon is included here.
		displat = totalSprice + totalShipment - youhuijuan;

		if (displat < 0) {
			shopping_cart_shijizhifu.setText(String.format(payFormat, "0.00"));
		} else {
			shopping_cart_shijizhifu.setText(String.format(payFormat,decimalFormat.format(displat)));
		}
		// Clears any points entered against the old total; the cleared field takes the watcher's
		// empty branch and shows displat.
		et_keyongyue.setText("");
		super.onResume();
	}
	/**
	 * Posts the user id with its MD5 as token; on code "200" it reads balance from data[0], and a
	 * balance of zero or less hides the points input. A null or unparsable response shows a
	 * network toast.
	 */
	private void getUserInfo(final String userID) {
		dialog.show();
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("token", MD5.GetMD5Code(userID)));
				data.add(new BasicNameValuePair("uID", userID));
				String result = HttpUtils.post(ctx, NetContact.GET_USER_INFO,
						data);
				if(dialog!=null){
					dialog.dismiss();
				}
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						if ("200".equals(json.getString("code"))) {
							JSONArray jsonData = json.getJSONArray("data");

							balance = jsonData.getJSONObject(0).getString(
									"balance");
							// 小于等于0
							if (Float.parseFloat(balance) <= 0) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							MyUtils.showToast(ctx,
									json.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyUtils.showToast(ctx, "网络连接失败，请检查网络！");
					}
				} else {
					MyUtils.showToast(ctx, "网络连接失败，请检查网络！");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Request codes 3 (address), 1 (remark) and 5 (coupon) are matched with result codes 4, 2
		// and 6 in onActivityResult.
		switch (v.getId()) {
		case R.id.shopping_cart_back:// 左上角返回箭头
			finish();
			break;
		case R.id.rl_shouhuodizhi:// 收货地址
			// 跳转到收货地址
			intent.setClass(ctx, AddressListActivity.class);
			intent.putExtra("isback", true);
			startActivityForResult(intent, 3);
			break;
		case R.id.rl_remark:// 写备注
			intent.setClass(ctx, WriteRemark.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_send_time:// 送货时间
			// 时间控件
			timePop.setOutsideTouchable(false);
			timePop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);
			break;
		case R.id.rl_favorable_card:// 优惠卷
			intent.setClass(ctx, CouponsActivity.class);
			intent.putExtra("isback", true);
			startActivityForResult(intent, 5);
			break;
		case R.id.shopping_cart_querenxiadan:// 确认下单
			// An address is checked first, then a delivery time; the order is sent only when both
			// are set.
			if (isSeleckedAdress) {
				if ("".equals(strtime)) {
					MyUtils.showToast(ctx, "请选择送货时间！");
					return;
				}
				getCartPay();
			} else {
				MyUtils.showToast(ctx, "请选择收货地址！");
			}
			break;
		}
	}

	/**
	 * Posts the order on a worker thread. Empty points are sent as "0", no coupon as coupon_id
	 * "0", and the token is the MD5 of ids. On code "200" it passes "paymoney,orderno" to the
	 * handler as message 3; other responses show a toast.
	 */
	private void getCartPay() {

		dialog.show();
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				String etContent = et_keyongyue.getText().toString().trim();
				String payInteg;
				if ("".equals(etContent)) {
					payInteg = "0";
				} else {
					payInteg = etContent;
				}
				String coupon_id;
				if (beans != null) {
					coupon_id = beans.getId();
				} else {
					coupon_id = "0";
				}
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("token", MD5
						.GetMD5Code(ids)));
				data.add(new BasicNameValuePair("ids", ids));
				data.add(new BasicNameValuePair("uID", BaseApplication.userID));
				data.add(new BasicNameValuePair("accept_name", address
						.getUser_name()));
				data.add(new BasicNameValuePair("address", address.getAddress()));
				data.add(new BasicNameValuePair("address_info", address
						.getAddress_info()));
				data.add(new BasicNameValuePair("telphone", address
						.getUser_tel()));
				data.add(new BasicNameValuePair("payInteg", payInteg));
				data.add(new BasicNameValuePair("order_msg", tv_beizhu_content
						.getText().toString().trim()));
				data.add(new BasicNameValuePair("coupon_id", coupon_id));
				data.add(new BasicNameValuePair("proxy_time", strtime));
				String result = HttpUtils.post(ctx, NetContact.CART_PAY, data);
				if(dialog!=null){
					dialog.dismiss();
				}
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						if ("200".equals(json.getString("code"))) {
							JSONArray jsonData = json.getJSONArray("data");
							JSONObject jsonDatas = jsonData.getJSONObject(0);
							String paymoney = jsonDatas.getString("paymoney");
							String orderNo = jsonDatas.getString("orderno");
							Message msg = new Message();
							msg.what = 3;
							msg.obj = paymoney + "," + orderNo;
							handler.sendMessage(msg);
						} else {
							MyUtils.showToast(ctx,
									json.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyUtils.showToast(ctx, "网络连接失败，请检查网络！");
					}
				} else {
					MyUtils.showToast(ctx, "网络连接失败，请检查网络！");
				}
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the time popup so it is not left showing when the activity is destroyed.
		if (timePop != null) {
			timePop.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The remark replaces the "optional" hint.
		if (requestCode == 1 && resultCode == 2) {
			String content = data.getStringExtra("content");
			tv_kexuan.setText("");
			tv_beizhu_content.setText(content);
		}
		// Marks the address as chosen, which allows confirmation, and swaps the "choose address"
		// prompt for the address details.
		if (requestCode == 3 && resultCode == 4) {
			isSeleckedAdress = true;
			address = (ShipAddress) data.getSerializableExtra("ShipAddress");
			tv_xuanzedizhi.setVisibility(View.GONE);
			ll_dizhixiangqing.setVisibility(View.VISIBLE);
			tv_shoujianren.setText("收件人：" + address.getUser_name());
			tv_lianxidianhua.setText("联系电话：" + address.getUser_tel());
			tv_shouhuodizhi.setText("收货地址：" + address.getAddress());
			tv_xiangximenpaihao.setText("详细门牌号：" + address.getAddress_info());
		}
		if (requestCode == 5 && resultCode == 6) {
			String favorableCardFormat = getResources().getString(R.string.shopping_cart_favorable_card_price);
			beans = (CouponsBean) data.getSerializableExtra("CouponsBean");
			// The coupon amount takes effect in onResume, which runs after this result is
			// delivered.
			youhuijuan = Float.parseFloat(beans.getMoney());
			rv_favorable_car.setText(youhuijuan + "");
			tv_favorable_card_price.setText(String.format(favorableCardFormat,
					beans.getMoney()));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTimeSelect(String[] date) {
		strtime=date[0];
		tv_time.setText(date[1]);
	}

}
