package com.zallelix.user.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCommon {

	/**
	 * Formats a time stamp given as text: 10 digits or fewer are seconds, more are milliseconds.
	 * Text that is not a number is returned as it is.
	 */
	public static String getDateToMms(String pattern, String value) {
		try {
			long time = Long.parseLong(value.trim());
			// Text length, not value, picks the unit. A minus sign or leading zeros count toward
			// the 10 characters.
			if (value.trim().length() <= 10) {
				time *= 1000;
			}
			// Formats in the device's default time zone and locale.
			return new SimpleDateFormat(pattern).format(new Date(time));
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/** Parses date with pattern into milliseconds; 0 when it does not match. */
	public static long getDateToMm(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** How long ago time (milliseconds) was: 刚刚, x分钟前, x小时前, x天前. */
	public static String timeCounter(long time) {
		// Integer division rounds down: 119 seconds ago gives 1分钟前, and 1500 minutes gives 1天前. A
		// time in the future gives negative minutes and so 刚刚.
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	/** Markup for Html.fromHtml: text in small grey type. */
	public static String showHTML(String text) {
		return "<small><font color=\"#999999\">" + text + "</font></small>";
	}
}
