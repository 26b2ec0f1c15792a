/*
 * Shows the amount and order number from the intent extras "price" and "orderNo", and passes one
 * of three payment channels to PayService.pay when its row is tapped. initView must run before any
 * tap, because it reads the extras into the fields that pay later sends. A successful payment
 * opens PayResultAcitivity and finishes this screen; a failed one only shows a toast and leaves
 * the screen open.
 */
package cn.melvirio.homecustomer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import payment.PayService;

/**
 * 支付中心：显示金额和订单号，选择支付方式付款
 */
public class PaymentCentre extends BaseActivity {

	/**
	 * Raw extra string, shown after the "￥" sign and passed as is to PayService; null if the extra
	 * was absent.
	 */
	private String price;
	private String orderNo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pay_weixin:// 微信支付
			pay("weixin");
			break;
		case R.id.rl_zhifubao:// 支付宝
			pay("alipay");
			break;
		case R.id.rl_shiyongyue:// 余额支付
			pay("balance");
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_payment_centre);
		TextView shopping_cart_back = (TextView) findViewById(R.id.shopping_cart_back);
		setBack(shopping_cart_back);
		price = getIntent().getStringExtra("price");
		orderNo = getIntent().getStringExtra("orderNo");
		TextView tv_heji = (TextView) findViewById(R.id.tv_heji);
		tv_heji.setText("￥" + price);
		TextView tv_zhifu = (TextView) findViewById(R.id.tv_zhifu);
		tv_zhifu.setText(orderNo);
		findViewById(R.id.ll_pay_weixin).setOnClickListener(this);
		findViewById(R.id.rl_zhifubao).setOnClickListener(this);
		findViewById(R.id.rl_shiyongyue).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	/**
	 * channel is "weixin", "alipay" or "balance", as chosen in onClick. The PayService call runs
	 * inside the runInThread task, and its boolean picks the path. The screen switch is posted
	 * through runUIThread, so startNextActivity and finish run in the UI task and not on the
	 * worker.
	 */
	private void pay(final String channel) {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				boolean paid = PayService.pay(ctx, orderNo, price, channel);
				if (!paid) {
					MyUtils.showToast(ctx, "支付未完成");
					return;
				}
				ThreadUtils.runUIThread(new Runnable() {
					@Override
					public void run() {
						startNextActivity(PayResultAcitivity.class);
						finish();
					}
				});
			}
		});
	}
}
