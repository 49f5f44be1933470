package melvotra.scene3d.gui;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import melvotra.gui.ValueEditor;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Locations and offsets in and out of a {@link ValueEditor}: its "LOCATION" type holds x, y, z; its "OFFSET"
 * type a distance (choice 0), a relative offset (choice 1) or an absolute location (choice 2).
 */
public class ValueEditorUtil {
	/**
	 * The choice ids of the OFFSET type. getOffset reads any choice other than 0 and 1 as an
	 * absolute location.
	 */
	public static final int DISTANCE = 0, RELATIVE = 1, ABSOLUTE = 2;

	private ValueEditorUtil() {
	}

	/** @return the offset typed in the editor, or null when it holds no offset or no valid value */
	public static IOffset getOffset(ValueEditor editor) {
		if (!"OFFSET".equals(editor.getCurrentValueType())) {
			return null;
		}
		UnitDouble[] values = (UnitDouble[]) editor.getValue();
		if (values == null) {
			return null;
		}
		// A DISTANCE offset reads only the first value. The other offsets read all three as x, y,
		// z.
		switch (editor.getCurrentChoiceId()) {
		case DISTANCE:
			return new IOffset.Distance(values[0]);
		case RELATIVE:
			return new IOffset.DirOffset(new UnitPoint3D(values), true);
		default:
			return new IOffset.DirOffset(new UnitPoint3D(values), false);
		}
	}

	/** Shows the location, in the unit, as the editor's location. */
	public static void setLocation(ValueEditor editor, Point3d p, Unit unit) {
		editor.setValue("LOCATION", 0, xyz(new UnitPoint3D(p, unit), unit), false);
	}

	/**
	 * Sets the offset as the editor's value for its kind of offset.
	 * @param select whether that kind becomes the one shown
	 */
	public static void setOffset(ValueEditor editor, IOffset offset, boolean select) {
		if (offset instanceof IOffset.Distance) {
			editor.setValue("OFFSET", DISTANCE, new UnitDouble[] { ((IOffset.Distance) offset).dist }, select);
		} else {
			// Any offset that is not a Distance must be a DirOffset, or this cast throws.
			IOffset.DirOffset doffset = (IOffset.DirOffset) offset;
			// The offset is shown in the editor's own unit, converted from the offset's unit.
			editor.setValue("OFFSET", doffset.relative ? RELATIVE : ABSOLUTE, xyz(doffset.offset, editor.getUnit()),
					select);
		}
	}

	/**
	 * Splits a point into its coordinates in the unit. For example, (1, 2, 3) in metres gives
	 * three UnitDoubles of 1, 2 and 3 metres.
	 */
	private static UnitDouble[] xyz(UnitPoint3D p, Unit unit) {
		Point3d v = p.getPoint3dValue(unit);
		return new UnitDouble[] { new UnitDouble(v.x, unit), new UnitDouble(v.y, unit), new UnitDouble(v.z, unit) };
	}
}
