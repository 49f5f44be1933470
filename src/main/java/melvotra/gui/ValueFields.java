package melvotra.gui;

import org.jscience.physics.units.Unit;

import melvotra.gui.format.IntFormat;
import melvotra.gui.format.UnitDoubleFormat;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

/** Factories of value fields that accept only values in a range (and no empty text). */
public final class ValueFields {
	private ValueFields() {
	}

	/** Empty field for a length (or other quantity) in the unit, the range given in that unit. */
	public static ValueField<UnitDouble> udFld(DoubleVR range, Unit unit) {
		return udFld(null, UnitDoubleVR.from(range, unit), new ConstantUnitSrc(unit));
	}

	/** Field showing values in the unit the source gives. */
	public static ValueField<UnitDouble> udFld(UnitDouble init, UnitDoubleVR range, IUnitSrc unitSrc) {
		return new ValueField<>(new guiFormattedFld<>(new guiFormattedFld.Formatter<>(
				new UnitDoubleFormat(unitSrc, false), range, false), init));
	}

	public static ValueField<Integer> intFld(Integer init, IntVR range) {
		return new ValueField<>(new guiFormattedFld<>(new guiFormattedFld.Formatter<>(
				new IntFormat(), range, false), init));
	}
}
