package com.selrefen.baw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class PicUtil {

	/**
	 * Saves the bitmap as <external storage>/BAW/ShotImage/<fileName> (PNG when the name ends in
	 * .png, JPEG otherwise) and returns the absolute path, or "" when nothing was saved.
	 */
	public static String saveBitmapToSDCard(Context context, String fileName, Bitmap bitmap) {
		if (bitmap == null || StringUtils.isEmpty(fileName))
			return "";
		File dir = new File(Environment.getExternalStorageDirectory() + "/BAW/ShotImage");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
