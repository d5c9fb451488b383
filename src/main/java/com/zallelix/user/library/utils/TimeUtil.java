package com.zallelix.user.library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/** Formats date (now when null) with pattern ("yyyy-MM-dd HH:mm:ss" when null). */
	public static String getFormattingDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern != null ? pattern : "yyyy-MM-dd HH:mm:ss")
				.format(date != null ? date : new Date());
	}
}
