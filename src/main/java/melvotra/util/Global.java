package melvotra.util;

import java.math.BigDecimal;
import java.math.MathContext;

import melvotra.units.UnitDouble;

/**
 * Program-wide helpers for presenting values to the user.
 */
public final class Global
{
	/** Significant digits shown by {@link #format(double)}. */
	private static final MathContext DISPLAY_PRECISION = new MathContext(6);

	private Global()
	{
	}

	/**
	 * Formats a number for display: at most 6 significant digits, no trailing zeros,
	 * no exponent for everyday magnitudes.
	 */
	public static String format(double value)
	{
		if (Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
		if (value == 0) return "0";
		BigDecimal bd = new BigDecimal(value).round(DISPLAY_PRECISION).stripTrailingZeros();
		int exp = bd.precision() - bd.scale() - 1;
		if (exp < -6 || exp >= 12) return bd.toString();
		return bd.toPlainString();
	}

	/** Formats a value with its unit symbol for display, e.g. "2.5 m". */
	public static String format(UnitDouble value)
	{
		String unit = value.getUnit().toString();
		String num = format(value.getValue(value.getUnit()));
		return unit.isEmpty() ? num : num + " " + unit;
	}
}
