/*
 * The host passes its key presses to onKeyDown. The first Back sets isOnKeyBacking, shows the hint
 * and schedules onBackTimeRunnable, which clears the flag after EXIT_INTERVAL. A Back while the
 * flag is set cancels that runnable and the toast, then finishes the activity.
 */
package com.selrefen.baw.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Back twice to leave: the first Back shows a hint, a second one within 2 seconds finishes the
 * activity.
 */
public class DoubleClickExitHelper {
	private static final long EXIT_INTERVAL = 2000;

	private final Activity mActivity;
	private final Handler mHandler;
	private boolean isOnKeyBacking;
	private Toast mBackToast;

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys return false so the host handles them, while Back is always consumed.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (isOnKeyBacking) {
			mHandler.removeCallbacks(onBackTimeRunnable);
			if (mBackToast != null) {
				mBackToast.cancel();
			}
			isOnKeyBacking = false;
			mActivity.finish();
		} else {
			isOnKeyBacking = true;
			mBackToast = Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT);
			mBackToast.show();
			mHandler.postDelayed(onBackTimeRunnable, EXIT_INTERVAL);
		}
		return true;
	}

	private Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
		}
	};
}
