package melvotra.util;

import java.io.Serializable;

import melvotra.Intl;

/**
 * Range of comparable values; each bound may be checked or not, inclusive or
 * exclusive. Subclasses format values and say how to step inside an exclusive bound.
 */
public abstract class AbstractValueRange<T extends Comparable<? super T>> implements ValueRange<T>, Serializable
{
	private static final long serialVersionUID = 1L;

	private T d_min;
	private T d_max;
	private final boolean d_checkMin;
	private final boolean d_checkMax;
	private final boolean d_minInclusive;
	private final boolean d_maxInclusive;

	protected AbstractValueRange(T min, T max, boolean checkMin, boolean checkMax, boolean minInclusive, boolean maxInclusive)
	{
		d_min = min;
		d_max = max;
		d_checkMin = checkMin;
		d_checkMax = checkMax;
		d_minInclusive = minInclusive;
		d_maxInclusive = maxInclusive;
	}

	/** Formats a value of this range for the user. */
	public abstract String format(Object value);

	/**
	 * @return The value nearest to <code>val</code> just above the exclusive minimum
	 */
	protected abstract T clampMinUnincl(T val);

	/**
	 * @return The value nearest to <code>val</code> just below the exclusive maximum
	 */
	protected abstract T clampMaxUnincl(T val);

	@Override
	public T getMinValue()
	{
		return d_min;
	}

	@Override
	public void setMinValue(T min)
	{
		d_min = min;
	}

	@Override
	public T getMaxValue()
	{
		return d_max;
	}

	@Override
	public void setMaxValue(T max)
	{
		d_max = max;
	}

	@Override
	public boolean checksMin()
	{
		return d_checkMin;
	}

	@Override
	public boolean checksMax()
	{
		return d_checkMax;
	}

	@Override
	public boolean isMinInclusive()
	{
		return d_minInclusive;
	}

	@Override
	public boolean isMaxInclusive()
	{
		return d_maxInclusive;
	}

	@Override
	public boolean test(T value)
	{
		return checkValue(value);
	}

	@Override
	public boolean checkValue(T value)
	{
		return value != null && !belowMin(value) && !aboveMax(value);
	}

	@Override
	public T clampValue(T value)
	{
		if (value == null) return null;
		if (belowMin(value)) return d_minInclusive ? d_min : clampMinUnincl(value);
		if (aboveMax(value)) return d_maxInclusive ? d_max : clampMaxUnincl(value);
		return value;
	}

	private boolean belowMin(T value)
	{
		if (!d_checkMin) return false;
		int c = value.compareTo(d_min);
		return c < 0 || (c == 0 && !d_minInclusive);
	}

	private boolean aboveMax(T value)
	{
		if (!d_checkMax) return false;
		int c = value.compareTo(d_max);
		return c > 0 || (c == 0 && !d_maxInclusive);
	}

	@Override
	public String describeRange()
	{
		String min = d_checkMin ? String.format(Intl.intl(d_minInclusive ? "greater than or equal to %s" : "greater than %s"), format(d_min)) : null;
		String max = d_checkMax ? String.format(Intl.intl(d_maxInclusive ? "less than or equal to %s" : "less than %s"), format(d_max)) : null;

		if (min != null && max != null) return String.format(Intl.intl("The value must be %s and %s."), min, max);
		if (min != null || max != null) return String.format(Intl.intl("The value must be %s."), min != null ? min : max);
		return Intl.intl("Any value is allowed.");
	}
}
