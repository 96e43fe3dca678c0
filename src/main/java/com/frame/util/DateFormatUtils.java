/*
 * Formats the current time with a caller-given SimpleDateFormat pattern in the default locale,
 * e.g. "yyyyMMdd" gives eight digits.
 */
package com.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
	
	public static String formatCurrentDate(String dateFormat){
		SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
		return format.format(new Date(System.currentTimeMillis()));
	}
}
