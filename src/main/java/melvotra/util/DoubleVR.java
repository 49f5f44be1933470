/*
 * Describes a range of doubles built through static factories. Flags record which bounds are
 * checked and whether each is inclusive, and any unchecked bound is filled with 0. The two clamp
 * methods pull a value at or beyond an exclusive bound just inside it, by an offset that depends
 * on which bounds are set.
 */
package melvotra.util;

import java.io.Serializable;

public final class DoubleVR extends AbstractValueRange<Double> implements Serializable
{
	static final long serialVersionUID = 1L;
	/**
	 * Shared instance with both check flags false, returned by unbounded().
	 */
	public static final DoubleVR UNBOUNDED = new DoubleVR(0, 0, false, false, false, false);

	private DoubleVR(double min, double max, boolean checkMin, boolean checkMax, boolean minInclusive, boolean maxInclusive)
	{
		super(min, max, checkMin, checkMax, minInclusive, maxInclusive);
	}

	public static DoubleVR unbounded()
	{
		return UNBOUNDED;
	}

	public static DoubleVR ge(double min)
	{
		return above(min, true);
	}

	public static DoubleVR gt(double min)
	{
		return above(min, false);
	}

	public static DoubleVR above(double min, boolean inclusive)
	{
		return new DoubleVR(min, 0, true, false, inclusive, false);
	}

	public static DoubleVR le(double max)
	{
		return below(max, true);
	}

	public static DoubleVR lt(double max)
	{
		return below(max, false);
	}

	public static DoubleVR below(double max, boolean inclusive)
	{
		return new DoubleVR(0, max, false, true, false, inclusive);
	}

	public static DoubleVR between(double minInclusive, double maxInclusive)
	{
		return between(minInclusive, maxInclusive, true, true);
	}

	public static DoubleVR between(double min, double max, boolean minInclusive, boolean maxInclusive)
	{
		return new DoubleVR(min, max, true, true, minInclusive, maxInclusive);
	}

	@Override public String format(Object value)
	{
		// Unboxes the argument as a Double, so a value of another type fails the cast.
		return Global.format((double)value);
	}

	@Override protected Double clampMaxUnincl(Double val)
	{
		assert getMaxValue() != null;
		// When both bounds are checked and equal, the method returns null, since no value can lie
		// strictly inside.
		if (checksMin() && checksMax() && getMinValue().equals(getMaxValue())) return null;
		// For example, lt(5) clamps 5 or 7 to 4.99.
		if (val != null && val >= getMaxValue()) return getMaxValue() - getClampOffset();
		return val;
	}

	@Override protected Double clampMinUnincl(Double val)
	{
		assert getMinValue() != null;
		if (checksMin() && checksMax() && getMinValue().equals(getMaxValue())) return null;
		if (val != null && val <= getMinValue()) return getMinValue() + getClampOffset();
		return val;
	}

	/**
	 * With both bounds checked, the offset is one millionth of the width, so between(0, 10, false,
	 * false) gives 1e-5 and clamps 12 to 9.99999. With one bound, it is a fixed 0.01.
	 */
	private double getClampOffset()
	{
		if (checksMin() && checksMax())
		{
			double diff = getMaxValue() - getMinValue();
			return diff * 1e-6;
		}
		return 1e-2;
	}
}
