package com.selrefen.baw.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.bean.ContextInfo;
import com.selrefen.baw.utils.StatWrapper;

/**
 * Base of the app's screens: access to the Application (AppContext) and its ContextInfo, the
 * status-bar hook run from onCreate, and the statistics calls made from onResume/onPause.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		statOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		statOnPause();
	}

	public AppContext baseAppContext() {
		return (AppContext) getApplication();
	}

	protected ContextInfo baseBetaContext() {
		return baseAppContext().getContextInfo();
	}

	/**
	 * Status-bar styling hook, run from onCreate before the subclass sets its content.
	 */
	protected void setStatusBg() {
	}

	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		if (on) {
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		win.setAttributes(params);
	}

	protected void statOnResume() {
		StatWrapper.onResume(this);
	}

	protected void statOnPause() {
		StatWrapper.onPause(this);
	}
}
