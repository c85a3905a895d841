/*
 * Receives push broadcasts and turns payload messages into status-bar notifications. A payload
 * that arrives while appContext has no current activity is only stored through setGetuiMessage.
 * Otherwise a feedback receipt is sent, and sendMessage parses the JSON, bumps the shared static
 * seqid and calls initSystemNotify. initSystemNotify picks the target screen from the message
 * type, and makeIntentStack puts a root screen, chosen by isAppOnForeground, beneath it. A client
 * ID broadcast is saved to appContext when one is set.
 */
package com.selrefen.baw.api;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.AppStart;
import com.selrefen.baw.R;
import com.selrefen.baw.ui.BaseActivity;
import com.selrefen.baw.ui.Login;
import com.selrefen.baw.ui.Main;
import com.selrefen.baw.ui.MessageBox;
import com.selrefen.baw.utils.StringUtils;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles push SDK broadcasts, dispatching on the "action" extra. SetAppContext must run before a
 * payload broadcast arrives, because the 10001 branch reads appContext without a check.
 */
public class AppGetuiReceiver extends BroadcastReceiver {
	/**
	 * Shared by every receiver instance; it is set from outside through SetAppContext and never
	 * cleared here.
	 */
	private static AppContext appContext;

	public static void SetAppContext(AppContext context) {
		appContext = context;
	}

	/**
	 * Shared counter used as both the notification id and the PendingIntent request code, so each
	 * payload gets its own notification and pending intent; it starts at 0 and is first used as 1.
	 */
	private static int seqid = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// getInt returns 0 when there is no action extra, which falls to default and does
			// nothing.
			switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传（payload）数据
				byte[] payload = bundle.getByteArray("payload");
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				// With no current activity there is nothing to build a notification from, so the
				// payload is kept together with its taskid and messageid, and no feedback receipt
				// is sent.
				if (appContext.getCurrentActivity() == null) {
					// 没有当前界面时先保存消息
					if (payload != null) {
						// The bytes are decoded with the platform default charset.
						String data = new String(payload);
						MessageItem item = new MessageItem();
						item.message = data;
						item.messageId = messageid;
						item.taskId = taskid;
						appContext.setGetuiMessage(item);
					}
				} else {
					// 第三方回执调用接口
					PushManager.getInstance()
							.sendFeedbackMessage(context, taskid, messageid,
									90001);
					// The receipt above is sent before payload is checked, so it goes out even
					// when payload is null.
					if (payload != null) {
						sendMessage(new String(payload));
					}
				}
				break;
			case 10002:
				// 获取ClientID(CID)并保存
				String cid = bundle.getString("clientid");
				// Unlike the payload branch, this one tolerates a missing appContext and simply
				// drops the ID.
				if (appContext != null) {
					appContext.setGetuiClientID(cid);
				}
				break;
			case 10007:
				// 接收sdk状态通知
				bundle.getBoolean("onlineState");
				break;
			case 10009:
				// 标签设置结果
				bundle.getString("sn");
				// Every parsed code reaches the default case, so no value is acted on.
				switch (Integer.valueOf(bundle.getString("code"))) {
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns true only when a current activity exists and the running-process list has an entry
	 * named after the app's package with foreground importance; a null list or no current activity
	 * gives false.
	 */
	public boolean isAppOnForeground() {
		boolean isForeground = false;
		if (appContext.getCurrentActivity() != null) {
			ActivityManager am = (ActivityManager) appContext
					.getCurrentActivity().getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			String packageName = appContext.getCurrentActivity()
					.getApplicationContext().getPackageName();
			List<ActivityManager.RunningAppProcessInfo> appProcesses = am
					.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isForeground = true;
					break;
				}
			}
		}
		return isForeground;
	}

	/**
	 * Builds a two-entry back stack so that Back from the opened screen lands inside the app. The
	 * root is Main, carrying the same extras but the url (which Main would open a second time), when
	 * the app is in the foreground; otherwise it is AppStart. makeRestartActivityTask clears the
	 * existing task first.
	 */
	Intent[] makeIntentStack(Context context,Intent intent) {
		Intent[] intents = new Intent[2];
		if(this.isAppOnForeground()){
			intents[0] = Intent.makeRestartActivityTask(new ComponentName(context,Main.class));
			if(intent.hasExtra("title")){
				intents[0].putExtra("title",intent.getStringExtra("title"));
			}
			if(intent.hasExtra("messageid")){
				intents[0].putExtra("messageid",intent.getStringExtra("messageid"));
			}
			if(intent.hasExtra("message")){
				intents[0].putExtra("message",intent.getStringExtra("message"));
			}
			if(intent.hasExtra("content")){
				intents[0].putExtra("content",intent.getStringExtra("content"));
			}
		}else{
			intents[0] = Intent.makeRestartActivityTask(new ComponentName(context,AppStart.class));
		}
		// The caller's intent is last, so it is the screen shown on top of the root.
		intents[1] = intent;
		return intents;
	}
	/**
	 * Null or empty data is ignored. Type 1 uses Content as both title and content and goes to
	 * MessageBox; any other type is sent as "2" with Url as content, showing Content unless it is
	 * empty or the text "null", then Title. E.g.
	 * {"Type":2,"Content":"","Title":"T","Url":"u","MessageID":"m"} shows T and opens u.
	 */
	private void sendMessage(String data) {
		if (!StringUtils.isNullOrEmpty(data)) {
			try {
				// 有当前界面时先发送广播
				if (appContext.getCurrentActivity() != null) {
					Intent intent = new Intent("getui_action");
					intent.putExtra("DataType", 1);
					// This broadcast carries only DataType 1 and is sent before parsing, so
					// listeners get it even when the JSON turns out to be invalid.
					appContext.getCurrentActivity().sendBroadcast(intent);
				}
				JSONObject json = new JSONObject(data);
				// Incremented before any field is read, so a payload that later throws still uses
				// up an id.
				seqid++;
				if (json.getInt("Type") == 1) {
					initSystemNotify(seqid, "1", json.getString("Content"),
							json.getString("Content"),
							json.getString("MessageID"));
				} else {
					if (json.has("Content")) {
						if (!StringUtils.isNullOrEmpty(json.getString("Content"))
								&& !json.getString("Content").equals("null")) {
							initSystemNotify(seqid, "2",
									json.getString("Content"),
									json.getString("Url"),
									json.getString("MessageID"));
						} else {
							initSystemNotify(seqid, "2",
									json.getString("Title"),
									json.getString("Url"),
									json.getString("MessageID"));
						}
					} else
						initSystemNotify(seqid, "2", json.getString("Title"),
								json.getString("Url"),
								json.getString("MessageID"));
				}
			} catch (JSONException e) {
				// A missing Type, Content, Url, Title or MessageID key lands here, and no
				// notification is shown.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing without a current activity, whose context supplies the notification service and
	 * resources. MType "1" opens MessageBox, "2" or "3" opens the getui_action activity with url
	 * and title extras, and any other value opens Login; each target is wrapped by
	 * makeIntentStack.
	 */
	protected void initSystemNotify(int seqid,String MType, String title, String content,
			String msgid) {
		if (appContext.getCurrentActivity() != null) {
			BaseActivity context = appContext.getCurrentActivity();
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// 定义Notification的各种属性
			int icon = R.drawable.logo24px; // 通知图标
			CharSequence tickerText = title; // 状态栏显示的通知文本提示
			CharSequence contentTitle = context.getResources().getString(
					R.string.app_name_new); // 通知栏标题
			CharSequence contentText = title; // 通知栏内容
			Intent notificationIntent = null; // 点击该通知后要跳转的Activity
			PendingIntent contentIntent = null;
			if(MType.equals("1")){
				notificationIntent = new Intent(context, MessageBox.class);
				if(notificationIntent.hasExtra("message")){
					notificationIntent.removeExtra("message");
				}
				if(notificationIntent.hasExtra("content")){
					notificationIntent.removeExtra("content");
				}
				if(notificationIntent.hasExtra("messageid")){
					notificationIntent.removeExtra("messageid");
				}
				
				notificationIntent.putExtra("message", title);
				notificationIntent.putExtra("content", content);
				notificationIntent.putExtra("messageid", msgid);
				// FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request
				// code and creates a new one.
				contentIntent = PendingIntent.getActivities(context, seqid,
						makeIntentStack(context,notificationIntent) , PendingIntent.FLAG_CANCEL_CURRENT);
			}else if(MType.equals("3")||MType.equals("2")){
				// Passed to getActivities, so this action must resolve to an activity (PopupWeb, in the manifest).
				notificationIntent = new Intent("getui_action");
				notificationIntent.putExtra("DataType", 1);
				// NEW_TASK is set on the intent itself; CLEAR_WHEN_TASK_RESET marks this screen
				// for removal when the task is reset from the launcher.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				if(notificationIntent.hasExtra("url")){
					notificationIntent.removeExtra("url");
				}
				if(notificationIntent.hasExtra("title")){
					notificationIntent.removeExtra("title");
				}
				if(notificationIntent.hasExtra("messageid")){
					notificationIntent.removeExtra("messageid");
				}
				
				notificationIntent.putExtra("url", content);
				notificationIntent.putExtra("title", title);
				notificationIntent.putExtra("messageid", msgid);
				
				// FLAG_UPDATE_CURRENT keeps an existing pending intent with this request code and
				// replaces its extras with the new ones.
				contentIntent = PendingIntent.getActivities(context, seqid,
						makeIntentStack(context,notificationIntent) , PendingIntent.FLAG_UPDATE_CURRENT);
			}else{
				notificationIntent = new Intent(context, Login.class);
				if(notificationIntent.hasExtra("messageid")){
					notificationIntent.removeExtra("messageid");
				}
				notificationIntent.putExtra("messageid", msgid);
				contentIntent = PendingIntent.getActivities(context, seqid,
						makeIntentStack(context,notificationIntent) , PendingIntent.FLAG_CANCEL_CURRENT);
			}
			
			// The second setTicker replaces the first, so the ticker shows the app name plus a
			// fixed suffix rather than the title; setNumber shows the running seqid.
			Notification notify = new Notification.Builder(context)
					.setAutoCancel(true).setTicker(tickerText)
					.setSmallIcon(icon)
					.setTicker(context.getResources().getString(R.string.app_name_new)+"有一条新消息。")
					.setContentTitle(contentTitle)
					.setContentText(contentText).setContentIntent(contentIntent).setNumber(seqid).getNotification();
			// Because seqid differs per message, each one adds a new entry instead of replacing
			// the previous one.
			mNotificationManager.notify(seqid, notify);
		}
	}

	/**
	 * Being a non-static inner class, each MessageItem holds a reference to the receiver instance
	 * that created it.
	 */
	public class MessageItem {
		public String message;
		public String taskId;
		public String messageId;
	}
}
