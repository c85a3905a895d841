package com.selrefen.baw.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Joins the first candidate word ("cw"[0]."w") of every "ws" entry of a dictation result.
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
