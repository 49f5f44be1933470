/*
 * Stand-in for JScience 3's org.jscience.physics.units.Unit, which no package registry serves.
 * Only the members the program calls; the work is handed on to JScience 4's javax.measure.unit.Unit.
 */
package org.jscience.physics.units;

import java.io.Serializable;

import javax.measure.converter.UnitConverter;

public class Unit implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final Unit ONE = new Unit(javax.measure.unit.Unit.ONE);

	private final javax.measure.unit.Unit<?> d_unit;

	Unit(final javax.measure.unit.Unit<?> unit) {
		d_unit = unit;
	}

	/** Parses a unit symbol as written by {@link #toString()} (e.g. "m", "ft", "bit/s"; "" is ONE). */
	public static Unit valueOf(final CharSequence symbol) {
		return new Unit(javax.measure.unit.Unit.valueOf(symbol));
	}

	public Unit divide(final Unit that) {
		return new Unit(d_unit.divide(that.d_unit));
	}

	/** Converter of values in this unit to values in <code>that</code> unit. */
	public UnitConverter getConverterTo(final Unit that) {
		return d_unit.getConverterTo(that.d_unit);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof Unit && d_unit.equals(((Unit) obj).d_unit);
	}

	@Override
	public int hashCode() {
		return d_unit.hashCode();
	}

	@Override
	public String toString() {
		return d_unit.toString();
	}
}
