/*
 * Builds the URL-encoded JSON wxInfo value from two ConstValue fields and cid, returning "" when
 * building or encoding fails.
 */
package com.selrefen.baw.utils;

import com.selrefen.baw.common.ConstValue;

import org.json.JSONObject;

import java.net.URLEncoder;

public class TradeUtils {

	/**
	 * The wxInfo value of the trade pages: the URL-encoded JSON
	 * {"AppId":URL_TRADERANK_APP_ID,"SourceId":URL_TRADERANK_SOURCE_ID,"CId":cid}.
	 */
	public static String getTradeUrlParams(int cid) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("AppId", ConstValue.URL_TRADERANK_APP_ID);
			obj.put("SourceId", ConstValue.URL_TRADERANK_SOURCE_ID);
			obj.put("CId", cid);
			// Encoding turns the quotes, braces and colons into percent escapes, so the JSON can
			// sit in a query string.
			return URLEncoder.encode(obj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
