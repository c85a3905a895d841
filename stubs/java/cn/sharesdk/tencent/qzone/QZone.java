// Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone.QZone): only its NAME, which the app passes to
// OnekeyShare.setPlatform.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
