/*
 * Passes statistics calls one to one to the analytics StatService, with unchanged arguments.
 * Screens such as UpdateMain log click events through onEvent with an event id and a label. The
 * page and resume/pause calls come in start/end pairs, so each start should be matched by its end.
 */
package com.selrefen.baw.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class StatWrapper {
	public static void onResume(Context context) {
		StatService.onResume(context);
	}

	public static void onPause(Context context) {
		StatService.onPause(context);
	}

	public static void onPageStart(Context context, String name) {
		StatService.onPageStart(context, name);
	}

	public static void onPageEnd(Context context, String name) {
		StatService.onPageEnd(context, name);
	}

	public static void onEventStart(Context context, String id, String value) {
		StatService.onEventStart(context, id, value);
	}

	public static void onEventEnd(Context context, String id, String value) {
		StatService.onEventEnd(context, id, value);
	}

	public static void onEvent(Context context, String id, String label) {
		StatService.onEvent(context, id, label);
	}

	public static void onEvent(Context context, String id, String value,
			int duration) {
		StatService.onEvent(context, id, value, duration);
	}
}
