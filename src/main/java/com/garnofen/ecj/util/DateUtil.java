package com.garnofen.ecj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates as the date pickers write them (yyyy-MM-dd).
 */
public class DateUtil {

	/** Epoch ms at the start of the day; 0 when the text is not a date. */
	public static long parseDate(String text) {
		try {
			// Parsed in the default time zone, so the result is local midnight of that day.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}
}
