package com.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Currency;

/**
 * Formats an amount for display with grouped thousands and the decimals of its currency; the
 * screens show the currency code beside it themselves.
 */
public class AmountFormatter {

	/**
	 * Returns for example "1,234.50" for ("1234.5", "INR"). A value that is not a number comes
	 * back unchanged; an unknown currency ("" or "null") gets two decimals.
	 */
	public static String formatAmount(String amount, String currencyCode) {
		int decimals = 2;
		try {
			// A null or unknown code throws and keeps two decimals; JPY gives none.
			decimals = Currency.getInstance(currencyCode.trim()).getDefaultFractionDigits();
		} catch (Exception e) {
		}
		try {
			DecimalFormat format = new DecimalFormat("#,##0");
			format.setMinimumFractionDigits(decimals);
			format.setMaximumFractionDigits(decimals);
			// DecimalFormat rounds half-even, so "0.125" with two decimals shows as "0.12".
			return format.format(new BigDecimal(amount.trim()));
		} catch (Exception e) {
			return amount;
		}
	}

}
