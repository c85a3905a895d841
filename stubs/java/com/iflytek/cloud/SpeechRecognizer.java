// Stand-in for the iFlytek speech SDK's recognizer (com.iflytek.cloud.SpeechRecognizer). There is no
// speech engine here: creation succeeds (onInit 0, on the main thread) and parameters are only kept.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SpeechRecognizer {
	private final HashMap<String, String> params = new HashMap<String, String>();

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return new SpeechRecognizer();
	}

	/** A null value removes the key; "params" with null clears them all. */
	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null)
			params.clear();
		else if (value == null)
			params.remove(key);
		else
			params.put(key, value);
		return true;
	}
}
