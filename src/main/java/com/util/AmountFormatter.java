package com.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Formats an amount for display with two decimals, grouped thousands and its currency code.
 */
public class AmountFormatter {

	/**
	 * Returns for example "INR 1,234.50". A value that is not a number comes back unchanged; a
	 * missing currency ("" or "null") leaves the code out.
	 */
	public static String formatAmount(String amount, String currencyCode) {
		String formatted;
		try {
			formatted = new DecimalFormat("#,##0.00").format(new BigDecimal(amount.trim()));
		} catch (Exception e) {
			return amount;
		}
		if (currencyCode == null || currencyCode.trim().equals("") || currencyCode.equalsIgnoreCase("null")) {
			return formatted;
		}
		return currencyCode.trim() + " " + formatted;
	}

}
