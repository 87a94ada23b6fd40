/*
 * Formats numbers with one of three DecimalFormat patterns chosen by magnitude. Zero and values
 * from 0.01 up to 1000 get plain notation. Values from 1e-9 up to 1e10 get an exponent pattern,
 * and everything else gets a pattern whose exponent has at least two digits.
 */
package no.torteno.tools;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Number format that extends {@link NumberFormat} and chooses plain or exponential
 * notation depending on the magnitude of the value.
 */
public class AdaptiveNumberFormat extends NumberFormat {

	private final DecimalFormat plainFormat=new DecimalFormat("###.#######",MathUtils.formatSymbols());

	private final DecimalFormat exponentFormat=new DecimalFormat("#.#######E0",MathUtils.formatSymbols());

	private final DecimalFormat wideExponentFormat=new DecimalFormat("#.#######E00",MathUtils.formatSymbols());

	private NumberFormat selectFormat(double d) {
		double ad=Math.abs(d);
		// Example: 0.005 is below 0.01, so it misses the plain range, but it is at least 1e-9 and
		// gets the E0 pattern. 2e12 is at least 1e10 and falls through to the E00 pattern.
		if (ad==0.0 || (ad>=0.01 && ad<1e3)) {
			return plainFormat;
		} else if (ad>=1e-9 && ad<1e10) {
			return exponentFormat;
		} else {
			return wideExponentFormat;
		}
	}
	
	@Override
	public StringBuffer format(double d,StringBuffer sb,FieldPosition fp) {
		return selectFormat(d).format(d, sb, fp);
	}

	@Override
	public StringBuffer format(long number, StringBuffer sb, FieldPosition fp) {
		// The long is widened to double only to pick the pattern; the long overload of that format
		// still does the formatting.
		return selectFormat(number).format(number, sb, fp);
	}

	@Override
	public Number parse(String source, ParsePosition pos) {
		// Parsing always goes through the wide exponent pattern, whatever the magnitude of the
		// text.
		return wideExponentFormat.parse(source, pos);
	}

	
	
}
