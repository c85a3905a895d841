// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager). No push service can be reached here.
// It talks to the app the way the service does, by broadcasts that api/AppGetuiReceiver reads
// (action ACTION, registered in the manifest; int extra "action"): initialize() hands out this
// install's client id (10002, "clientid"), and sendPayload() delivers a pushed message (10001,
// "payload" bytes, "taskid", "messageid") when a test or a run sends one.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
	public static final String ACTION = "com.igexin.sdk.action.PUSH";
	private static final String TAG = "PushManager";
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	/** Starts the stand-in service: the app gets its client id by broadcast. */
	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).apply();
		}
		Log.i(TAG, "initialize, clientid " + clientId);
		context.sendBroadcast(newIntent(context, 10002).putExtra("clientid", clientId));
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.i(TAG, "feedback task " + taskid + " message " + messageid + " action " + actionid);
		return true;
	}

	/** Delivers a pushed message to the app, as the service does when the server pushes one. */
	public static void sendPayload(Context context, String payload, String taskid, String messageid) {
		Log.i(TAG, "payload task " + taskid + " message " + messageid + ": " + payload);
		context.sendBroadcast(newIntent(context, 10001).putExtra("payload", payload.getBytes())
				.putExtra("taskid", taskid).putExtra("messageid", messageid));
	}

	private static Intent newIntent(Context context, int action) {
		return new Intent(ACTION).setPackage(context.getPackageName()).putExtra("action", action);
	}
}
