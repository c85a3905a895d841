package com.selrefen.baw.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time zone helpers, plus parsers for "/Date(ms+zone)/" strings.
 */
public class TimeZoneUtil {
	/**
	 * 是否是中国(北京)时区
	 */
	public static boolean isInEasternEightZones() {
		boolean inZone = true;
		// Compares raw offsets, so daylight saving is ignored. Any zone at +8 hours counts.
		if (TimeZone.getDefault().getRawOffset() == TimeZone.getTimeZone("GMT+08").getRawOffset()) {
			inZone = true;
		} else {
			inZone = false;
		}
		return inZone;
	}

	/**
	 * 时区转换
	 * 
	 * @param date
	 *            : 时间
	 * @param oldZone
	 *            : 旧时区
	 * @param newZone
	 *            : 新时区
	 */
	public static Date transformTime(Date date, TimeZone oldZone,
			TimeZone newZone) {
		Date finalDate = null;
		if (date != null) {
			// Example: oldZone +8h and newZone 0h give timeOffset 8h, so the result is 8 hours
			// earlier. Returns null for a null date.
			int timeOffset = oldZone.getOffset(date.getTime())
					- newZone.getOffset(date.getTime());
			finalDate = new Date(date.getTime() - timeOffset);
		}
		return finalDate;
	}

	// 从C#的转换成Java的
	public Date CShrapDateToJava(String str) {
		// Deleting these characters turns "/Date(1234567890000+0800)/" into "1234567890000+0800".
		// The "+" suffix is then cut, leaving the epoch milliseconds.
		str = str.replace("/", "").replace("D", "").replace("a", "")
				.replace("t", "").replace("e", "").replace("(", "")
				.replace(")", "");
		int plusIndex = str.indexOf("+");
		if (plusIndex > 0) {
			str = str.substring(0, plusIndex);
		}
		return new Date(Long.parseLong(str));
	}

	public static String CShrapDateToJavaStr(String str) {
		// The literal text "null" gives an empty string. Other input is parsed as in
		// CShrapDateToJava.
		if (str.equals("null"))// 如果是null的话就返回空字符串
		{
			return "";
		}
		str = str.replace("/", "").replace("D", "").replace("a", "")
				.replace("t", "").replace("e", "").replace("(", "")
				.replace(")", "");
		int plusIndex = str.indexOf("+");
		if (plusIndex > 0) {
			str = str.substring(0, plusIndex);
		}

		Date date = new Date(Long.parseLong(str));
		// Formatted in the default time zone as year-month-day.
		return new SimpleDateFormat("yyyy-MM-dd")
				.format(date);
	}
}
