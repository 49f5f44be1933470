package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A straight segment from p1 (t = 0) to p2 (t = 1).
 */
public class LineSeg3D implements IParametric3D, Serializable {
	private static final long serialVersionUID = 1L;
	public final Point3d p1;
	public final Point3d p2;

	public LineSeg3D(Point3d p1, Point3d p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	/** Returns a new vector p2 - p1 */
	public Vector3d getDir() {
		return Util3D.vector(p1, p2);
	}

	/** Returns a new unit vector from p1 towards p2 */
	public Vector3d getDirN() {
		Vector3d dir = getDir();
		dir.normalize();
		return dir;
	}

	public double length() {
		return p1.distance(p2);
	}

	@Override
	public Point3d get(double t) {
		return Util3D.linesegPoint(p1, p2, t);
	}

	@Override
	public Vector3d getTangent(double t) {
		return getDir();
	}

	@Override
	public LineSeg3D reverse() {
		return new LineSeg3D(p2, p1);
	}

	@Override
	public boolean isLinear() {
		return true;
	}
}
