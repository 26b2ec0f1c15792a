// Stands in for the ShareSDK social-sharing library: no network, no platform apps.
// initSDK marks the SDK ready; share() records the last share in memory and reports success.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static boolean inited;
	private static Map<String, String> lastShare;

	public static void initSDK(Context context) {
		inited = true;
	}

	/**
	 * 分享到平台platformName；未初始化或没有平台时失败。返回是否成功
	 */
	public static boolean share(Context context, String platformName, String title,
			String url, String text, String imagePath) {
		if (!inited || platformName == null) {
			return false;
		}
		Map<String, String> share = new HashMap<String, String>();
		share.put("platform", platformName);
		share.put("title", title);
		share.put("url", url);
		share.put("text", text);
		share.put("imagePath", imagePath);
		lastShare = share;
		// Succeeds without contacting any platform, unlike ShareSDK, which shares asynchronously
		// and reports through a listener.
		return true;
	}

	/** 最近一次成功的分享（platform, title, url, text, imagePath），没有则为null */
	public static Map<String, String> getLastShare() {
		return lastShare;
	}
}
