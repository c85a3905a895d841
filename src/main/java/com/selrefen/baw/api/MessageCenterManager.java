/*
 * Sends message-center commands for the signed-in user through AppContext.getMessageCenterData and
 * reports each reply to a caller's Handler. setAppContext must be called first. Until then, or
 * while the context has no user, every request method returns at once and posts nothing. Each
 * request runs on a new thread and builds an argument string that starts with the user's internal
 * ID in quotes. It then posts a Message whose what code marks the request, with the JSON reply in
 * obj. A null handler still lets the request run, but nothing is posted.
 */
package com.selrefen.baw.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterManager {
	/**
	 * Static and read by the worker threads, so it must be set before any request is made.
	 */
	private static AppContext mAppContext;

	private static MessageCenterManager messageCenterManager = null;

	public static void setAppContext(AppContext appContext) {
		mAppContext = appContext;
	}

	/**
	 * 获取MessageCenterManager的单例
	 * 
	 * @return
	 */
	public static MessageCenterManager current() {
		// Built on the first call and reused after that; the constructor stays public, so any
		// other instance shares the same static context.
		if (messageCenterManager == null)
			messageCenterManager = new MessageCenterManager();
		return messageCenterManager;
	}

	/**
	 * 将某条消息设置为已阅读；如果没有消息，则将所有消息设置为已阅读状态
	 * 
	 * @param msgid
	 * @param handler
	 */
	public void setMsgReaded(final String msgid, final Handler handler) {
		if (MessageCenterManager.mAppContext == null
				|| MessageCenterManager.mAppContext.getContextInfo().getUser() == null)
			return;
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					JSONObject response;
					// An empty msgid marks all messages read with what 1; otherwise only that
					// message is marked, with what -1. For user 42 and msgid abc the arguments are
					// "42","abc".
					if (StringUtils.isEmpty(msgid)) {
						response = MessageCenterManager.mAppContext
								.getMessageCenterData(
										"SetAllMsgReaded",
										String.format(
												"\"%d\"",
												MessageCenterManager.mAppContext
														.getContextInfo()
														.getUser()
														.getInternalUserID()));
						message.what = 1;
					} else {
						response = MessageCenterManager.mAppContext
								.getMessageCenterData(
										"SetMsgReaded",
										String.format(
												"\"%d\",\"%s\"",
												MessageCenterManager.mAppContext
														.getContextInfo()
														.getUser()
														.getInternalUserID(),
												msgid));
						message.what = -1;
					}
					// A null reply or null Data returns before sendMessage, so the handler hears
					// nothing for that failure.
					if (response == null || response.isNull("Data")) {
						return;
					}
					// arg1 is 1 only when Data reads as true. If Data cannot be read as a boolean,
					// the JSONException is caught and the message still goes out with its what
					// code, arg1 0 and obj null.
					if (response.has("Data")
							&& response.getBoolean("Data") == true) {
						message.arg1 = 1;
					} else {
						message.arg1 = 0;
					}
					Log.v("setMsgReaded", response.toString());
					message.obj = response;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 获取消息列表，按照传入的参数进行分页
	 * 
	 * @param kind
	 * @param pageindex
	 * @param pagesize
	 * @param handler
	 */
	public void getMsgList(final int kind, final int pageindex,
			final int pagesize, final Handler handler) {
		if (MessageCenterManager.mAppContext == null
				|| MessageCenterManager.mAppContext.getContextInfo().getUser() == null)
			return;
		// what 2 goes out at once, before the request starts. what 3 follows with the reply, which
		// is null when the request failed.
		if (handler != null) {
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}
		new Thread() {
			public void run() {
				// Page values follow the quoted user ID without quotes: user 42, kind 1, page 0
				// and size 20 give "42", 1, 0, 20.
				JSONObject response = MessageCenterManager.mAppContext
						.getMessageCenterData(
								"GetMsg2",
								String.format(
										"\"%d\", %d, %d, %d",
										MessageCenterManager.mAppContext
												.getContextInfo().getUser()
												.getInternalUserID(), kind,
										pageindex, pagesize));
				if (handler != null) {
					Message message = new Message();
					message.what = 3;
					message.obj = response;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 获取未阅读的消息的数目
	 * 
	 * @param handler
	 */
	public void getMsgCount(final Handler handler) {
		if (MessageCenterManager.mAppContext == null
				|| MessageCenterManager.mAppContext.getContextInfo().getUser() == null)
			return;
		new Thread() {
			public void run() {
				JSONObject response = MessageCenterManager.mAppContext
						.getMessageCenterData(
								"NewMsgCount",
								String.format(
										"\"%d\"",
										MessageCenterManager.mAppContext
												.getContextInfo().getUser()
												.getInternalUserID()));
				// Unlike getMsgList, a missing reply or null Data posts nothing.
				if (response == null || response.isNull("Data")) {
					return;
				}
				if (handler != null) {
					Message message = new Message();
					message.what = 4;
					try {
						// Data 5 gives arg1 1 and arg2 5, while Data 0 or below leaves both at 0.
						// If Data cannot be read as an int, the message still goes out with arg1 0
						// and the reply in obj.
						if (response.has("Data")
								&& response.getInt("Data") > 0) {
							message.arg1 = 1;
							message.arg2 = response.getInt("Data");
						} else {
							message.arg1 = 0;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					message.obj = response;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	public void delMsg(final String msgid, final Handler handler) {
		if (MessageCenterManager.mAppContext == null
				|| MessageCenterManager.mAppContext.getContextInfo().getUser() == null)
			return;
		new Thread() {
			public void run() {
				JSONObject response = MessageCenterManager.mAppContext
						.getMessageCenterData(
								"DelMsg",
								String.format(
										"\"%d\", \"%s\"",
										MessageCenterManager.mAppContext
												.getContextInfo().getUser()
												.getInternalUserID(), msgid));
				// The reply is posted as what 5 without any flag taken from Data, so the caller
				// reads the outcome from obj.
				if (response == null || response.isNull("Data")) {
					return;
				}
				Log.v("delMsg", response.toString());
				if (handler != null) {
					Message message = new Message();
					message.what = 5;
					message.obj = response;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	public void ReceivedMsg(final String msgid, final Handler handler) {
		if (MessageCenterManager.mAppContext == null
				|| MessageCenterManager.mAppContext.getContextInfo().getUser() == null)
			return;
		new Thread() {
			public void run() {
				// Same pattern as delMsg with what 6; the arguments add a third, empty quoted
				// field after msgid.
				JSONObject response = MessageCenterManager.mAppContext
						.getMessageCenterData(
								"ReceivedMsg",
								String.format(
										"\"%d\", \"%s\", \"\"",
										MessageCenterManager.mAppContext
												.getContextInfo().getUser()
												.getInternalUserID(), msgid));
				if (response == null || response.isNull("Data")) {
					return;
				}
				if (handler != null) {
					Message message = new Message();
					message.what = 6;
					message.obj = response;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	public void GetPushMsg(final Handler handler) {
		if (MessageCenterManager.mAppContext == null
				|| MessageCenterManager.mAppContext.getContextInfo().getUser() == null)
			return;
		new Thread() {
			public void run() {
				JSONObject response = MessageCenterManager.mAppContext
						.getMessageCenterData(
								"GetPushMsg",
								String.format(
										"\"%d\"",
										MessageCenterManager.mAppContext
												.getContextInfo().getUser()
												.getInternalUserID()));
				// Takes only the user ID; a null reply or null Data posts nothing, otherwise what
				// 7 carries the reply.
				if (response == null || response.isNull("Data")) {
					return;
				}
				Log.v("GetPushMsg", response.toString());
				if (handler != null) {
					Message message = new Message();
					message.what = 7;
					message.obj = response;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
