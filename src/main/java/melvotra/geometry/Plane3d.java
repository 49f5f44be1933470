package melvotra.geometry;

import java.io.Serializable;
import java.util.Arrays;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A plane x*px + y*py + z*pz + w = 0, kept with a unit normal (x, y, z), so
 * that w is minus the distance of the plane from the origin along the normal.
 * A plane with a zero normal is invalid.
 */
public class Plane3d implements Serializable {
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;
	public double z;
	public double w;

	/** An invalid plane */
	public Plane3d() {
	}

	/** The plane a*x + b*y + c*z + d = 0 */
	public Plane3d(double a, double b, double c, double d) {
		set(a, b, c, d);
	}

	/** The plane through p with the given (not necessarily unit) normal */
	public Plane3d(Vector3d normal, Point3d p) {
		set(normal.x, normal.y, normal.z, -normal.dot(new Vector3d(p)));
	}

	/**
	 * The plane of a polygon; the normal follows the right-hand rule when ccw
	 * is true, and points the other way otherwise.
	 */
	public Plane3d(boolean ccw, Point3d... points) {
		set(ccw, points);
	}

	private void set(double a, double b, double c, double d) {
		double len = Math.sqrt(a * a + b * b + c * c);
		if (len > 0) {
			x = a / len;
			y = b / len;
			z = c / len;
			w = d / len;
		} else {
			x = y = z = w = 0;
		}
	}

	/**
	 * Sets this to the plane of a polygon (see {@link #Plane3d(boolean, Point3d...)});
	 * invalid if the polygon has no area.
	 */
	public void set(boolean ccw, Point3d... points) {
		Plane3d p = Util3D.simplePolygonPlane(Arrays.asList(points), ccw, 0.0);
		if (p != null) {
			set(p.x, p.y, p.z, p.w);
		} else {
			x = y = z = w = 0;
		}
	}

	public boolean isValid() {
		return x != 0 || y != 0 || z != 0;
	}

	/** Returns a copy of the unit normal */
	public Vector3d getNormal() {
		return new Vector3d(x, y, z);
	}

	/** Signed distance of p from the plane, positive on the side the normal points to */
	public double distance(Point3d p) {
		return x * p.x + y * p.y + z * p.z + w;
	}

	/** The point of the plane nearest to the origin */
	public Point3d getPointOnPlane() {
		return new Point3d(-x * w, -y * w, -z * w);
	}

	public Point3d projectOntoPlane(Point3d p) {
		double d = distance(p);
		return new Point3d(p.x - d * x, p.y - d * y, p.z - d * z);
	}

	/** Returns the same plane with the normal reversed */
	public Plane3d negate() {
		return new Plane3d(-x, -y, -z, -w);
	}

	/**
	 * Returns the plane transformed by the (invertible) matrix m. Points on the
	 * positive side stay on the positive side.
	 */
	public Plane3d transformBy(Matrix4d m) {
		Matrix4d it = new Matrix4d(m);
		it.invert();
		// plane' = plane * m^-1
		return new Plane3d(
				x * it.m00 + y * it.m10 + z * it.m20 + w * it.m30,
				x * it.m01 + y * it.m11 + z * it.m21 + w * it.m31,
				x * it.m02 + y * it.m12 + z * it.m22 + w * it.m32,
				x * it.m03 + y * it.m13 + z * it.m23 + w * it.m33);
	}
}
