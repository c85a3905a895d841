/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the bodies as bytes or
 * JSONObjects, turning I/O errors, non-200 statuses and bad JSON into AppException. Each request
 * carries all stored headers plus a Cookie header built from the static cookie map, and each
 * response's Set-Cookie values are merged back, so cookies set at login go with later calls until
 * cleanCookie. That shared state sits in ConcurrentHashMaps and a volatile field because requests
 * run on several threads. The user helpers read the cid from the AppContext and build their URLs
 * through it.
 */
package com.selrefen.baw.api;

import com.selrefen.baw.AppContext;
import com.google.gson.Gson;
import com.selrefen.baw.AppException;
import com.selrefen.baw.bean.Result;
import com.selrefen.baw.bean.SessionInfo;
import com.selrefen.baw.bean.UserInfo;
import com.selrefen.baw.common.ConstValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own synchronous HTTP client (HttpURLConnection), with a cookie store and a header
 * store (beta.sessionid once a session is set). Calls block, so they run on worker threads.
 */
public class ApiClient {

	/**
	 * In milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 20000;
	private static final String UTF_8 = "UTF-8";

	/**
	 * Keyed by header name; an existing name is overwritten.
	 */
	private static final Map<String, String> headers = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> cookies = new ConcurrentHashMap<String, String>();

	/**
	 * volatile so that the value written by the worker thread in userToken is seen by readers on
	 * other threads.
	 */
	private static volatile String userToken = "";

	public static void addHeader(String name, String value) {
		// Null names or values are skipped, since ConcurrentHashMap rejects nulls.
		if (name != null && value != null)
			headers.put(name, value);
	}

	public static void cleanCookie() {
		cookies.clear();
	}

	/** The token fetched by userToken, "" before. */
	public static String getUserToken() {
		return userToken;
	}

	/**
	 * Fetches the user's token after login. Called on the UI thread, so the request runs on a
	 * worker thread; failures are only logged.
	 */
	public static void userToken(AppContext appContext) throws AppException, IOException {
		// The URL is built on the calling thread; only the request runs on the worker thread.
		final String url = appContext.GetUrlWithServer("AuthServer",
				ConstValue.Url_UserToken + "?cid=" + appContext.getContextInfo().getInternalUserID());
		new Thread() {
			public void run() {
				try {
					Result res = Result.parse(getJson(url));
					// The token changes only on an OK reply with data, so a failed fetch keeps the
					// previous value.
					if (res.OK() && res.getResultData() != null)
						userToken = (String) res.getResultData();
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** The logged-in user's profile from the server. */
	public static UserInfo GetUserInfoByID(AppContext appContext) throws AppException {
		JSONObject json = getJson(appContext.GetUrlWithServer("AuthServer",
				ConstValue.Url_GetUserInfo + "?cid=" + appContext.getContextInfo().getInternalUserID()));
		Result res = Result.parse(json);
		JSONObject data = json.optJSONObject("Data");
		// An OK reply without Data is also treated as a failure, and the server's message becomes
		// the exception text.
		if (!res.OK() || data == null)
			throw AppException.server(res.getErrorMessage());
		return new Gson().fromJson(data.toString(), UserInfo.class);
	}

	/** Keeps the session alive on the server (header beta.sessionid). */
	public static void updateSession(AppContext appContext) throws AppException {
		Result res = Result.parse(getJson(appContext.GetUrlWithServer("AuthServer",
				ConstValue.Url_UpdateSession + "?cid=" + appContext.getContextInfo().getInternalUserID())));
		if (!res.OK())
			throw AppException.server(res.getErrorMessage());
		SessionInfo session = appContext.getContextInfo().getSession();
		// The local time is updated only after the server confirms, and CheckUpdateSession
		// measures the session's age from this time.
		if (session != null)
			session.setLastUpdateTime(new Date());
	}

	/** GET, returning the body's bytes. */
	public static byte[] http_get(String url) throws AppException {
		return request(url, null, null);
	}

	/** POST of form fields (application/x-www-form-urlencoded), or multipart when files are given. */
	public static byte[] http_post(String url, Map<String, String> params, Map<String, File> files) throws AppException {
		try {
			// Without files the body is urlencoded, and it is non-null even with no params, so the
			// request is still a POST. URLEncoder turns spaces into '+': {a:"x y"} becomes
			// "a=x+y".
			if (files == null || files.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				if (params != null)
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (sb.length() > 0)
							sb.append('&');
						sb.append(URLEncoder.encode(e.getKey(), UTF_8)).append('=')
								.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), UTF_8));
					}
				return request(url, "application/x-www-form-urlencoded; charset=utf-8", sb.toString().getBytes(UTF_8));
			}
			// The boundary comes from the current time, and field values are written unescaped
			// inside their parts.
			String boundary = "----baw" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (params != null)
				for (Map.Entry<String, String> e : params.entrySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes(UTF_8));
				}
			for (Map.Entry<String, File> e : files.entrySet()) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
				// Each file is copied in full into the in-memory body before anything is sent.
				InputStream in = new FileInputStream(e.getValue());
				try {
					copy(in, body);
				} finally {
					in.close();
				}
				body.write("\r\n".getBytes(UTF_8));
			}
			// The closing boundary ends with "--".
			body.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
			return request(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static JSONObject getJson(String url) throws AppException {
		return toJson(http_get(url));
	}

	public static JSONObject postJson(String url, Map<String, String> params, Map<String, File> files) throws AppException {
		return toJson(http_post(url, params, files));
	}

	/**
	 * The IOException branch catches the checked UnsupportedEncodingException from the String
	 * constructor.
	 */
	public static JSONObject toJson(byte[] body) throws AppException {
		try {
			return new JSONObject(new String(body, UTF_8));
		} catch (JSONException e) {
			throw AppException.parse(e);
		} catch (IOException e) {
			throw AppException.parse(e);
		}
	}

	private static byte[] request(String url, String contentType, byte[] body) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			for (Map.Entry<String, String> e : headers.entrySet())
				conn.setRequestProperty(e.getKey(), e.getValue());
			if (!cookies.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : cookies.entrySet()) {
					if (sb.length() > 0)
						sb.append("; ");
					sb.append(e.getKey()).append('=').append(e.getValue());
				}
				conn.setRequestProperty("Cookie", sb.toString());
			}
			// A null body leaves the default GET. A body makes a POST with a fixed length, so it
			// is not sent chunked.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Set-Cookie headers are read before the status check, so cookies from error replies
			// are kept as well.
			int code = conn.getResponseCode();
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				if (h.getKey() != null && h.getKey().equalsIgnoreCase("Set-Cookie"))
					for (String c : h.getValue()) {
						// Only the name=value part before the first ';' is kept, so attributes
						// such as expiry are ignored: "sid=abc; Path=/" stores sid as abc until
						// cleanCookie or a new value.
						String pair = c.split(";", 2)[0];
						int eq = pair.indexOf('=');
						if (eq > 0)
							cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
			}
			// Any status other than 200, other 2xx codes included, throws with that code.
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			// Runs on every path, including failures.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// The loop ends when read returns -1 at the end of the stream.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}
}
