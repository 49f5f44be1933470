package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A curve in 3D parameterized by t in 0..1.
 */
public interface IParametric3D {
	/** The point at parameter t */
	Point3d get(double t);

	/** The derivative of the curve at parameter t */
	Vector3d getTangent(double t);

	/** The same curve, run the other way */
	IParametric3D reverse();

	boolean isLinear();
}
