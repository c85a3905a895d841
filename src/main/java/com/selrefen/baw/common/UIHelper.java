package com.selrefen.baw.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrefen.baw.log.ErrorInfo;
import com.selrefen.baw.log.LogHelper;

import java.io.InputStream;
import java.net.URL;

/**
 * Toasts, avatar loading and error reports.
 */
public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A toast shows either short (about 2 s) or long (about 3.5 s), so time picks the nearer one.
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads the image at url on a worker thread and sets it into face on the UI thread. An empty
	 * url or a failed load leaves the view as it is.
	 */
	public static void showUserFace(final ImageView face, final String url) {
		if (face == null || url == null || url.isEmpty()) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								face.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Writes the message to the error log and posts it to the server's log handler (LogHelper).
	 */
	public static void sendAppCrashReport(Context context, String crashReport) {
		ErrorInfo info = new ErrorInfo();
		info.setMsg(crashReport);
		LogHelper.getInstance().logError(info, true);
	}
}
