package com.selrefen.baw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.LinearLayout;

import com.selrefen.baw.AppContext;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * File helpers and the system cache, a key-value store in the SharedPreferences file
 * "SystemCache". The splash ad lives under the keys "welcomeapp" (its ExDateTime, "yyyy-MM-dd HH:mm")
 * and "welcomejson" (the GetAdList Data array), and its image in getAppCache(ctx, "welcomeapp") under
 * the last segment of the image URL (see AppStartDataMgr and AsynImageLoader.LoadAppADAsyn).
 */
public class FileUtils {
	public static final String AD_CACHE = "welcomeapp";
	private static final String PREFS = "SystemCache";

	public static void setSystemCache(Context context, String key, String value) throws IOException {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * The stored value, or "" when there is none.
	 */
	public static String getSystemCache(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		return value == null ? "" : value;
	}

	/**
	 * The folder name under the app's cache folder, created if missing.
	 */
	public static String getAppCache(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The files (not folders) directly in path; an empty list when there are none.
	 */
	public static List<File> listPathFiles(String path) {
		List<File> list = new ArrayList<File>();
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile())
					list.add(f);
			}
		}
		return list;
	}

	/**
	 * True when the splash ad image must be fetched: it is not in the ad cache yet, or no ad is
	 * recorded in the system cache.
	 */
	public static boolean hasDownloadAD(Context context, String fileName) {
		File file = new File(getAppCache(context, AD_CACHE), fileName);
		return !file.exists() || getSystemCache(context, AD_CACHE).isEmpty();
	}

	/**
	 * Shows the cached splash ad as the background of layout when one is recorded, has not
	 * expired and its image is on disk. Returns whether it did.
	 */
	public static boolean isShowAppAD(Context context, AppContext appContext, LinearLayout layout) {
		try {
			String exDateTime = getSystemCache(context, AD_CACHE);
			String json = getSystemCache(context, "welcomejson");
			if (exDateTime.isEmpty() || json.isEmpty())
				return false;
			try {
				Date dt = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(exDateTime);
				if (dt.before(new Date()))
					return false;
			} catch (java.text.ParseException e) {
				// An unreadable date does not hide the ad (AppStartDataMgr also keeps it).
			}
			JSONArray array = new JSONArray(json);
			if (array.length() == 0)
				return false;
			File file = new File(getAppCache(context, AD_CACHE), getFileName(array.getJSONObject(0).optString("Image")));
			if (!file.isFile())
				return false;
			Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bmp == null)
				return false;
			layout.setBackground(new BitmapDrawable(context.getResources(), bmp));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The click URL ("Url") of the cached splash ad, or "".
	 */
	public static String GetAppADURL(Context context) {
		try {
			JSONArray array = new JSONArray(getSystemCache(context, "welcomejson"));
			if (array.length() > 0)
				return array.getJSONObject(0).optString("Url", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean checkSaveLocationExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The extension without the dot ("a/b.jpg" gives "jpg"), or "" when there is none.
	 */
	public static String getFileFormat(String path) {
		if (StringUtils.isEmpty(path))
			return "";
		int point = path.lastIndexOf('.');
		if (point < 0 || point < path.lastIndexOf('/'))
			return "";
		return path.substring(point + 1);
	}

	/**
	 * The last path segment ("http://h/a/b.png" gives "b.png"), or "" for null.
	 */
	public static String getFileName(String path) {
		if (StringUtils.isEmpty(path))
			return "";
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
