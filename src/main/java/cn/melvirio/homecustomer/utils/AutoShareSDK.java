/*
 * Both public methods forward unchanged to share, which calls ShareSDK with the given platformName
 * and turns its boolean result into a success or failure toast.
 */
package cn.melvirio.homecustomer.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

/**
 * 一键分享：交给ShareSDK分享，并吐司提示结果
 */
public class AutoShareSDK {

	/** 分享网页到微信好友/朋友圈 */
	public static void shareToWechat(Context context, String title, String url, String text,
			String imagePath, String platformName) {
		share(context, title, url, text, imagePath, platformName);
	}

	/** 分享到QQ好友/QQ空间 */
	public static void shareToQQ(Context context, String title, String url, String text,
			String imagePath, String platformName) {
		share(context, title, url, text, imagePath, platformName);
	}

	private static void share(Context context, String title, String url, String text,
			String imagePath, String platformName) {
		boolean success = ShareSDK.share(context, platformName, title, url, text, imagePath);
		// MyUtils.showToast moves to the main thread when needed, so share may be called from any
		// thread.
		MyUtils.showToast(context, success ? "分享成功" : "分享失败");
	}
}
