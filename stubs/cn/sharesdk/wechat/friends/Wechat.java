// Stands in for the ShareSDK platform class Wechat: only its platform name.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
