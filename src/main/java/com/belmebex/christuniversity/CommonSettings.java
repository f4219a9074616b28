/*
 * Holds the static settings that the app's server calls read: the server's address, the API name
 * and the connect and read timeouts. It also offers two formatting helpers, one for English month
 * names and one for rounding percentages.
 */
package com.belmebex.christuniversity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Settings shared by every request to the university's server.
 */
public class CommonSettings {

	// "host:port" of the university's server
	public static String serverIP = "localhost:8080";
	public static final String API_NAME = "api";

	// milliseconds until a connection is established, and until data arrives
	public static final int timeoutConnection = 30000;
	public static final int timeoutSocket = 30000;

	/**
	 * Name of a month; 0 is January.
	 */
	public static String getMonthInString(int month) {
		// Indexes the English month names, so for example 2 gives March; the index is not checked,
		// so a value outside the array throws ArrayIndexOutOfBoundsException.
		return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month];
	}

	/**
	 * The percentage rounded to the given number of significant digits.
	 */
	public static String setPercentPrecision(String percent, int precision) {
		// Rounds half-up to that many significant digits and prints without an exponent: "86.9565"
		// with 4 gives "86.96", and "100" with 2 still prints "100"; text that is not a number
		// throws NumberFormatException, and precision 0 means no rounding.
		return new BigDecimal(percent.trim()).round(new MathContext(precision)).toPlainString();
	}
}
