package com.selrefen.baw.btrs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The JS->Java bridge behind the page object API (injected by InjectedChromeClient). Every public
 * static method of the API class whose first parameter is a BTWebView (BTAPI) becomes
 * API.name(...) in the page. There are two ways in:
 * - fromPage: the page called API.name(a, b, ...). The call arrives as the JSON text
 *   {"method":name,"args":[...]} (a prompt, see InjectedChromeClient); the overload is chosen by
 *   the number of arguments, and a function argument arrives as {"_cb":id} and becomes a
 *   JsCallback.
 * - call: a call by name with named arguments (api:// URLs, API.call) that BTWebView and its
 *   listeners did not handle. The name is matched ignoring case,
 *   each parameter is filled from the argument its @Parm names, and of the overloads whose
 *   arguments are all present the one with the most parameters runs.
 * The API methods run on the UI thread.
 */
public class JsCallJava {
	private static final String TAG = "JsCallJava";

	/** Marks the bridge's prompt() calls; other prompts are the page's own. */
	static final String PROMPT_MARK = "bt-api";

	private static final String SCRIPT = "javascript:(function(){"
			+ "var A=window.%1$s=window.%1$s||{};if(A._callback)return;"
			+ "A.config=A.config||{};"
			+ "if(typeof A.config.onBack!='function')A.config.onBack=function(){return false;};"
			+ "var cbs={},n=0;"
			+ "A._callback=function(id,keep,args){var f=cbs[id];if(!keep)delete cbs[id];if(f)f.apply(null,args);};"
			+ "function invoke(name,args){var a=[];for(var i=0;i<args.length;i++){var v=args[i];"
			+ "if(typeof v=='function'){cbs[++n]=v;v={_cb:n};}else if(v===undefined)v=null;a.push(v);}"
			+ "var r=prompt(JSON.stringify({method:name,args:a}),'%2$s');return r?JSON.parse(r).result:undefined;}"
			+ "var m=[%3$s];for(var i=0;i<m.length;i++)(function(k){A[k]=function(){return invoke(k,arguments);};})(m[i]);"
			+ "})();";

	private final String mInjectedName;
	private final List<Method> mMethods = new ArrayList<Method>();
	private final String mPreloadScript;

	public JsCallJava(String injectedName, Class<?> apiClass) {
		mInjectedName = injectedName;
		StringBuilder names = new StringBuilder();
		for (Method m : apiClass.getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!Modifier.isStatic(m.getModifiers()) || types.length == 0 || types[0] != BTWebView.class)
				continue;
			mMethods.add(m);
			String name = "'" + m.getName() + "'";
			if (names.indexOf(name) < 0)
				names.append(names.length() > 0 ? "," : "").append(name);
		}
		// Most parameters first.
		Collections.sort(mMethods, new Comparator<Method>() {
			public int compare(Method a, Method b) {
				return b.getParameterTypes().length - a.getParameterTypes().length;
			}
		});
		mPreloadScript = String.format(SCRIPT, injectedName, PROMPT_MARK, names);
	}

	/** The javascript: URL that defines the API object in the current page. */
	public String getPreloadInterfaceJS() {
		return mPreloadScript;
	}

	/** A call from the page; returns the JSON reply {"code":0} or {"code":-1,"error":..}. */
	public String fromPage(BTWebView webView, String json) {
		try {
			JSONObject call = new JSONObject(json);
			String name = call.getString("method");
			JSONArray list = call.optJSONArray("args");
			final int count = list == null ? 0 : list.length();
			Object[] values = new Object[count];
			for (int i = 0; i < count; i++)
				values[i] = list.isNull(i) ? null : list.get(i);

			// The overload taking exactly these arguments, else the nearest in count.
			List<Method> candidates = new ArrayList<Method>();
			for (Method m : mMethods) {
				if (m.getName().equals(name))
					candidates.add(m);
			}
			Collections.sort(candidates, new Comparator<Method>() {
				public int compare(Method a, Method b) {
					return Math.abs(a.getParameterTypes().length - 1 - count)
							- Math.abs(b.getParameterTypes().length - 1 - count);
				}
			});
			for (Method m : candidates) {
				Object[] params = convert(m, webView, values);
				if (params != null) {
					invoke(m, params);
					return new JSONObject().put("code", 0).toString();
				}
			}
			return error("no method " + name + " for " + count + " arguments");
		} catch (Exception e) {
			return error(e.toString());
		}
	}

	/** A call by name with named arguments; false when no API method fits. */
	public boolean call(BTWebView webView, String functionName, ParamTable args, String absoluteUrl) {
		for (Method m : mMethods) {
			if (!m.getName().equalsIgnoreCase(functionName))
				continue;
			Annotation[][] annotations = m.getParameterAnnotations();
			Object[] values = new Object[annotations.length - 1];
			boolean complete = true;
			for (int i = 1; i < annotations.length && complete; i++) {
				String value = null;
				for (Annotation a : annotations[i]) {
					if (a instanceof Parm) {
						String name = ((Parm) a).name();
						value = args.get(name);
						if (value == null)
							value = args.get(name.toLowerCase());
					}
				}
				values[i - 1] = value;
				complete = value != null;
			}
			Object[] params = complete ? convert(m, webView, values) : null;
			if (params != null) {
				invoke(m, params);
				return true;
			}
		}
		Log.w(TAG, "no API method for " + absoluteUrl);
		return false;
	}

	/** The parameters for m (the web view first), or null when a value does not fit its type. */
	private Object[] convert(Method m, BTWebView webView, Object[] values) {
		Class<?>[] types = m.getParameterTypes();
		Object[] params = new Object[types.length];
		params[0] = webView;
		try {
			for (int i = 1; i < types.length; i++) {
				Object v = i - 1 < values.length ? values[i - 1] : null;
				Class<?> t = types[i];
				if (t == String.class) {
					params[i] = v == null ? null : String.valueOf(v);
				} else if (t == boolean.class) {
					params[i] = v instanceof Boolean ? v
							: Boolean.valueOf(v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString())));
				} else if (t == int.class) {
					params[i] = v == null ? 0 : v instanceof Number ? ((Number) v).intValue()
							: Integer.parseInt(v.toString().trim());
				} else if (t == JsCallback.class) {
					int id = v instanceof JSONObject ? ((JSONObject) v).getInt("_cb")
							: Integer.parseInt(String.valueOf(v).trim());
					params[i] = new JsCallback(webView, mInjectedName, id);
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return params;
	}

	private void invoke(final Method m, final Object[] params) {
		Runnable run = new Runnable() {
			public void run() {
				try {
					m.invoke(null, params);
				} catch (Exception e) {
					Log.e(TAG, "API." + m.getName() + " failed", e);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			run.run();
		else
			new Handler(Looper.getMainLooper()).post(run);
	}

	private static String error(String msg) {
		Log.w(TAG, msg);
		try {
			return new JSONObject().put("code", -1).put("error", msg).toString();
		} catch (Exception e) {
			return "{\"code\":-1}";
		}
	}
}
