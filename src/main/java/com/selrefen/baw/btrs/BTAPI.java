/*
 * Static bridge methods that turn named script calls into actions on a BTWebView, which is always
 * the first argument; every later parameter carries a @Parm name. Most paths end in
 * webView.handleCall(name, query-style params, "name:name"). Variants taking a JsCallback first
 * register it on the view by event name and then issue the call, which makes registration come
 * before dispatch. openWeb goes through the global command processor instead, and saveImage hands
 * work to ImageSaver.
 */
package com.selrefen.baw.btrs;

import android.text.TextUtils;

import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.utils.ImageSaver;

import java.util.Hashtable;

public class BTAPI {

	public static void call(BTWebView webView,
			@Parm(name = "functionName") String functionName) {
		// With no params an empty string is sent; the third argument repeats the name, e.g.
		// "quote" gives "quote:quote".
		webView.handleCall(functionName, "", functionName + ":" + functionName);
	}

	public static void call(BTWebView webView,
			@Parm(name = "functionName") String functionName,
			@Parm(name = "params") String params) {
		webView.handleCall(functionName, params, functionName + ":"
				+ functionName);
	}

	public static void call(BTWebView webView,
			@Parm(name = "functionName") String functionName,
			@Parm(name = "params") String params,
			@Parm(name = "callBack") JsCallback callBack) {
		String paramsStr;
		// TextUtils.isEmpty treats null and "" alike; params "a=1" with callback id 7 gives
		// "a=1&callbackId=7", no params gives "callbackId=7".
		if (TextUtils.isEmpty(params)) {
			paramsStr = "callbackId=" + callBack.getCallbackId();
		} else {
			paramsStr = params + "&callbackId=" + callBack.getCallbackId();
		}

		// The callback is stored under "callBack_" plus its id, e.g. "callBack_7", and is in place
		// before handleCall runs.
		String eventName = "callBack_" + callBack.getCallbackId();
		webView.setJsEventCallback(eventName, callBack);

		webView.handleCall(functionName, paramsStr, functionName + ":"
				+ functionName);
	}

	public static void open(BTWebView webView,
			@Parm(name = "moduleId") String moduleId,
			@Parm(name = "params") String params) {
		// Example: moduleId "m1" and params "k=v" give "moduleId=m1&k=v", dispatched as "open".
		webView.handleCall("open", "moduleId=" + moduleId + "&" + params,
				"open:open");
	}

	public static void open(BTWebView webView,
			@Parm(name = "moduleId") String moduleId,
			@Parm(name = "params") String params,
			@Parm(name = "callBack") JsCallback callBack) {
		String paramsStr;
		if (TextUtils.isEmpty(params)) {
			paramsStr = "callbackId=" + callBack.getCallbackId();
		} else {
			paramsStr = params + "&callbackId=" + callBack.getCallbackId();
		}

		String eventName = "callBack_" + callBack.getCallbackId();
		webView.setJsEventCallback(eventName, callBack);

		// Example: moduleId "m1" with no params and callback id 7 gives
		// "moduleId=m1&callbackId=7".
		webView.handleCall("open", "moduleId=" + moduleId + "&" + paramsStr,
				"open:open");
	}

	public static void openWeb(BTWebView webView,
			@Parm(name = "url") String url) {

		// Delegates with an empty title.
		openWeb(webView, url, "");
	}

	public static void openWeb(BTWebView webView,
			@Parm(name = "url") String url, @Parm(name = "title") String title) {

		try {
			Hashtable<String, String> args = new Hashtable<String, String>();
			// Hashtable rejects null values, so a null url or title throws NullPointerException
			// here; the catch below prints it and the module is not called.
			args.put("url", url);
			args.put("title", title);
			webView.getAppContect()
					.getContextInfo()
					.getCmdProcesserGlobal()
					.CallModule(ConstValue.EnumModuleID.enumModuleID_Open_Popup_Web, args,
							webView.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setMenuState(BTWebView webView,
			@Parm(name = "enable") boolean enable,
			@Parm(name = "menus") String menus) {
		// Null or empty menus does nothing; "a,b" enables or disables the items ["a","b"].
		if (menus != null && !menus.isEmpty())
			webView.setMenuState(enable, menus.split(","));
	}

	public static void on(BTWebView webView, @Parm(name = "type") String type,
			@Parm(name = "callBack") JsCallback callBack) {
		// Registered under the event type itself, not a "callBack_" id name, and flagged
		// permanent.
		callBack.setPermanent(true);
		webView.setJsEventCallback(type, callBack);
	}

	public static void addCustomOptionMenu(BTWebView webView,
			@Parm(name = "title") String title, @Parm(name = "icon") String icon,
			@Parm(name = "order") int order, @Parm(name = "name") String name,
			@Parm(name = "callBack") JsCallback callBack) {
	
	
		callBack.setPermanent(true);
		// The menu name doubles as the event name, pairing the new item with this callback;
		// registration precedes adding the menu.
		webView.setJsEventCallback(name, callBack);
		
		webView.addCustomOptionMenu(title, icon, order, name);
	}

	public static void share(BTWebView webView,@Parm(name="type") String type, @Parm(name="url") String url,@Parm(name="title") String title  ,@Parm(name="desc") String desc,@Parm(name="img") String img){
		webView.share(type, url, title, desc, img);
	}

	public static void screenCapture(BTWebView webView,
			@Parm(name = "callBack") JsCallback callBack) {
		
		// Fixed event name, so each screenCapture call replaces the previous callback.
		webView.setJsEventCallback("cbScreenCapture", callBack);
		
		webView.screenCapture();
		// Fires the callback right after capture starts, within the same call.
		webView.onJsEvent("cbScreenCapture");
	}

	public static void saveImage(BTWebView webView, @Parm(name="imgSrc")String imgSrc) {
		try {
			// Failures while creating or starting ImageSaver are printed, not passed on.
			new ImageSaver(webView.getContext()).execute(imgSrc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
