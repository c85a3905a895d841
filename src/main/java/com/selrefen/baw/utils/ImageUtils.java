package com.selrefen.baw.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * The file path of a file:// Uri; "" for any other Uri (content Uris are standard).
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null)
			return uri.getPath();
		return "";
	}

	public static String getAbsolutePathFromNoStandardUri(Context context, Uri uri) {
		return getAbsolutePathFromNoStandardUri(uri);
	}

	/**
	 * The MediaStore DATA path of a content Uri, or "" when it has none.
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String path = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index > -1 && cursor.getString(index) != null)
					path = cursor.getString(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	/**
	 * Decodes the image behind the Uri; null when it is not an image.
	 */
	public static Bitmap getBitmap(Context context, Uri uri) throws FileNotFoundException {
		InputStream is = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The image file scaled and centre-cropped to width x height; null when it cannot be read.
	 */
	public static Bitmap loadImgThumbnail(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null)
			return null;
		return ThumbnailUtils.extractThumbnail(bmp, width, height);
	}

	/**
	 * Saves the bitmap as JPEG in the app's private files under fileName (the local avatar copy,
	 * read back with context.getFileStreamPath(fileName)).
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null || StringUtils.isEmpty(fileName))
			return;
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Writes srcPath as a JPEG of the given quality into the app cache and returns that file. A
	 * width or height above 0 is the largest allowed size (aspect kept, never enlarged); 0 means no
	 * limit. Returns the source file itself when it cannot be decoded.
	 */
	public static File compressImageFile(Context context, String srcPath, int quality, int width, int height)
			throws FileNotFoundException {
		Bitmap bmp = BitmapFactory.decodeFile(srcPath);
		if (bmp == null)
			return new File(srcPath);
		float scale = 1f;
		if (width > 0)
			scale = Math.min(scale, (float) width / bmp.getWidth());
		if (height > 0)
			scale = Math.min(scale, (float) height / bmp.getHeight());
		if (scale < 1f) {
			bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
					Math.max(1, Math.round(bmp.getHeight() * scale)), true);
		}
		File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
			}
		}
		return file;
	}

	private static int sampleSize(int outWidth, int outHeight, int width, int height) {
		int size = 1;
		if (width <= 0 || height <= 0)
			return size;
		while (outWidth / (size * 2) >= width && outHeight / (size * 2) >= height) {
			size *= 2;
		}
		return size;
	}
}
