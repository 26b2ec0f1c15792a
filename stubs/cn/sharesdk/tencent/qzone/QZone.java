// Stands in for the ShareSDK platform class QZone: only its platform name.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
