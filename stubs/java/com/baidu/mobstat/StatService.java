// Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat.StatService). The analytics
// service cannot be reached here, so each call the app makes (through utils/StatWrapper) is written
// to the log instead of being sent.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + name(context));
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + name(context));
	}

	public static void onPageStart(Context context, String pageName) {
		Log.i(TAG, "onPageStart " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		Log.i(TAG, "onPageEnd " + pageName);
	}

	public static void onEventStart(Context context, String eventId, String label) {
		Log.i(TAG, "onEventStart " + eventId + " " + label);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		Log.i(TAG, "onEventEnd " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.i(TAG, "onEvent " + eventId + " " + label + " " + acc);
	}
}
