// Stand-in for ShareSDK's share dialog (cn.sharesdk.onekeyshare.OnekeyShare). No share service can
// be reached here: show() writes what would be shared to the log and then reports the share as
// completed (onComplete) to the callback, on the main thread, with the platform chosen through
// setPlatform; with none chosen it stands for the first entry of the dialog, Wechat.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class OnekeyShare {
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private String platform;

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		final Platform target = new Platform(platform != null ? platform : Wechat.NAME);
		Log.i("OnekeyShare", "share to " + target.getName() + ": " + params);
		final PlatformActionListener listener = callback;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(target, Platform.ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
