// Stands in for the ShareSDK platform class WechatMoments: only its platform name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
