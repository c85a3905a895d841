/*
 * Listener contract whose onCall receives a script call with its name and parameters.
 */
package com.selrefen.baw.btrs;

import java.util.EventListener;
import java.util.Hashtable;

/**
 * 接用该接口作为 JS 回调函数
 * 
 */
public interface IBTApiListener extends EventListener {

	public boolean onCall(BTWebView webView, String callName,Hashtable<String, String> paras);
}
