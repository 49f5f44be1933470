/*
 * Holds an optional lower and upper bound on UnitDouble values, with per-end check and inclusive
 * flags handed to AbstractValueRange. Static factories build the unbounded, above, below and
 * between shapes from UnitDouble bounds or from raw doubles plus a unit. from and getDoubleRange
 * convert to and from DoubleVR, and the clamp hooks return a point a small offset inside the max
 * or min.
 */
package melvotra.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import melvotra.util.AbstractValueRange;
import melvotra.util.DoubleVR;
import melvotra.util.Global;

/** AbstractValueRange for a UnitDouble value. */
public class UnitDoubleVR extends AbstractValueRange<UnitDouble> implements Serializable  {
	static final long serialVersionUID = 1L;
	
	/**
	 * Both checks are off and both bounds null; unbounded() hands back this one instance each
	 * time.
	 */
	public static final UnitDoubleVR UNBOUNDED = new UnitDoubleVR(null, null,
																  false, false,
																  false, false);
	/**
	 * Every factory passes false for the inclusive flag of an end it does not check.
	 */
	protected UnitDoubleVR(UnitDouble min, UnitDouble max, boolean checkMin, boolean checkMax,
					  boolean minInclusive, boolean maxInclusive) {
		super(min, max, checkMin, checkMax, minInclusive, maxInclusive);
	}
	
	public static UnitDoubleVR unbounded() {
		return UNBOUNDED;
	}

	public static UnitDoubleVR above(UnitDouble min, boolean inclusive) {
		return new UnitDoubleVR(min, null, true, false, inclusive, false);
	}
	
	public static UnitDoubleVR below(UnitDouble max, boolean inclusive) {
		return new UnitDoubleVR(null, max, false, true, false, inclusive);
	}
	
	public static UnitDoubleVR between(UnitDouble min, UnitDouble max,
							          boolean minInclusive, boolean maxInclusive) {
		return new UnitDoubleVR(min, max, true, true, minInclusive, maxInclusive);
	}
	

	/// Factories from raw values and a unit
	///////////////////////////////////////
	public static UnitDoubleVR above(double min, Unit u, boolean inclusive) {
		return new UnitDoubleVR(new UnitDouble(min, u), null, true, false, inclusive, false);
	}
	
	/** Create a range for values greater than min in the given unit. */
	public static UnitDoubleVR gt(double min, Unit u) {
		return above(min, u, false);
	}

	/** Create a range for values greater than or equal to min in the given unit. */
	public static UnitDoubleVR ge(double min, Unit u) {
		return above(min, u, true);
	}
	
	public static UnitDoubleVR lt(double max, Unit u) {
		return below(max, u, false);
	}
	
	public static UnitDoubleVR le(double max, Unit u) {
		return below(max, u, true);
	}
	
	public static UnitDoubleVR below(double max, Unit u, boolean inclusive) {
		return new UnitDoubleVR(null, new UnitDouble(max, u), false, true, false, inclusive);
	}
	
	public static UnitDoubleVR between(double min, double max, Unit u, boolean minInclusive, boolean maxInclusive) {
		return new UnitDoubleVR(new UnitDouble(min, u), 
								new UnitDouble(max, u),
								true, true, minInclusive, maxInclusive);
	}
	
	/// Conversions
	///////////////////////////////////////
	
	/** Create an equivalent UnitDouble Value range from a DoubleVR. Specify the unit. */
	public static UnitDoubleVR from(DoubleVR range, Unit u) {
		// Picks the factory by which ends the DoubleVR checks, attaching unit u to the raw numbers
		// unchanged: a DoubleVR between 1 and 5 becomes between 1 u and 5 u.
		if(!range.checksMin() && !range.checksMax())
			return unbounded();
		if(!range.checksMin() && range.checksMax())
			return below(new UnitDouble(range.getMaxValue(), u), range.isMaxInclusive());
		if(range.checksMin() && !range.checksMax()) {
			return above(new UnitDouble(range.getMinValue(), u), range.isMinInclusive());
		}
		return between(new UnitDouble(range.getMinValue(), u),
						new UnitDouble(range.getMaxValue(), u),
						range.isMinInclusive(), range.isMaxInclusive());
	}
	

	@Override
	public String format(Object value) {
		return Global.format((UnitDouble) value);
	}
	
	/** Create an equivalent DoubleVR from this UnitDouble value range, in given unit. */
	public DoubleVR getDoubleRange(Unit u) {
		// Mirrors from: each checked bound is read with getValue(u), so the resulting numbers
		// depend on the unit chosen.
		if(!checksMin() && !checksMax())
			return DoubleVR.unbounded();
		if(!checksMin() && checksMax())
			return DoubleVR.below(getMaxValue().getValue(u), isMaxInclusive());
		if(checksMin() && !checksMax()) {
			return DoubleVR.above(getMinValue().getValue(u), isMinInclusive());
		}
		return DoubleVR.between(getMinValue().getValue(u), 
								getMaxValue().getValue(u),
								isMinInclusive(), isMaxInclusive());
	}
	
	///////////////////////////////////
	@Override
	protected UnitDouble clampMaxUnincl(UnitDouble val) {
		// A range whose checked min equals its max returns val unchanged; otherwise
		// max.diff(offset) is returned, e.g. min 0 m and max 10 m give an offset of 0.00001 m.
		if(checksMin() && checksMax() && getMinValue().equals(getMaxValue()))
			return val;
		return getMaxValue().diff(getClampOffset());
	}
	@Override
	protected UnitDouble clampMinUnincl(UnitDouble val) {
		// Same equal-bounds case as clampMaxUnincl; otherwise the min plus the offset is returned.
		if(checksMin() && checksMax() && getMinValue().equals(getMaxValue()))
			return val;		
		return getMinValue().add(getClampOffset());
	}
	
	/**
	 * With both ends checked the offset is one millionth of the width, in the max's unit; with one
	 * end there is no width, so a fixed 0.01 in that bound's unit is used.
	 */
	private UnitDouble getClampOffset() {
		if(checksMin() && checksMax()) {
			Unit u = getMaxValue().getUnit();
			double diff = getMaxValue().getValue(u) - getMinValue().getValue(u);
			return new UnitDouble(diff*0.000001, u);
		}
		Unit u = checksMin() ? getMinValue().getUnit() : getMaxValue().getUnit(); 
		return new UnitDouble(0.01, u);
	}

}
