/*
 * Checks the server for a newer app version and downloads it, keeping the state the update screen
 * reads afterwards in one shared instance. checkAppUpdate fetches the version JSON through get on
 * a worker thread; on a newer VersionCode it stores apkUrl, apkLength and updateLog before
 * starting UpdateMain on the main thread. downloadApk must come after that, since it downloads
 * from apkUrl. While it runs it fills fileLength and progress, which getProgress, getFileSize and
 * getApkSize read, and it sends the codes to the handler it was given.
 */
package com.selrefen.baw.common;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.ui.UpdateMain;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * App update: checkAppUpdate asks the AuthServer's CheckVersion for the offered version and
 * opens UpdateMain when it is newer than the installed one; downloadApk then fetches the file
 * and reports to UpdateMain's handler (0 no SD card, 1 progress, 2 done).
 */
public class UpdateManager {
	/**
	 * Values of Message.what sent to the handler passed to downloadApk.
	 */
	private static final int DOWN_NOSDCARD = 0;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	/**
	 * Created on the first getUpdateManager call; the check and the later download share its
	 * fields through it.
	 */
	private static UpdateManager updateManager;

	private String updateLog = "";
	private String apkUrl = "";
	private int progress;
	private long fileLength;
	private long apkLength;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * Runs the check on a worker thread. With isShowMsg, "no update" and errors are toasted.
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		// The application context is needed to start UpdateMain with FLAG_ACTIVITY_NEW_TASK, and
		// it is cast to AppContext to build the server URL.
		final Context app = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String msg;
				try {
					// The installed versionCode is sent as ver and compared with the server's
					// VersionCode.
					int curVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
					String curName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
					String url = ((AppContext) app).GetUrlWithServer("AuthServer", ConstValue.Url_CheckVersion
							+ "?apptype=1&DevType=PHONEANDROID&ver=" + curVersion);
					JSONObject json = new JSONObject(new String(get(url), "UTF-8"));
					JSONObject data = json.optJSONObject("Data");
					// A missing ErrorCode reads as -1, so a reply without it counts as a failure,
					// as does one without Data.
					if (json.optInt("ErrorCode", -1) != 0 || data == null) {
						msg = "检查更新失败";
					} else if (data.optInt("VersionCode") > curVersion) {
						apkUrl = data.optString("DownloadUrl");
						// FileSize serves as the total until the download gets a positive
						// Content-Length.
						apkLength = data.optLong("FileSize");
						// UpdateMain shows the log from its fourth line on.
						updateLog = "发现新版本：" + data.optString("VersionName") + "\n"
								+ "当前版本：" + curName + "\n"
								+ "更新内容：\n"
								+ data.optString("UpdateLog");
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(app, UpdateMain.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								app.startActivity(intent);
							}
						});
						// Returning here skips the toast, whatever isShowMsg is.
						return;
					} else {
						msg = "您当前已经是最新版本";
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg = "检查更新失败";
				}
				// A silent check shows neither the up-to-date text nor the failure text.
				if (isShowMsg) {
					final String text = msg;
					handler.post(new Runnable() {
						@Override
						public void run() {
							UIHelper.ToastMessage(app, text);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Reads the whole response body into memory, with 10-second connect and read limits.
	 */
	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return out.toByteArray();
	}

	/**
	 * Downloads the offered file to <external storage>/BAW/Update/ on a worker thread.
	 */
	public void downloadApk(final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// Without mounted external storage, code 0 is sent and nothing is downloaded.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					handler.sendEmptyMessage(DOWN_NOSDCARD);
					return;
				}
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), "BAW/Update");
					dir.mkdirs();
					// The file name is what follows the last slash of apkUrl, e.g. ".../app-2.apk"
					// gives "app-2.apk".
					File apk = new File(dir, apkUrl.substring(apkUrl.lastIndexOf('/') + 1));

					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// getContentLength is -1 when the length is unknown, which keeps the FileSize
					// value.
					if (conn.getContentLength() > 0) {
						apkLength = conn.getContentLength();
					}
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int n;
					fileLength = 0;
					progress = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						fileLength += n;
						// Percent in long arithmetic, e.g. 1572864 of 3145728 bytes gives 50; a
						// message goes out only when the percent changes, and with no known size
						// it stays 0.
						int p = apkLength > 0 ? (int) (fileLength * 100 / apkLength) : 0;
						if (p != progress) {
							progress = p;
							handler.sendEmptyMessage(DOWN_UPDATE);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// Forced to 100 so the screen shows completion even when the byte counts and
					// the size disagree.
					progress = 100;
					handler.sendEmptyMessage(DOWN_UPDATE);
					handler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					// A failure sends no code to the handler.
					e.printStackTrace();
				}
			}
		}.start();
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public int getProgress() {
		return progress;
	}

	/** Downloaded size, as "1.25MB". */
	public String getFileSize() {
		return toMB(fileLength);
	}

	/** Size of the whole file, as "2.50MB". */
	public String getApkSize() {
		return toMB(apkLength);
	}

	/**
	 * Bytes to megabytes with two decimals, e.g. 2621440 gives "2.50MB".
	 */
	private static String toMB(long bytes) {
		return new DecimalFormat("0.00").format(bytes / 1024f / 1024f) + "MB";
	}
}
