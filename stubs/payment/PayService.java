/*
 * Stand-in for the payment SDK (WeChat Pay / Alipay / balance payment) that PaymentCentre pays through.
 * No network and no real payment: pay() answers unpaid unless a test's own call setPaid(true) set it.
 */
package payment;

import android.content.Context;

public class PayService {

	private static volatile boolean paid = false;

	/** A test decides what the next payments answer. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Pays the order through the given channel ("weixin", "alipay", "balance").
	 * @return whether the order was paid
	 */
	public static boolean pay(Context ctx, String orderNo, String price, String channel) {
		return paid;
	}
}
