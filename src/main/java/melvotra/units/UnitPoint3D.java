package melvotra.units;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

import org.jscience.physics.units.Unit;

/** A point (or offset) whose three coordinates each carry a unit. */
public class UnitPoint3D implements Serializable {
	static final long serialVersionUID = 1L;

	private final UnitDouble d_x;
	private final UnitDouble d_y;
	private final UnitDouble d_z;

	/** @param xyz The x, y and z coordinates */
	public UnitPoint3D(UnitDouble[] xyz) {
		d_x = xyz[0];
		d_y = xyz[1];
		d_z = xyz[2];
	}

	public UnitPoint3D(Tuple3d p, Unit u) {
		d_x = new UnitDouble(p.x, u);
		d_y = new UnitDouble(p.y, u);
		d_z = new UnitDouble(p.z, u);
	}

	/** The point with its coordinates in the given unit. */
	public Point3d getPoint3dValue(Unit u) {
		return new Point3d(d_x.getValue(u), d_y.getValue(u), d_z.getValue(u));
	}
}
