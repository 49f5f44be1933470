package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A curve with points at parameters t from 0 (start) to 1 (end).
 */
public interface IParametricCurve
{
	Point3d get(double t);

	Vector3d getTangent(double t, ICurve.Orient orient, boolean normalize);
}
