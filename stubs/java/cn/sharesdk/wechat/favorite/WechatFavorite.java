// Stand-in for ShareSDK's WechatFavorite platform (cn.sharesdk.wechat.favorite.WechatFavorite): only its NAME, which the app passes to
// OnekeyShare.setPlatform.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
	public static final String NAME = "WechatFavorite";
}
