// Stands in for the ShareSDK platform class QQ: only its platform name.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
