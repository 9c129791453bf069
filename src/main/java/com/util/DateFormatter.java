package com.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app keeps them (yyyyMMdd text in the database) and as it shows them (dd-MM-yyyy).
 */
public class DateFormatter {

	/**
	 * Turns a database date (yyyyMMdd) into the display date (dd-MM-yyyy); text that is not such a
	 * date comes back unchanged.
	 */
	public static String formatDate(String dbDate) {
		try {
			return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(parse(dbDate));
		} catch (Exception e) {
			return dbDate;
		}
	}

	/**
	 * Reads a database date (yyyyMMdd).
	 */
	public static Date parse(String dbDate) throws java.text.ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing rejects dates like 20240230 instead of rolling them into March.
		format.setLenient(false);
		// Text after the eight digits is ignored, so "20241115 10:20:30" reads as 15 November
		// 2024.
		return format.parse(dbDate.trim());
	}

	/**
	 * Today's date in the given pattern, for example "yyyyMMdd".
	 */
	public static String currentDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

}
