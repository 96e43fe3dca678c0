package com.garnofen.ecj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks a PRC resident ID number: 18 characters with a valid birth date and check digit, or the
 * older 15 digits with a valid birth date.
 */
public class IdCardValidator {
	/**
	 * The weight of each of the first 17 digits, indexed by position.
	 */
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/**
	 * Indexed by sum % 11: remainder 0 gives '1' and remainder 2 gives 'X'.
	 */
	private static final String CHECK = "10X98765432";

	public boolean isValid(String id) {
		if (id == null) {
			return false;
		}
		// Makes a lowercase x check character pass.
		id = id.trim().toUpperCase();
		if (id.matches("\\d{15}")) {
			// The 15-digit form holds yyMMdd at positions 6 to 11, read as 19yy, and has no check
			// digit.
			return isDate("19" + id.substring(6, 12));
		}
		// The 18-character form holds yyyyMMdd at positions 6 to 13.
		if (!id.matches("\\d{17}[\\dX]") || !isDate(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Only the first 17 characters are weighted, and the regex has made them digits; the X
			// can appear only at position 17.
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK.charAt(sum % 11) == id.charAt(17);
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			// Strict parsing rejects dates such as 19990230. The date must also lie before now.
			return format.parse(yyyyMMdd).getTime() < System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
