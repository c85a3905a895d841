package com.selrefen.baw.btrs;

import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.json.JSONObject;

/**
 * The BTWebView's WebChromeClient. It shows the load progress, reports page titles to an
 * OnPageTitleChangeListener, defines the JS object (injectedName, "API") in each page once the
 * page starts loading, and takes the page's calls to it: these come as prompt() calls marked
 * JsCallJava.PROMPT_MARK and are answered with the JSON reply of JsCallJava.fromPage. It also
 * takes the alert() that BTWebView.callScriptWithResult uses to return a script's result
 * ({"callId":..,"result":..}) and hands it to BTWebView.onCallScriptReturn; other prompts and
 * alerts are the page's own and show as usual.
 */
public class InjectedChromeClient extends WebChromeClient {
	private static final String TAG = "InjectedChromeClient";

	private final BTWebView mBTWebView;
	private final JsCallJava mJsCallJava;
	private ProgressBar mProgressBar;
	private OnPageTitleChangeListener mOnPageTitleChangeListener;
	private boolean mIsInjected;

	public InjectedChromeClient(BTWebView webView, String injectedName, Class<?> injectedCls) {
		mBTWebView = webView;
		mJsCallJava = new JsCallJava(injectedName, injectedCls);
	}

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	public void setOnPageTitleChangeListener(OnPageTitleChangeListener listener) {
		mOnPageTitleChangeListener = listener;
	}

	public JsCallJava getJsCallJava() {
		return mJsCallJava;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(newProgress);
			mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
		// A new page starts below 25; the object is defined once per page from 25 on (the script
		// itself also skips a page that has it).
		if (newProgress <= 25) {
			mIsInjected = false;
		} else if (!mIsInjected) {
			view.loadUrl(mJsCallJava.getPreloadInterfaceJS());
			mIsInjected = true;
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// A page without a title reports its address, which is no title.
		String url = view.getUrl();
		boolean isAddress = url != null && title != null && (url.equals(title) || url.endsWith("://" + title));
		if (mOnPageTitleChangeListener != null && title != null && !isAddress)
			mOnPageTitleChangeListener.onChange(title);
		super.onReceivedTitle(view, title);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
			JsPromptResult result) {
		if (!JsCallJava.PROMPT_MARK.equals(defaultValue))
			return super.onJsPrompt(view, url, message, defaultValue, result);
		result.confirm(mJsCallJava.fromPage(mBTWebView, message));
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		JSONObject reply = null;
		try {
			if (message != null && message.startsWith("{"))
				reply = new JSONObject(message);
		} catch (Exception e) {
			reply = null;
		}
		if (reply == null || !reply.has("callId"))
			return super.onJsAlert(view, url, message, result);

		result.confirm();
		Object value = reply.isNull("result") ? null : reply.opt("result");
		try {
			mBTWebView.onCallScriptReturn(reply.optString("callId"), value);
		} catch (Exception e) {
			Log.e(TAG, "script result " + message, e);
		}
		return true;
	}

	public interface OnPageTitleChangeListener {
		void onChange(String title);
	}
}
