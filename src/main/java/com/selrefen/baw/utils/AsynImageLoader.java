package com.selrefen.baw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Downloads images on a background thread and hands them to an ImageCallback on the main thread.
 * Nothing is called back when a download fails; a file that is not an image is deleted.
 */
public class AsynImageLoader {

	public interface ImageCallback {
		void loadImage(String path, Bitmap bitmap);
	}

	private static String cacheDir = "";
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AsynImageLoader(Context context) {
		mContext = context;
		if (cacheDir.isEmpty() && context != null) {
			cacheDir = new File(context.getCacheDir(), "images").getAbsolutePath();
		}
	}

	/**
	 * The image cache folder used by FileUtil; "" until a loader has been created.
	 */
	public static String getCacheDir() {
		return cacheDir;
	}

	/**
	 * Loads url, from the image cache (FileUtil.getCacheFile) when it is there, otherwise from the
	 * network into that cache; path is the cache file.
	 */
	public void loadImageAsyn(final String url, final ImageCallback callback) {
		new Thread() {
			public void run() {
				File file = FileUtil.getCacheFile(url);
				if (file == null || !file.isFile()) {
					download(url, file);
				}
				post(file, callback);
			}
		}.start();
	}

	/**
	 * Downloads the splash ad into FileUtils.getAppCache(ctx, "welcomeapp") under the last segment
	 * of url. An ad whose expiry has passed is not fetched.
	 */
	public void LoadAppADAsyn(final String url, Date expiry, final ImageCallback callback) {
		if (expiry != null && expiry.before(new Date()))
			return;
		final File file = new File(FileUtils.getAppCache(mContext, FileUtils.AD_CACHE), FileUtils.getFileName(url));
		new Thread() {
			public void run() {
				download(url, file);
				post(file, callback);
			}
		}.start();
	}

	private void post(File file, final ImageCallback callback) {
		if (file == null || !file.isFile())
			return;
		final String path = file.getAbsolutePath();
		final Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			file.delete();
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.loadImage(path, bmp);
			}
		});
	}

	/**
	 * Writes the body of url to file; leaves no file behind on failure.
	 */
	private static void download(String url, File file) {
		if (file == null)
			return;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				bytes.write(buf, 0, len);
			}
			in.close();
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
