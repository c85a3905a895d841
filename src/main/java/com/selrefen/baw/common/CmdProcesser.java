package com.selrefen.baw.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.btrs.BTWebView;
import com.selrefen.baw.btrs.ParamTable;
import com.selrefen.baw.common.ConstValue.EnumModuleID;
import com.selrefen.baw.rank.RankConfig;
import com.selrefen.baw.ui.BaseActivity;
import com.selrefen.baw.ui.Friends;
import com.selrefen.baw.ui.GestureLockMain;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.MessageCenterMain;
import com.selrefen.baw.ui.MyOptionsList;
import com.selrefen.baw.ui.PopupWeb;
import com.selrefen.baw.ui.Product;
import com.selrefen.baw.ui.RankList;
import com.selrefen.baw.ui.Search;
import com.selrefen.baw.ui.SecurityViews;
import com.selrefen.baw.ui.SettingUser;
import com.selrefen.baw.ui.Tools;
import com.selrefen.baw.ui.TopicFundList;
import com.selrefen.baw.utils.TradeUtils;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Opens a module by its id: a screen, a web page in PopupWeb, a tab of Main (through the handler
 * Main hands to AppContext.SetMainHandler: 1 trade tab, 2 customer tab + refresh, 3 tab arg1), or
 * an upload/scanner of UploadPhotoManager. The context may be the Application, so screens started
 * from a non-Activity context get FLAG_ACTIVITY_NEW_TASK.
 */
public class CmdProcesser {

	/** Gets a module's result back, e.g. an upload's url for the page that asked for it. */
	public interface CallModuleCallback {
		void Callback(EnumModuleID moduleId, Hashtable<String, String> args);
	}

	public void CallModule(EnumModuleID moduleId, Hashtable<String, String> args, Context ctx) {
		CallModule(moduleId, args, ctx, null);
	}

	public void CallModule(EnumModuleID moduleId, Hashtable<String, String> args, Context ctx,
			CallModuleCallback callback) {
		// With no id there is nothing to open. A null args table is replaced by an empty one, so
		// the switch below can read and add keys without null checks.
		if (moduleId == null) {
			return;
		}
		if (args == null) {
			args = new Hashtable<String, String>();
		}
		// The application object is used whatever ctx is. It supplies the server URLs, the user
		// info and the main handler for the cases below.
		AppContext app = (AppContext) ctx.getApplicationContext();
		switch (moduleId) {
		case enumModuleID_Open_Popup_Web: {
			String url = args.get("url");
			if (url != null && url.toLowerCase().startsWith("api://")) {
				performApiUrl(ctx, url);
			} else {
				start(ctx, PopupWeb.class, args);
			}
			break;
		}
		case enumModuleID_Search:
		case enumModuleID_AskProduct:
			start(ctx, Search.class, args);
			break;
		case enumModuleID_MyOptions:
			start(ctx, MyOptionsList.class, args);
			break;
		case enumModuleID_TopicFunds:
			start(ctx, TopicFundList.class, args);
			break;
		case enumModuleID_FundRank:
			start(ctx, RankList.class, args);
			break;
		case enumModuleID_GotoFundRank:
			start(ctx, Product.class, args);
			break;
		case enumModuleID_FundDiagnose:
			openFundDiagnose(ctx, app, args);
			break;
		case enumModuleID_Tools_Main:
			start(ctx, Tools.class, args);
			break;
		case enumModuleID_MessageCenter:
		case enumModuleID_Main_TabPage5:
			start(ctx, MessageCenterMain.class, args);
			break;
		case enumModuleID_UserEdit:
		case enumModuleID_Setting:
			start(ctx, SettingUser.class, args);
			break;
		case enumModuleID_Recommend:
			start(ctx, Friends.class, args);
			break;
		case enumModuleID_BetaPortfolio:
			openWeb(ctx, app.GetUrlWithServer("WeixinWeb", String.format(ConstValue.URL_BetaPortfolio, cid(app))));
			break;
		case enumModuleID_Alert:
			openWeb(ctx, app.GetUrlWithServer("WeixinWeb", String.format(ConstValue.URL_FPAlert, cid(app))));
			break;
		case enumModuleID_Tools_Online:
			openWeb(ctx, app.GetUrlWithServer("HomeMWeb", String.format(ConstValue.URL_Tools_FundExam, cid(app))));
			break;
		case enumModuleID_Tools_WeiMarket:
			openWeb(ctx, app.GetUrlWithServer("WeixinWeb", String.format(ConstValue.URL_Tools_WeiMarket, cid(app))));
			break;
		case enumModuleID_Tools_MarketUnscramble:
			openWeb(ctx, app.GetUrlWithServer("MarketWeb", String.format(ConstValue.URL_Tools_MarketUnscramble, cid(app))));
			break;
		case enumModuleID_Calc:
			openWeb(ctx, app.GetUrlWithServer("HomeMWeb", String.format(ConstValue.URL_Tools_Calc, cid(app))));
			break;
		case enumModuleID_Tools_Compare:
			openWeb(ctx, app.GetUrlWithServer("HomeMWeb", String.format(ConstValue.URL_Tools_FundCompare, cid(app))));
			break;
		case enumModuleID_Tools_MarketNews:
			openWeb(ctx, app.GetUrlWithServer("MarketWeb", String.format(ConstValue.URL_Tools_MarketNews, cid(app))));
			break;
		case enumModuleID_Trade_Calender:
			openWeb(ctx, app.GetUrlWithServer("MarketWeb", String.format(ConstValue.URL_TradeCalender, cid(app))));
			break;
		case enumModuleID_MyPerformance:
			openWeb(ctx, app.GetUrlWithServer("WeixinWeb", String.format(ConstValue.Url_MyPerformance, cid(app))));
			break;
		case enumModuleID_User_InfoCheck:
			openWeb(ctx, app.GetUrlWithServer("AuthMServer", String.format(ConstValue.URL_User_InfoCheck, cid(app))));
			break;
		case enumModuleID_UserFeedback:
			openWeb(ctx, app.GetUrlWithServer("AuthServer", ConstValue.Url_FeedBack));
			break;
		case enumModuleID_Trade_OrderList: {
			// The format takes the user's two trade flags and the trade URL parameters built from
			// the internal user id.
			String url = String.format(ConstValue.URL_TradeOrderList,
					app.getContextInfo().getUser().getTradeFlag(),
					app.getContextInfo().getUser().getFundTradeFlag(),
					TradeUtils.getTradeUrlParams(cid(app)));
			if (args.containsKey("pagetype")) {
				// The pagetype value is appended as given, without URL encoding.
				url += "&pagetype=" + args.get("pagetype");
			}
			openWeb(ctx, app.GetHttpsUrlWithServer("FundTrade", url));
			break;
		}
		// These pages open after the gesture password (GestureLockMain opens the action's page).
		case enumModuleID_Menu_Commision:
			openGesture(ctx, app, ConstValue.enumGesture_Action_CommisionCenter);
			break;
		case enumModuleID_Menu_BankCards:
			openGesture(ctx, app, ConstValue.enumGesture_Action_BankCards);
			break;
		case enumModuleID_Menu_FundCenter:
			openGesture(ctx, app, ConstValue.enumGesture_Action_FundCenter);
			break;
		case enumModuleID_PhoneCall:
			callPhone(ctx, args.get("phone"));
			break;
		case enumModuleID_RefreshFP:
			sendMain(app, 2, 0);
			break;
		case enumModuleID_Main_TabPage1:
			sendMain(app, 3, 0);
			break;
		case enumModuleID_Main_TabPage2:
			sendMain(app, 3, 2);
			break;
		case enumModuleID_Main_TabPage3:
		case enumModuleID_Main_TabPage6:
			sendMain(app, 3, 4);
			break;
		case enumModuleID_Main_TabPage4:
			sendMain(app, 1, 0);
			break;
		case enumModuleID_Upload_Photo:
		case enumModuleID_Tools_STLiveness:
		case enumModuleID_Tools_IDScanner:
		case enumModuleID_Tools_BankCardScanner:
			// The manager is given the calling screen only when the caller is a BaseActivity. For
			// any other context it is not set here.
			if (ctx instanceof BaseActivity) {
				UploadPhotoManager.current().setMain((BaseActivity) ctx);
			}
			UploadPhotoManager.current().upload(moduleId, args, callback);
			break;
		case enumModuleID_Upload_Media:
			if (ctx instanceof BaseActivity) {
				UploadPhotoManager.current().setMain((BaseActivity) ctx);
			}
			UploadPhotoManager.current().uploadMedia(moduleId, args, callback);
			break;
		case enumModuleID_Logout: {
			// The Activity passed to Logout is ctx when it is one, else the app's current
			// activity.
			app.Logout(ctx instanceof Activity ? (Activity) ctx : app.getCurrentActivity());
			Intent intent = new Intent(ctx, Login.class);
			// NEW_TASK together with CLEAR_TASK starts Login in a fresh task with the existing
			// activities of that task cleared, so Back cannot return to a logged-in screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			ctx.startActivity(intent);
			break;
		}
		case enumModuleID_CheckAPPUpdate:
			UpdateManager.getUpdateManager().checkAppUpdate(ctx, true);
			break;
		default:
			break;
		}
	}

	/**
	 * The page's `open` call: args hold moduleId (read through its lower-case key) and the module's
	 * arguments; with a callbackId the module's result goes back to the page as a JSON object.
	 */
	public void performOpenCmd(Context ctx, ParamTable args, final BTWebView caller) {
		CallModuleCallback callback = null;
		if (args.containsKey("callbackid") && caller != null) {
			// A callbackid that is not a number throws NumberFormatException out of this method
			// before any module opens. Without a caller web view no callback is made, even if an
			// id is given.
			final int callbackId = Integer.parseInt(args.get("callbackid"));
			callback = new CallModuleCallback() {
				@Override
				public void Callback(EnumModuleID moduleId, Hashtable<String, String> result) {
					// The module's result table becomes one JSON object, which is the page's
					// callback argument.
					caller.returnResult(callbackId, new JSONObject(result));
				}
			};
		}
		openModule(ctx, args, callback);
	}

	/**
	 * A `!command` URL: cmdstring is `!command?moduleid=<id>&<name>=<value>...`, opened like
	 * performOpenCmd without a callback.
	 */
	public void performCmd(Context ctx, String fn, ParamTable args) {
		String cmd = args.get("cmdstring");
		if (cmd == null) {
			return;
		}
		int q = cmd.indexOf('?');
		// Only the text after '?' is parsed. For example, !command?moduleid=12&url=a%2Fb gives
		// moduleid=12 and url=a/b. Without a '?', what follows the "!command" prefix is taken as
		// the query.
		openModule(ctx, parseArgs(q >= 0 ? cmd.substring(q + 1) : cmd.substring("!command".length())), null);
	}

	/** `api://open?moduleId=<id>&...` given as a page url opens that module. */
	private void performApiUrl(Context ctx, String url) {
		String rest = url.substring("api://".length());
		int q = rest.indexOf('?');
		// The first segment before '/' or '?' must be "open" in any case; for example,
		// open/x?moduleId=3 gives "open". A URL without a query is ignored.
		if (q >= 0 && rest.split("[/?]")[0].equalsIgnoreCase("open")) {
			openModule(ctx, parseArgs(rest.substring(q + 1)), null);
		}
	}

	/** Runs on the UI thread (the web view calls in from other threads). */
	private void openModule(final Context ctx, final ParamTable args, final CallModuleCallback callback) {
		final EnumModuleID moduleId;
		try {
			// If the moduleid is missing, is not a number, or cannot be turned into an id, this
			// throws. The call is then dropped silently and nothing opens.
			moduleId = EnumModuleID.valueOf(Integer.parseInt(args.get("moduleid").trim()));
		} catch (Exception e) {
			return;
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				CallModule(moduleId, args, ctx, callback);
			}
		};
		// On the UI thread the module opens before this method returns. From any other thread it
		// is posted, so the caller returns first and the module opens later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			run.run();
		} else {
			new Handler(Looper.getMainLooper()).post(run);
		}
	}

	private static ParamTable parseArgs(String query) {
		ParamTable table = new ParamTable();
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			// A pair needs a non-empty name before '='. Pairs such as "flag" or "=x" are skipped.
			if (i > 0) {
				try {
					// Only the value is URL-decoded, so "+" and %XX escapes change there but not
					// in the name. A value that fails to decode skips just that pair.
					table.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return table;
	}

	/**
	 * The internal user id fills the user placeholder of the web module URL formats.
	 */
	private static int cid(AppContext app) {
		return app.getContextInfo().getInternalUserID();
	}

	private static void start(Context ctx, Class<?> cls, Hashtable<String, String> args) {
		Intent intent = new Intent(ctx, cls);
		for (Map.Entry<String, String> e : args.entrySet()) {
			intent.putExtra(e.getKey(), e.getValue());
		}
		// Android requires NEW_TASK to start an activity from a context that is not an Activity,
		// such as the Application.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	private static void openWeb(Context ctx, String url) {
		Hashtable<String, String> args = new Hashtable<String, String>();
		args.put("url", url);
		start(ctx, PopupWeb.class, args);
	}

	/**
	 * SecurityViews with the F9 page of the product: manager (type 9, FM mode), insurance (16),
	 * bank product (15) or fund. The type is the search category, or on the rank and my-options
	 * lists the current rank type.
	 */
	private static void openFundDiagnose(Context ctx, AppContext app, Hashtable<String, String> args) {
		String type = args.get("type");
		// An explicit type always wins. For example, on RankList with an insurance rank type and
		// no type argument, type becomes "16", which selects the insurance URL on HomeMWeb.
		if (type == null && (ctx instanceof RankList || ctx instanceof MyOptionsList)) {
			RankConfig.ProductType t = RankConfig.Current().getRankType();
			type = t == RankConfig.ProductType.FundManager ? "9"
					: t == RankConfig.ProductType.Insurance ? "16"
					: t == RankConfig.ProductType.BankFinancial ? "15" : "2";
		}
		String server = "WeixinWeb";
		String fmt = ConstValue.URL_FundDiagnose;
		// Any type other than 9, 16 or 15, including null, keeps the fund diagnose URL on
		// WeixinWeb.
		if ("9".equals(type)) {
			fmt = ConstValue.URL_ManagerDiagnose;
			args.put("fm", "true");
		} else if ("16".equals(type)) {
			server = "HomeMWeb";
			fmt = ConstValue.URL_Insurance;
		} else if ("15".equals(type)) {
			server = "HomeMWeb";
			fmt = ConstValue.URL_BankFinancing;
		}
		// This changes the caller's table: url, and for managers fm, are added there and then sent
		// as extras. A missing betacode is formatted as the text "null".
		args.put("url", app.GetUrlWithServer(server, String.format(fmt, args.get("betacode"), cid(app))));
		if (!args.containsKey("betarating")) {
			args.put("betarating", "0");
		}
		start(ctx, SecurityViews.class, args);
	}

	private static void openGesture(Context ctx, AppContext app, int action) {
		// The action must be stored on the app before GestureLockMain starts, because that screen
		// opens the page for the stored action.
		app.setGesture_action(action);
		start(ctx, GestureLockMain.class, new Hashtable<String, String>());
	}

	/** Calls the given number, or the hotline; without the call permission it opens the dialer. */
	private static void callPhone(Context ctx, String phone) {
		if (phone == null || phone.isEmpty()) {
			phone = ConstValue.ServicePhone;
		}
		Uri uri = Uri.parse("tel:" + phone);
		try {
			// ACTION_CALL throws SecurityException without the call permission, and the same
			// number is then shown in the dialer instead. Both intents add NEW_TASK, so any
			// context can start them.
			ctx.startActivity(new Intent(Intent.ACTION_CALL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (SecurityException e) {
			ctx.startActivity(new Intent(Intent.ACTION_DIAL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	private static void sendMain(AppContext app, int what, int arg1) {
		Handler handler = app.getMainHandler();
		// Until Main has registered its handler the message is dropped. The second message
		// argument is always 0.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg1, 0));
		}
	}
}
