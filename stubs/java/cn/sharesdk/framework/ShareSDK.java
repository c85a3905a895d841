// Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK). No share service can be
// reached here; initSDK only notes in the log that sharing is a stand-in.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK (stand-in: shares are logged, not sent)");
	}
}
