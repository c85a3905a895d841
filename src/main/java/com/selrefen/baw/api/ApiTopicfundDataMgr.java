/*
 * Fills a format template with JSON-escaped arguments, sends it as the "data" parameter of a GET
 * to the IPadWeb rank URL through HttpUtil, and passes the reply on to the caller's handler. A
 * reply whose State is not 0, or is missing, becomes onFailure carrying its ErrorMessage. A list
 * reply also overwrites the static jsonArray before onSuccess.
 */
package com.selrefen.baw.api;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Topic (theme) funds from the IPadWeb ajax handler: AllThemes for the list, ThemeFundsRank for
 * one theme. Replies with State 0 reach the caller's onSuccess; anything else its onFailure.
 */
public class ApiTopicfundDataMgr {

	/** The last theme list (Data of AllThemes). */
	public static JSONArray jsonArray;

	private AppContext appContext;

	public ApiTopicfundDataMgr(AppContext appContext) {
		this.appContext = appContext;
	}

	public void RequestSectorListData(String sortCode, String sortType, JsonHttpResponseHandler handler) {
		request(String.format(ConstValue.URL_FOCUSFUNDSECTORHANDER, escape(sortCode), escape(sortType)), true, handler);
	}

	public void RequestRankingData(String sectorId, JsonHttpResponseHandler handler) {
		request(String.format(ConstValue.URL_FOCUSFUNDELEMENTHANDER, escape(sectorId)), false, handler);
	}

	/**
	 * Quoting and then dropping the outer quotes lets a value sit inside quotes in the template:
	 * a"b becomes a\"b. A null value becomes "".
	 */
	private static String escape(String value) {
		String quoted = JSONObject.quote(value == null ? "" : value);
		return quoted.substring(1, quoted.length() - 1);
	}

	private void request(String data, final boolean isList, final JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("data", data);
		HttpUtil.get(appContext.GetUrlWithServer("IPadWeb", ConstValue.URL_RANK), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A missing State reads as -1, so it is treated as a failure.
				if (response.optInt("State", -1) != 0) {
					handler.onFailure(statusCode, headers, new Exception(response.optString("ErrorMessage")), response);
					return;
				}
				// Only list requests replace the cached list; ranking replies leave it as it was.
				if (isList)
					jsonArray = response.optJSONArray("Data");
				handler.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A reply that is not JSON is forwarded with a null JSON object.
				handler.onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}
}
