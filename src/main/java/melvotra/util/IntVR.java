/*
 * Describes a range of integers that can only be built through static factories. Each factory
 * chooses which bounds are checked and whether each bound is inclusive, and a bound that is not
 * checked is stored as 0. The class supplies the integer-specific parts the base range needs:
 * formatting, and clamping to the nearest value inside an exclusive bound.
 */
package melvotra.util;

import java.io.Serializable;

public class IntVR extends AbstractValueRange<Integer> implements Serializable {
	static final long serialVersionUID = 1L;
	/**
	 * Checks neither bound, so both stored bounds are only placeholders of 0.
	 */
	public static final IntVR UNBOUNDED = new IntVR(0, 0, false, false, false, false);

	private IntVR(final int min, final int max, final boolean checkMin, final boolean checkMax,
			final boolean minInclusive, final boolean maxInclusive) {
		super(min, max, checkMin, checkMax, minInclusive, maxInclusive);
	}

	public static IntVR unbounded() {
		return IntVR.UNBOUNDED;
	}

	public static IntVR above(final int min, final boolean inclusive) {
		return new IntVR(min, 0, true, false, inclusive, false);
	}

	public static IntVR below(final int max, final boolean inclusive) {
		return new IntVR(0, max, false, true, false, inclusive);
	}

	public static IntVR between(final int min, final int max, final boolean minInclusive, final boolean maxInclusive) {
		return new IntVR(min, max, true, true, minInclusive, maxInclusive);
	}

	public static IntVR gt(final int min) {
		return IntVR.above(min, false);
	}

	public static IntVR ge(final int min) {
		return IntVR.above(min, true);
	}

	public static IntVR lt(final int max) {
		return IntVR.below(max, false);
	}

	public static IntVR le(final int max) {
		return IntVR.below(max, true);
	}

	@Override
	public String format(final Object value) {
		return value.toString();
	}

	@Override
	protected Integer clampMinUnincl(final Integer val) {
		assert !this.checksMax() || !this.getMinValue().equals(this.getMaxValue());
		return this.getMinValue() + 1;
	}

	@Override
	protected Integer clampMaxUnincl(final Integer val) {
		assert !this.checksMin() || !this.getMinValue().equals(this.getMaxValue());
		return this.getMaxValue() - 1;
	}
}
