package com.selrefen.baw.utils;

import java.io.UnsupportedEncodingException;

/**
 * Text fields of the HQ binary data. Fixed-width fields are padded with zero bytes, which are
 * dropped.
 */
public class InputStreamUtils {

	/**
	 * Decodes UTF-8 text.
	 */
	public static String byteTOString(byte[] data) throws UnsupportedEncodingException {
		return byteToString(data, "UTF-8");
	}

	public static String byteToString(byte[] data, String charsetName) throws UnsupportedEncodingException {
		int len = data.length;
		while (len > 0 && data[len - 1] == 0) {
			len--;
		}
		return new String(data, 0, len, charsetName);
	}
}
