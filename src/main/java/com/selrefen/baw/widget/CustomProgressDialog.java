/*
 * Builds and shows ProgressDialog instances for an Activity, either an indeterminate spinner or a
 * horizontal bar, and dismisses them. A null Activity yields null, which dismissDialog accepts.
 */
package com.selrefen.baw.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 
 * 自定义对话框工具类
 * 
 * 
 */
public class CustomProgressDialog {

	/**
	 * 显示等待对话框,提示后台执行中
	 * 
	 * @param context
	 * @param strContent
	 * @return
	 */
	public static ProgressDialog showDialog(Activity context, String strContent) {

		// Stays null when context is null, so callers must null-check the result or pass it to
		// dismissDialog.
		ProgressDialog infoDialog = null;
		if (context != null) {
			infoDialog = new ProgressDialog(context);
			infoDialog.setMessage(strContent);
			infoDialog.setCancelable(true);
			infoDialog.show();
		}

		return infoDialog;
	}

	/**
	 * 显示进度条对话框
	 * 
	 * @param context
	 * @param strContent
	 * @param max
	 *            进度条最大值
	 * @return
	 */
	public static ProgressDialog showDialog(Activity context,
			String strContent, int max) {

		ProgressDialog infoDialog = null;
		if (context != null) {
			infoDialog = new ProgressDialog(context);
			infoDialog.setMessage(strContent);
			infoDialog.setCancelable(true);
			// The horizontal style with setMax lets callers advance the bar; for example, max 10
			// followed by setProgress(5) shows it half full.
			infoDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			infoDialog.setMax(max);
			infoDialog.setProgress(0);
			infoDialog.show();
		}
		return infoDialog;
	}

	public static void dismissDialog(ProgressDialog infoDialog) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
	}
}
