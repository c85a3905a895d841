/*
 * Keeps one shared logger that writes error reports to per-user, per-day files under the app's
 * external ClientError folder and can also post each report to a server as text. init must run
 * first, since it sets the context and the folder. logError picks its target file on its first
 * call and reuses it after that. uploadLog gzips and sends every other .log file, deleting each
 * one once the server answers success.
 */
package com.selrefen.baw.log;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.bean.ContextInfo;
import com.selrefen.baw.common.ConstValue;
import com.selrefen.baw.utils.FileUtils;
import com.selrefen.baw.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LogHelper {
	private static LogHelper instance = new LogHelper();

	public static LogHelper getInstance() {
		return instance;
	}

	private LogHelper() {
	};

	/**
	 * Stays null unless init found or created the folder; while it is null, nothing is written to
	 * files or uploaded.
	 */
	private String errorLogRoot = null;
	/**
	 * Chosen once by logError and kept for the life of the instance; uploadLog skips this file
	 * because it is still being appended to.
	 */
	private String currentErrorLog = null;
	private AppContext mContext = null;

	public void init(AppContext app) {
		mContext = app;
		try {
			if (FileUtils.checkSaveLocationExists()) {
				File rootFile = mContext.getExternalFilesDir(null);
				// Both the base directory and its ClientError child must exist or be creatable; if
				// the child cannot be made, the root goes back to null.
				if (rootFile != null && (rootFile.exists() || rootFile.mkdirs())) {
					errorLogRoot = rootFile.getPath() + "/ClientError";
					File resRootPath = new File(errorLogRoot);
					if (!resRootPath.exists() && !resRootPath.mkdirs()) {
						errorLogRoot = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logError(Exception e, boolean upload) {
		logError(new ErrorInfo(e), upload);
	}

	public void logError(ErrorInfo info, boolean upload) {
		String msg = null;

		if (info == null)
			return;

		// Falls back to 0 when there is no context or user info, and that 0 also ends up in the
		// file name prefix.
		int cid = 0;

		try {
			if (mContext != null) {
				ContextInfo ctx = mContext.getContextInfo();
				if (ctx != null)
					cid = ctx.getInternalUserID();
			}

			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat sdfmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// Produces one entry such as [stamp][from: @
			// A.m][code:0][msg:x][url:null][referer:null] followed by a blank line, so unset
			// fields print as null.
			msg = String.format("[%s][from:%s][code:%d][msg:%s][url:%s][referer:%s]\r\n\r\n",
					sdfmt.format(date), info.getFrom(),
					info.getCode(), info.getMsg(), info.getUrl(), info.getReferer());


			if (errorLogRoot != null) {
				if (TextUtils.isEmpty(currentErrorLog)) {
					sdfmt = new SimpleDateFormat("yyyyMMdd");
					// With cid 42 the prefix is 42- plus the yyyyMMdd day, giving 42-<day>.log;
					// uploadLog later reads the number before the first dash back as the user id.
					String prefix = String.format("%d-%s", cid, sdfmt.format(date));
					int subIndex = 0;
					String errorLog = String.format("%s/%s.log", errorLogRoot,
							prefix);
					File file = new File(errorLog);
					// Roll over to a numbered file once the day's log reaches 1 MB
					while (TextUtils.isEmpty(currentErrorLog)) {
						// A new file starts with an id/diskid/getuicid header and the loop ends
						// either way; if that write failed, currentErrorLog stays empty and the
						// next call tries again.
						if (!file.exists()) {
							if (AppendStringToFile(errorLog, String.format("id=%d&diskid=%s&getuicid=%s\r\n\r\n", cid, mContext.getAppId(),
									mContext.getGetuiClientID())))
								currentErrorLog = errorLog;
							break;
						}
						// An existing file under 1 MB is reused; otherwise the index grows, so a
						// full 42-<day>.log leads to 42-<day>-1.log, then -2 and so on.
						if (!file.isDirectory() && file.length() < 1024 * 1024) {
							currentErrorLog = errorLog;
							break;
						}
						++subIndex;
						errorLog = String.format("%s/%s-%d.log", errorLogRoot,
								prefix, subIndex);
						file = new File(errorLog);
					}
				}

				if (currentErrorLog != null)
					AppendStringToFile(currentErrorLog, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (msg != null && upload) {

			String url = info.getUrl();
			// Reports whose URL already carries the from=lh marker, which this method puts on its
			// own post URL, are not posted again.
			if (TextUtils.isEmpty(url) || !url.contains("from=lh")) {

				try {

					url = mContext
							.GetUrlWithServer(
									"HomeWeb",
									String.format("%s&from=lh",
											String.format("/Beta.HomeWeb/LogMessageHandler.aspx?appType=1&cid=%d&loginSvcId=%d&logLevel=%d",
													cid, ConstValue.LoginSvcID, 1)));

					HttpUtil.post(mContext, url, new StringEntity(msg, "UTF-8"),
							"text/plain",
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									error.printStackTrace();
								}
							});


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the file in append mode, writes the text as UTF-8, and returns false on any exception
	 * instead of throwing.
	 */
	private boolean AppendStringToFile(String filePath, String str) {
		boolean ret = true;
		File file = new File(filePath);

		try {
			if (!file.exists())
				file.createNewFile();
			FileOutputStream out = new FileOutputStream(file, true);
			out.write(str.getBytes(Charset.forName("UTF-8")));
			out.close();
		} catch (IOException e) {
			ret = false;
			e.printStackTrace();
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}

		return ret;
	}

	public void uploadLog() {
		if (!TextUtils.isEmpty(errorLogRoot)) {
			try {
				File dir = new File(errorLogRoot);
				if (dir != null && dir.exists() && dir.isDirectory()) {

					if (mContext.getNetworkType() != ConnectivityManager.TYPE_WIFI)
						return;

					String[] files = dir.list();
					int cid = 0;
					if (mContext != null) {
						ContextInfo ctx = mContext.getContextInfo();
						if (ctx != null)
							cid = ctx.getInternalUserID();
					}
					for (String fileName : files) {
						File file = new File(errorLogRoot + File.separator + fileName);
						// Sends each regular .log file except the one logError is writing to,
						// comparing full paths without regard to case.
						if (file.isFile() && fileName.contains(".log")
								&& (TextUtils.isEmpty(currentErrorLog) || !currentErrorLog.equalsIgnoreCase(file.getPath()))) {
							// The user id is the text before the first dash; a name without a
							// numeric prefix throws, and the outer catch then ends the whole pass.
							int fileCid = Integer.parseInt(fileName.substring(0, fileName.indexOf('-')));
							if (fileCid == 0)
								fileCid = cid;
							uploadFile(file, fileCid);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compresses the whole file into memory with gzip and posts it as the logfile field; empty or
	 * missing files are skipped.
	 */
	private void uploadFile(final File file, final int cid) {
		if (file != null && file.exists() && file.length() > 0) {
			FileInputStream fileIn = null;
			try {
				String url = String.format("/Beta.FileService/ResUpload.aspx?modelID=%d&cid=%d&ext=%s", ConstValue.EnumModuleID.enumModuleID_UploadLog.value(), cid, "zip");
				url = mContext.GetUrlWithServer("FileService", url);
				RequestParams params = new RequestParams();
				fileIn = new FileInputStream(file);
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				GZIPOutputStream gzipOutput = new GZIPOutputStream(byteStream);
				byte[] buf = new byte[4096];
				int readLen = 0;
				while ((readLen = fileIn.read(buf)) >= 0) {
					gzipOutput.write(buf, 0, readLen);
				}
				gzipOutput.finish();

				params.put("logfile", new ByteArrayInputStream(byteStream.toByteArray()), "logfile.zip");

				byteStream.close();
				gzipOutput.close();
				fileIn.close();
				fileIn = null;

				HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject responseObj = new JSONObject(
									new String(responseBody));

							// The file is kept unless the reply is JSON with success true; a
							// missing key or a non-JSON reply lands in the JSONException catch.
							if (responseObj.getBoolean("success")) {
								file.delete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						error.printStackTrace();
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fileIn != null)
					try {
						fileIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}
}
