package com.selrefen.baw.btrs;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A JavaScript function that a page passed to the API object (see JsCallJava). The page keeps the
 * function under its id; apply calls it with the given arguments, as JSON, through
 * webView.loadUrl("javascript:API._callback(id, permanent, [args])"). A callback runs once unless
 * it is made permanent (event callbacks); a further call, or a call after the web view is gone,
 * throws JsCallbackException.
 */
public class JsCallback {

	private final WeakReference<BTWebView> mWebViewRef;
	private final String mInjectedName;
	private final int mCallbackId;
	private boolean mPermanent;
	private boolean mUsed;

	public JsCallback(BTWebView webView, String injectedName, int callbackId) {
		mWebViewRef = new WeakReference<BTWebView>(webView);
		mInjectedName = injectedName;
		mCallbackId = callbackId;
	}

	public int getCallbackId() {
		return mCallbackId;
	}

	public void setPermanent(boolean permanent) {
		mPermanent = permanent;
	}

	public void apply(Object... args) throws JsCallbackException {
		final BTWebView webView = mWebViewRef.get();
		if (webView == null)
			throw new JsCallbackException("the web view of callback " + mCallbackId + " is gone");
		if (mUsed && !mPermanent)
			throw new JsCallbackException("callback " + mCallbackId + " can be called only once");
		mUsed = true;

		JSONArray list = new JSONArray();
		if (args != null) {
			for (Object arg : args)
				list.put(arg == null ? JSONObject.NULL : arg);
		}
		final String script = String.format("javascript:%s._callback(%d,%s,%s);", mInjectedName,
				mCallbackId, mPermanent, list.toString());
		// The page can only be called from the UI thread; api:// calls arrive on another one.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			webView.getWebView().loadUrl(script);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					webView.getWebView().loadUrl(script);
				}
			});
		}
	}

	public static class JsCallbackException extends Exception {
		public JsCallbackException(String msg) {
			super(msg);
		}
	}
}
