package melvotra.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

/**
 * A value with its unit. Immutable. Values compare across compatible units;
 * equals asks for the same unit and the same value.
 */
public class UnitDouble implements Comparable<UnitDouble>, Serializable {
	static final long serialVersionUID = 1L;

	private final double d_value;
	private final Unit d_unit;

	public UnitDouble(double value, Unit unit) {
		d_value = value;
		d_unit = unit;
	}

	/** Converts a value from one unit to another (compatible) unit. */
	public static double convert(double value, Unit from, Unit to) {
		if(from.equals(to))
			return value;
		return from.getConverterTo(to).convert(value);
	}

	public Unit getUnit() {
		return d_unit;
	}

	/** The value in the given unit. */
	public double getValue(Unit u) {
		return convert(d_value, d_unit, u);
	}

	/** Same as {@link #getValue(Unit)}. */
	public double get(Unit u) {
		return getValue(u);
	}

	/** Sum, in the unit of this value. */
	public UnitDouble add(UnitDouble other) {
		return new UnitDouble(d_value + other.getValue(d_unit), d_unit);
	}

	/** This value minus the other, in the unit of this value. */
	public UnitDouble diff(UnitDouble other) {
		return new UnitDouble(d_value - other.getValue(d_unit), d_unit);
	}

	@Override
	public int compareTo(UnitDouble other) {
		return Double.compare(d_value, other.getValue(d_unit));
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof UnitDouble))
			return false;
		UnitDouble other = (UnitDouble) obj;
		return Double.compare(d_value, other.d_value) == 0 && d_unit.equals(other.d_unit);
	}

	@Override
	public int hashCode() {
		return Double.hashCode(d_value) * 31 + d_unit.hashCode();
	}

	@Override
	public String toString() {
		return d_value + " " + d_unit;
	}
}
