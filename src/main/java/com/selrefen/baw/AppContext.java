/*
 * Holds the process-wide state: a ContextInfo built in onCreate from the loaded configuration, the
 * current activity and main handler, push client values, and a started-activity counter that
 * measures how long the app stayed in the background. Settings persist in one private
 * SharedPreferences file, and small text values persist as files in the diskcache directory. URLs
 * come from the server list that loginVerify stores in the ContextInfo, or from the current login
 * server until then, so named servers and cid() only resolve after a successful login. Most server
 * calls block the caller, and a few start their own worker thread.
 */
package com.selrefen.baw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.selrefen.baw.api.ApiClient;
import com.selrefen.baw.api.AppGetuiReceiver;
import com.selrefen.baw.api.MessageCenterManager;
import com.selrefen.baw.api.MyOptionsSectorMgr;
import com.selrefen.baw.bean.ConfigInfo;
import com.selrefen.baw.bean.ContextInfo;
import com.selrefen.baw.bean.MyOption;
import com.selrefen.baw.bean.RegisterResultInfo;
import com.selrefen.baw.bean.Result;
import com.selrefen.baw.bean.ServerItemInfo;
import com.selrefen.baw.bean.ServerListInfo;
import com.selrefen.baw.bean.SessionInfo;
import com.selrefen.baw.bean.UserInfo;
import com.selrefen.baw.common.CmdProcesser;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.common.HQDataComm;
import com.selrefen.baw.ui.BaseActivity;
import com.selrefen.baw.ui.GestureLockMain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: the shared ContextInfo, persisted settings, URL building from the login
 * server list, and the blocking server calls (run them on worker threads).
 */
public class AppContext extends Application {

	/**
	 * Name of the preferences file that every persisted setting here goes through via prefs();
	 * changing it makes all earlier saved values unreachable.
	 */
	private static final String PREFS = "baw_settings";

	/**
	 * Static, so one value is shared by the whole process and survives setContextInfo replacing
	 * the ContextInfo.
	 */
	private static String apiAction = "";

	/**
	 * Created in onCreate before anything else can run; loginVerify fills its User, Session and
	 * ServerList, and URL building and cid() read from it.
	 */
	private ContextInfo contextInfo;
	/**
	 * Cleared in onActivityDestroyed only when the destroyed activity is this same instance, so a
	 * newer page set in the meantime is kept.
	 */
	private BaseActivity currentActivity;
	private Handler mainHandler;
	private boolean initGetui = false;
	private String getuiClientID = "";
	/**
	 * Only stored here; nothing in this class reads it back.
	 */
	private AppGetuiReceiver.MessageItem getuiMessage;

	/**
	 * Number of activities started and not yet stopped; 0 means the app is in the background.
	 */
	private int startedCount = 0;
	/**
	 * elapsedRealtime when the count last fell to 0, and 0 before the first time, which keeps the
	 * first launch from measuring a gap.
	 */
	private long backgroundTime = 0;
	/**
	 * Length of the last background gap, measured on return and consumed by CheckOnlineTime.
	 * elapsedRealtime keeps it unaffected by wall-clock changes: stopped at 1,000,000 ms and
	 * started at 1,400,000 ms gives 400,000.
	 */
	private long idleTime = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// The configuration is loaded and attached before this context goes to the static holders
		// below, so they can read it as soon as they get it.
		contextInfo = new ContextInfo();
		ConfigInfo config = new ConfigInfo();
		config.LoadBPConfig(this);
		contextInfo.setConfiguration(config);
		MessageCenterManager.setAppContext(this);
		AppGetuiReceiver.SetAppContext(this);
		HQDataComm.SetContext(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				// The post-increment tests the count before adding, so only the step from 0 to 1
				// (coming back to the foreground) records a gap.
				if (startedCount++ == 0 && backgroundTime != 0)
					idleTime = SystemClock.elapsedRealtime() - backgroundTime;
			}

			public void onActivityStopped(Activity activity) {
				// The pre-decrement tests the count after subtracting, so only the last activity
				// to stop records the time.
				if (--startedCount == 0)
					backgroundTime = SystemClock.elapsedRealtime();
			}

			public void onActivityDestroyed(Activity activity) {
				if (activity == currentActivity)
					currentActivity = null;
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * Returns the same private file on every call; each setter below uses commit, which writes to
	 * disk before it returns.
	 */
	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------- runtime state

	public static void setAPIAction(String action) {
		apiAction = action;
	}

	public static String getAPIAction() {
		return apiAction;
	}

	/**
	 * For example, apiLevel 19 on a device running level 21 gives true.
	 */
	public static boolean isMethodsCompat(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	public ContextInfo getContextInfo() {
		return contextInfo;
	}

	public void setContextInfo(ContextInfo contextInfo) {
		this.contextInfo = contextInfo;
	}

	public BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(BaseActivity activity) {
		currentActivity = activity;
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public void SetMainHandler(Handler handler) {
		mainHandler = handler;
	}

	public String getGetuiClientID() {
		return getuiClientID;
	}

	public void setGetuiClientID(String cid) {
		getuiClientID = cid;
	}

	public void setGetuiMessage(AppGetuiReceiver.MessageItem item) {
		getuiMessage = item;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/** The ConnectivityManager.TYPE_* of the active network, or -1 without one. */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni == null ? -1 : ni.getType();
	}

	/** Main's tabs change by the footer only, not by a swipe. */
	public boolean isScroll() {
		return false;
	}

	/** Started once per process; also hands this context to the push receiver and the message center. */
	public boolean getInitGetui() {
		return initGetui;
	}

	public void initGetuiSDK() {
		AppGetuiReceiver.SetAppContext(this);
		MessageCenterManager.setAppContext(this);
		PushManager.getInstance().initialize(getApplicationContext());
		initGetui = true;
	}

	// ---------------------------------------------------------------- persisted settings

	/** A device id made once and kept (sent as diskid). */
	public String getAppId() {
		// An empty stored value, whether missing or saved empty, makes a new id. It is committed
		// at once, so later calls and later launches return the same one.
		String id = prefs().getString("AppId", "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			prefs().edit().putString("AppId", id).commit();
		}
		return id;
	}

	public boolean getIsAutoLogin() {
		return prefs().getBoolean("IsAutoLogin", false);
	}

	public void setIsAutoLogin(boolean value) {
		prefs().edit().putBoolean("IsAutoLogin", value).commit();
	}

	public boolean getRelogin_DelAct() {
		return prefs().getBoolean("Relogin_DelAct", false);
	}

	public void setRelogin_DelAct(boolean value) {
		prefs().edit().putBoolean("Relogin_DelAct", value).commit();
	}

	public boolean getRelogin_DelPwd() {
		return prefs().getBoolean("Relogin_DelPwd", false);
	}

	public void setRelogin_DelPwd(boolean value) {
		prefs().edit().putBoolean("Relogin_DelPwd", value).commit();
	}

	/** ConstValue.enumGesture_Action_*: the page to open after the gesture check. */
	public int getGesture_action() {
		return prefs().getInt("Gesture_action", ConstValue.enumGesture_Action_None);
	}

	public void setGesture_action(int value) {
		prefs().edit().putInt("Gesture_action", value).commit();
	}

	public void setGesture_time(long value) {
		prefs().edit().putLong("Gesture_time", value).commit();
	}

	/** The saved login user; LoginServerID is -1 when none was saved. */
	public UserInfo getLocalUserInfo() {
		// Each field that was never saved falls back to its default: "" for text, 0 for
		// InternalUserID, false for IsSavePassword.
		SharedPreferences sp = prefs();
		UserInfo user = new UserInfo();
		user.setUserID(sp.getString("user.UserID", ""));
		user.setLoginName(sp.getString("user.LoginName", ""));
		user.setInternalUserID(sp.getInt("user.InternalUserID", 0));
		user.setUserName(sp.getString("user.UserName", ""));
		user.setIsSavePassword(sp.getBoolean("user.IsSavePassword", false));
		user.setPassword(sp.getString("user.Password", ""));
		user.setLoginServerID(sp.getInt("user.LoginServerID", -1));
		return user;
	}

	public void saveLocalUserInfo(UserInfo user) {
		// When IsSavePassword is false, the password is written as "", which also overwrites a
		// password saved earlier.
		prefs().edit()
				.putString("user.UserID", user.getUserID())
				.putString("user.LoginName", user.getLoginName())
				.putInt("user.InternalUserID", user.getInternalUserID())
				.putString("user.UserName", user.getUserName())
				.putBoolean("user.IsSavePassword", user.isIsSavePassword())
				.putString("user.Password", user.isIsSavePassword() ? user.getPassword() : "")
				.putInt("user.LoginServerID", user.getLoginServerID())
				.commit();
	}

	private File diskCacheFile(String key) {
		// getDir creates the directory if needed, and the key is used as the file name exactly as
		// given.
		return new File(getDir("diskcache", Context.MODE_PRIVATE), key);
	}

	/** A value saved by setDiskCache; a key never saved throws FileNotFoundException. */
	public String getDiskCache(String key) throws IOException {
		File file = diskCacheFile(key);
		// The buffer is sized from the file length. The loop repeats because one read may return
		// fewer bytes than asked, and it stops when the buffer is full or read returns no more
		// bytes.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
				off += n;
		} finally {
			in.close();
		}
		return new String(data, "UTF-8");
	}

	public void setDiskCache(String key, String value) throws IOException {
		FileOutputStream out = new FileOutputStream(diskCacheFile(key));
		try {
			// A null value is saved as an empty file, so getDiskCache then returns "", which
			// CheckOnlineTime treats as no gesture password.
			out.write((value == null ? "" : value).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	// ---------------------------------------------------------------- URLs

	private String loginServerAddress() {
		// Any missing link in the chain gives "", and the URL then has no host between the scheme
		// and the path.
		ConfigInfo config = contextInfo == null ? null : contextInfo.getConfiguration();
		if (config == null || config.getLoginServers() == null || config.getLoginServers().getCurrent() == null)
			return "";
		return config.getLoginServers().getCurrent().getServerAddress();
	}

	/** The address of a server from the login server list; before login, the login server's. */
	private String serverAddress(String name) {
		ServerListInfo list = contextInfo == null ? null : contextInfo.getServerList();
		ServerItemInfo item = list == null ? null : list.GetServerItemByName(name);
		// Falls back to the login server both before login (no list yet) and when the name is
		// absent from the list.
		return item != null ? item.getServerAddress() : loginServerAddress();
	}

	public String GetUrlWithServer(String name, String path) {
		// The address is put after the scheme and the path is appended with no separator, so the
		// path carries its own leading "/".
		return "http://" + serverAddress(name) + path;
	}

	public String GetHttpsUrlWithServer(String name, String path) {
		return "https://" + serverAddress(name) + path;
	}

	private int cid() {
		// 0 when there is no ContextInfo, so calls made without one send cid=0.
		return contextInfo == null ? 0 : contextInfo.getInternalUserID();
	}

	// ---------------------------------------------------------------- server calls

	/**
	 * Logs in at the current login server. The returned user carries validate (OK, or error 14 =
	 * not activated, or the server's refusal). On success the ContextInfo gets User, Session and
	 * ServerList; it always gets a CmdProcesser.
	 */
	public UserInfo loginVerify(String account, String pwd) throws AppException {
		// Created once and then kept across later logins.
		if (contextInfo.getCmdProcesserGlobal() == null)
			contextInfo.setCmdProcesserGlobal(new CmdProcesser());
		// Each value is passed through Uri.encode so that characters such as '&' or spaces in a
		// password cannot split the query string.
		String url = String.format("http://%s%s?UserID=%s&Pwd=%s&LoginSvcID=%d&DevType=PHONEANDROID&diskid=%s",
				loginServerAddress(), ConstValue.Url_Login, Uri.encode(account), Uri.encode(pwd),
				ConstValue.LoginSvcID, Uri.encode(getAppId()));
		// Network, HTTP and JSON failures throw AppException here, so none of them produce a
		// UserInfo.
		JSONObject json = ApiClient.getJson(url);
		Result res = Result.parse(json);
		JSONObject data = json.optJSONObject("Data");
		// Without Data the user is empty but still gets validate, login name and server ID below,
		// so callers can show the refusal.
		UserInfo user = data == null ? new UserInfo() : new Gson().fromJson(data.toString(), UserInfo.class);
		user.setValidate(res);
		user.setLoginName(account);
		ServerItemInfo loginServer = contextInfo.getConfiguration().getLoginServers().getCurrent();
		// The server ID is set even on refusal, so the returned user records which login server
		// was tried.
		user.setLoginServerID(loginServer.getServerID());
		// On refusal the ContextInfo keeps its previous user, session and server list.
		if (!res.OK())
			return user;

		HashMap<String, ServerItemInfo> items = new HashMap<String, ServerItemInfo>();
		// ServerList is an object of name to address. Each entry becomes one item with its name
		// and address, each used twice, and 0 as its number.
		JSONObject servers = json.optJSONObject("ServerList");
		if (servers != null) {
			Iterator<String> names = servers.keys();
			while (names.hasNext()) {
				String name = names.next();
				String address = servers.optString(name);
				items.put(name, new ServerItemInfo(name, address, 0, address, name));
			}
		}
		// The new list replaces the old one completely, so a server missing from this reply falls
		// back to the login server afterwards.
		ServerListInfo serverList = new ServerListInfo();
		serverList.setServerItems(items);
		SessionInfo session = new SessionInfo();
		// optString yields "" when the reply has no SessionID.
		session.setSessionID(json.optString("SessionID"));
		session.setInternalUserID(user.getInternalUserID());
		session.setLastUpdateTime(new Date());

		// These three are set only after the whole reply has been read, so an exception above
		// leaves the earlier state intact.
		contextInfo.setUser(user);
		contextInfo.setServerList(serverList);
		contextInfo.setSession(session);
		return user;
	}

	/**
	 * params is the form text "op=..&m=..&..." with Uri.encode'd values; type 0 check, 1 SMS code, 2 voice code, 3 register.
	 */
	public RegisterResultInfo Register(String params, int type) throws AppException, IOException {
		// Splits on '&' and only at the first '=' in each pair. Pairs with no '=' or an empty name
		// are dropped. Values are decoded because http_post encodes them again. Example:
		// "op=1&m=a%26b" gives {op:"1", m:"a&b"} in that order.
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
		}
		// Types 1 and 2 go to the SMS endpoint, and 0, 3 or any other value to the register
		// endpoint. The type itself is not sent, so the form fields must tell the server what to
		// do.
		String path = (type == 1 || type == 2) ? ConstValue.Url_MSendSMS : ConstValue.Url_MRegister;
		JSONObject json = ApiClient.postJson(GetUrlWithServer("AuthServer", path), form, null);
		RegisterResultInfo result = new RegisterResultInfo();
		// Missing fields read as 0 or "".
		result.setStatus(json.optInt("Status"));
		result.setMsg(json.optString("msg"));
		result.setDuration(json.optInt("Duration"));
		return result;
	}

	/** Uploads a new avatar; on success the user's UserPhoto becomes the returned URL. */
	public Result updatePortrait(File portrait) throws AppException, IOException {
		Map<String, File> files = new HashMap<String, File>();
		files.put("portrait", portrait);
		Result res = Result.parse(ApiClient.postJson(
				GetUrlWithServer("AuthServer", ConstValue.Url_UpdatePortrait + "?cid=" + cid()), null, files));
		if (res.OK()) {
			// The returned data is the text that Result.parse kept, so the cast to String holds
			// whenever it is non-null.
			if (contextInfo.getUser() != null && res.getResultData() != null)
				contextInfo.getUser().setUserPhoto((String) res.getResultData());
			// The fixed success text is used only when the server sent no message of its own.
			if (res.getErrorMessage() == null || res.getErrorMessage().isEmpty())
				res.setErrorMessage("头像上传成功");
		}
		return res;
	}

	/** Uploads a file for a page (ResUpload); Data is the stored file's URL. */
	public Result uploadFile(File file, int uploadId, String ext) throws AppException, FileNotFoundException {
		// Checked before any request, so a missing file surfaces as FileNotFoundException rather
		// than as the network AppException that http_post would raise.
		if (file == null || !file.exists())
			throw new FileNotFoundException(String.valueOf(file));
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		// The template is filled with upload id, cid and the encoded extension, in that order; a
		// null extension becomes "".
		String path = String.format(ConstValue.Url_UploadFile, uploadId, cid(), Uri.encode(ext == null ? "" : ext));
		return Result.parse(ApiClient.postJson(GetUrlWithServer("FileService", path), null, files));
	}

	/** Posts an ajax "data" text to the third-party handler. Failures come back as a Result. */
	public Result getThirdPartyData(String json) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("data", json);
		try {
			// An AppException becomes a Result with code -1 and the exception's message instead of
			// being thrown.
			return Result.parse(ApiClient.postJson(
					GetUrlWithServer("ThirdParty", String.format(ConstValue.URL_GET_Thirdparty, cid())), form, null));
		} catch (AppException e) {
			return new Result(-1, e.getMessage(), null);
		}
	}

	/** Adds share credit, on a worker thread. */
	public void addCredit() {
		// The URL, including cid, is built on the calling thread before the worker starts;
		// failures are only printed.
		final String url = GetUrlWithServer("AuthServer", ConstValue.Url_AddCredit + "?cid=" + cid() + "&type=share");
		new Thread() {
			public void run() {
				try {
					ApiClient.http_get(url);
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Ends the session on the server (worker thread), turns auto-login off and drops the user's option sectors. */
	public void Logout(Activity activity) {
		final String url = GetUrlWithServer("AuthServer", ConstValue.Url_Logout + "?cid=" + cid());
		// Auto-login and the option sectors are cleared at once on the calling thread, before the
		// server hears of the logout.
		setIsAutoLogin(false);
		MyOptionsSectorMgr.current().setSectors(new HashMap<String, MyOption>());
		MyOptionsSectorMgr.current().setCurrentSectorID("");
		new Thread() {
			public void run() {
				try {
					ApiClient.http_get(url);
				} catch (AppException e) {
					e.printStackTrace();
				}
				// Cookies are cleared only after the logout request has finished, whether it
				// succeeded or not, so that request still carries the session cookies.
				ApiClient.cleanCookie();
			}
		}.start();
	}

	/**
	 * Called when Main comes back: after more than ConstValue.long_Gesture_LeaveTime in the
	 * background, a user with a gesture password must draw it again.
	 */
	public void CheckOnlineTime(Activity activity) {
		// Reading and resetting first means one background gap triggers at most one check.
		long idle = idleTime;
		idleTime = 0;
		if (idle <= ConstValue.long_Gesture_LeaveTime || contextInfo.getUser() == null)
			return;
		try {
			// The gesture password is kept in the disk cache under "gesturepwd" plus cid. An empty
			// value, or any read error including a never-saved key, means no gesture is set and no
			// lock screen opens.
			if (getDiskCache("gesturepwd" + cid()).isEmpty())
				return;
		} catch (IOException e) {
			return;
		}
		// The action is reset to None so that the lock screen opens no other page after a
		// successful draw.
		setGesture_action(ConstValue.enumGesture_Action_None);
		activity.startActivity(new Intent(activity, GestureLockMain.class));
	}

	/** Refreshes the session (worker thread) once it is older than ConstValue.long_PageLeaveTime. */
	public void CheckUpdateSession() {
		final SessionInfo session = contextInfo.getSession();
		// No session means nothing to refresh, and a session with no update time is always
		// refreshed. Otherwise its age in milliseconds is compared with long_PageLeaveTime.
		if (session == null || (session.getLastUpdateTime() != null
				&& System.currentTimeMillis() - session.getLastUpdateTime().getTime() <= ConstValue.long_PageLeaveTime))
			return;
		new Thread() {
			public void run() {
				try {
					session.UpdateSession(AppContext.this);
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Both public search methods use this. The body is decoded as UTF-8 and parsed as a JSON
	 * array, and encoding or JSON errors become parse AppExceptions.
	 */
	private JSONArray search(String secType, String subType, String text, int page, int size) throws AppException {
		String url = GetUrlWithServer("AutoComplete", String.format("%s?type=%s&subtype=%s&key=%s&page=%d&size=%d",
				ConstValue.Url_AutoComplete, Uri.encode(secType), Uri.encode(subType), Uri.encode(text), page, size));
		try {
			return new JSONArray(new String(ApiClient.http_get(url), "UTF-8"));
		} catch (JSONException e) {
			throw AppException.parse(e);
		} catch (IOException e) {
			throw AppException.parse(e);
		}
	}

	/** Search results grouped by type: [{type, title, count, items:[{key, value}]}]. */
	public JSONArray getSearchType(String secType, String subType, String text, int page, int size) throws AppException {
		// Sends the same request as getSearchList; the two differ only in the arguments their
		// callers pass.
		return search(secType, subType, text, page, size);
	}

	/** One page of one type's results, in the same form as getSearchType. */
	public JSONArray getSearchList(String secType, String subType, String text, int page, int size) throws AppException {
		return search(secType, subType, text, page, size);
	}

	/** A MessageWeb ajax call; params are ready-made JSON array elements. Null on failure. */
	public JSONObject getMessageCenterData(String methodAlias, String params) {
		// The method alias and params are inserted into the content template, and the result is
		// URL-encoded as a whole before being appended to the base path.
		String data = String.format(ConstValue.URL_MESSAGECENTER_CONTENT, methodAlias, params);
		try {
			return ApiClient.getJson(GetUrlWithServer("MessageWeb", ConstValue.URL_MESSAGECENTER_BASE + Uri.encode(data)));
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The whole reply is held in memory, so the stream supports available() and reset(). A failure
	 * gives an empty stream with available() equal to 0.
	 */
	private InputStream hqData(String query) {
		try {
			return new ByteArrayInputStream(ApiClient.http_get(
					GetUrlWithServer("HQServer", ConstValue.Url_HQDataHandler + "?" + query)));
		} catch (AppException e) {
			e.printStackTrace();
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	/**
	 * HQ data ("his" series or "real" values): the gzip reply, fully read, so the caller can
	 * check available() and reset() before unzipping. Empty on failure.
	 */
	public InputStream GetHQDataQueue(String op, String secID, String secType, String cid, String items,
			String start, String end, boolean addCode) {
		// Every text value is Uri.encoded; %b writes addCode as "true" or "false".
		return hqData(String.format("op=%s&secid=%s&sectype=%s&cid=%s&items=%s&start=%s&end=%s&addcode=%b",
				Uri.encode(op), Uri.encode(secID), Uri.encode(secType), Uri.encode(cid), Uri.encode(items),
				Uri.encode(start), Uri.encode(end), addCode));
	}

	/** The BetaCode → SectorID table (gzip), as GetHQDataQueue. */
	public InputStream GetHQSectorData() {
		return hqData("op=sector");
	}
}
