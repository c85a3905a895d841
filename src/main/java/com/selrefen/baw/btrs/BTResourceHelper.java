package com.selrefen.baw.btrs;

import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.selrefen.baw.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Serves "bt-rs:" web resources from packages in the app's assets, so that pages can use local
 * copies of their scripts, styles and images (BTWebView asks for "bt-rs:" URLs and for http URLs
 * that carry _btrs=<bt-rs: URL>). "bt-rs:a/b.js" and "bt-rs://a/b.js" are the package
 * assets/BS/btrs/a/b.js (lower-case names: the URLs arrive lower-cased; query and fragment are
 * ignored). A package is a BTRSHeader followed by the data, numbers big-endian:
 *   int featureCode (BTRSHeader.BTRS_FEATURE_CODE), int version, byte headSize (= where the data
 *   starts), long timestamp, 20 bytes SHA-1 of the data, int dataSize, byte n and n ASCII bytes
 *   of the extension ("js", "css", "png", ...), then dataSize bytes of data.
 * A missing package, or one whose feature code or SHA-1 does not match, gives null, and the
 * WebView then loads the original URL itself.
 */
public class BTResourceHelper {
	private static final String TAG = "BTResourceHelper";
	private static final String FOLDER = "BS/btrs/";
	private static BTResourceHelper instance;

	private AssetManager mAssets;

	public static synchronized BTResourceHelper getInstance() {
		if (instance == null)
			instance = new BTResourceHelper();
		return instance;
	}

	public void init(AppContext appContext) {
		mAssets = appContext.getAssets();
	}

	public WebResourceResponse getResource(String btrsUrl, String originalUrl) {
		if (mAssets == null || btrsUrl == null || !btrsUrl.startsWith("bt-rs:"))
			return null;
		String name = btrsUrl.substring(6);
		while (name.startsWith("/"))
			name = name.substring(1);
		int end = name.length();
		for (char c : new char[] { '?', '#' }) {
			if (name.indexOf(c) >= 0)
				end = Math.min(end, name.indexOf(c));
		}
		name = name.substring(0, end);
		if (name.isEmpty() || name.contains(".."))
			return null;

		try {
			InputStream in = mAssets.open(FOLDER + name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			in.close();
			byte[] bytes = out.toByteArray();

			BTRSHeader header = readHeader(bytes);
			if (header == null) {
				Log.w(TAG, "not a bt-rs package: " + name);
				return null;
			}
			int start = header.getDataStartIndex();
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(
					Arrays.copyOfRange(bytes, start, start + header.getDataSize()));
			if (!Arrays.equals(sha1, header.getSha1())) {
				Log.w(TAG, "damaged bt-rs package: " + name);
				return null;
			}
			String mime = mimeType(header.getExtension());
			return new WebResourceResponse(mime, mime.startsWith("text/")
					|| mime.endsWith("javascript") || mime.endsWith("json") ? "UTF-8" : null,
					new ByteArrayInputStream(bytes, start, header.getDataSize()));
		} catch (Exception e) {
			// No package: the WebView loads originalUrl itself.
			return null;
		}
	}

	private static BTRSHeader readHeader(byte[] bytes) {
		if (bytes.length < 42)
			return null;
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		BTRSHeader header = new BTRSHeader();
		header.setFeatureCode(buf.getInt());
		if (header.getFeatureCode() != BTRSHeader.BTRS_FEATURE_CODE)
			return null;
		header.setVersion(buf.getInt());
		header.setHeadSize(buf.get());
		header.setTimestamp(buf.getLong());
		byte[] sha1 = new byte[20];
		buf.get(sha1);
		header.setSha1(sha1);
		header.setDataSize(buf.getInt());
		byte[] ext = new byte[buf.get() & 0xFF];
		if (ext.length > buf.remaining())
			return null;
		buf.get(ext);
		header.setExtension(new String(ext).toLowerCase());
		header.setDataStartIndex(header.getHeadSize() & 0xFF);
		if (header.getDataStartIndex() < buf.position() || header.getDataSize() < 0
				|| header.getDataStartIndex() + header.getDataSize() > bytes.length)
			return null;
		return header;
	}

	private static String mimeType(String extension) {
		if (extension.equals("js"))
			return "application/javascript";
		if (extension.equals("css"))
			return "text/css";
		if (extension.equals("html") || extension.equals("htm"))
			return "text/html";
		if (extension.equals("json"))
			return "application/json";
		if (extension.equals("png"))
			return "image/png";
		if (extension.equals("jpg") || extension.equals("jpeg"))
			return "image/jpeg";
		if (extension.equals("gif"))
			return "image/gif";
		if (extension.equals("svg"))
			return "image/svg+xml";
		return "application/octet-stream";
	}
}
