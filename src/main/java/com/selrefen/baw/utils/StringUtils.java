package com.selrefen.baw.utils;

import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * True for null, "" or text made only of blanks.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	public static boolean isNullOrEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * True when the text is non-empty and made only of the digits 0-9.
	 */
	public static boolean isNumeric(String input) {
		if (isNullOrEmpty(input))
			return false;
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) < '0' || input.charAt(i) > '9')
				return false;
		}
		return true;
	}

	public static boolean isContainChinese(String input) {
		return input != null && CHINESE.matcher(input).find();
	}

	/**
	 * Fixed number of decimals, rounded half up, with "." as separator; 1234.5 with 2 gives "1234.50".
	 */
	public static String FormatDigital(double value, int digits) {
		return String.format(Locale.US, "%." + digits + "f", value);
	}

	/**
	 * Drops the text from the last dot on, so "000001.OF" gives "000001". Text without a dot is
	 * returned as is.
	 */
	public static String removeDotSuffix(String input) {
		if (input == null)
			return "";
		int index = input.lastIndexOf(".");
		return index > 0 ? input.substring(0, index) : input;
	}

	public static int toInt(String input, int defValue) {
		try {
			return Integer.parseInt(input.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
