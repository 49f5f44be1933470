package melvotra.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Static 3D vector and polygon helpers. Unless said otherwise they leave their
 * arguments alone and return new objects.
 */
public class Util3D {
	private Util3D() {
	}

	/** Returns b - a */
	public static Vector3d vector(Point3d a, Point3d b) {
		return new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
	}

	public static Vector3d cross(Vector3d u, Vector3d v) {
		Vector3d c = new Vector3d();
		c.cross(u, v);
		return c;
	}

	/** Returns p + t * dir */
	public static Point3d linePoint(Point3d p, Vector3d dir, double t) {
		return new Point3d(p.x + t * dir.x, p.y + t * dir.y, p.z + t * dir.z);
	}

	/** Returns a + t * (b - a) */
	public static Point3d linesegPoint(Point3d a, Point3d b, double t) {
		return new Point3d(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), a.z + t * (b.z - a.z));
	}

	/**
	 * Returns the parameter t of the point on the line through a and b nearest
	 * to p (t = 0 at a, 1 at b; not clamped). 0 if a equals b.
	 */
	public static double tOnLineSeg(Point3d a, Point3d b, Point3d p) {
		Vector3d ab = vector(a, b);
		double lenSq = ab.lengthSquared();
		return lenSq == 0 ? 0 : ab.dot(vector(a, p)) / lenSq;
	}

	public static Point3d add(Point3d p, Tuple3d v) {
		return new Point3d(p.x + v.x, p.y + v.y, p.z + v.z);
	}

	/** Returns a - b */
	public static Point3d sub(Point3d a, Point3d b) {
		return new Point3d(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static Vector3d scale(Vector3d v, double s) {
		return new Vector3d(v.x * s, v.y * s, v.z * s);
	}

	public static Vector3d negate(Vector3d v) {
		return new Vector3d(-v.x, -v.y, -v.z);
	}

	/** Returns a unit copy of v */
	public static Vector3d normalize(Vector3d v) {
		Vector3d n = new Vector3d(v);
		n.normalize();
		return n;
	}

	/**
	 * Normalizes v in place if it is longer than tol; otherwise leaves it
	 * unchanged and returns false.
	 */
	public static boolean safeNormalize(Vector3d v, double tol) {
		double len = v.length();
		if (len <= tol) {
			return false;
		}
		v.scale(1.0 / len);
		return true;
	}

	/** Transforms a point (with translation) */
	public static Point3d xform(Matrix4d m, Point3d p) {
		Point3d r = new Point3d();
		m.transform(p, r);
		return r;
	}

	/** Transforms a vector (without translation) */
	public static Vector3d xform(Matrix4d m, Vector3d v) {
		Vector3d r = new Vector3d();
		m.transform(v, r);
		return r;
	}

	/** A random unit vector, uniformly distributed over the sphere */
	public static Vector3d newRandomVector(Random random) {
		double z = 2 * random.nextDouble() - 1;
		double phi = 2 * Math.PI * random.nextDouble();
		double r = Math.sqrt(1 - z * z);
		return new Vector3d(r * Math.cos(phi), r * Math.sin(phi), z);
	}

	/**
	 * Twice the area vector of a polygon (Newell's method): normal to the
	 * polygon by the right-hand rule, its length twice the area.
	 */
	private static Vector3d areaVector(List<Point3d> poly) {
		Vector3d n = new Vector3d();
		int size = poly.size();
		if (size < 3) {
			return n;
		}
		Point3d o = poly.get(0);
		for (int m = 1; m < size - 1; m++) {
			Point3d a = poly.get(m);
			Point3d b = poly.get(m + 1);
			double ax = a.x - o.x, ay = a.y - o.y, az = a.z - o.z;
			double bx = b.x - o.x, by = b.y - o.y, bz = b.z - o.z;
			n.x += ay * bz - az * by;
			n.y += az * bx - ax * bz;
			n.z += ax * by - ay * bx;
		}
		return n;
	}

	/** Area of a simple planar polygon (always positive) */
	public static double simplePolygonArea(List<Point3d> poly) {
		return 0.5 * areaVector(poly).length();
	}

	/**
	 * Signed area of a simple polygon seen along the normal n: positive when
	 * its points turn counter-clockwise about n (clockwise if ccw is false).
	 */
	public static double simplePolygonArea(List<Point3d> poly, boolean ccw, Vector3d n) {
		double area = 0.5 * areaVector(poly).dot(n) / n.length();
		return ccw ? area : -area;
	}

	/**
	 * Unit normal of a simple polygon, by the right-hand rule if ccw (reversed
	 * otherwise), or null if twice its area is not above tol.
	 */
	public static Vector3d simplePolygonNormal(List<Point3d> poly, boolean ccw, double tol) {
		Vector3d n = areaVector(poly);
		double len = n.length();
		if (!(len > tol)) {
			return null;
		}
		n.scale((ccw ? 1.0 : -1.0) / len);
		return n;
	}

	/** See {@link #simplePolygonPlane(List, boolean, double)}, with a small tolerance */
	public static Plane3d simplePolygonPlane(List<Point3d> poly, boolean ccw) {
		return simplePolygonPlane(poly, ccw, 1e-12);
	}

	/**
	 * Plane of a simple polygon through the mean of its points, with the normal
	 * of {@link #simplePolygonNormal(List, boolean, double)}; null if the
	 * polygon has no area.
	 */
	public static Plane3d simplePolygonPlane(List<Point3d> poly, boolean ccw, double tol) {
		Vector3d n = simplePolygonNormal(poly, ccw, tol);
		if (n == null) {
			return null;
		}
		Point3d mean = new Point3d();
		for (Point3d p : poly) {
			mean.add(p);
		}
		mean.scale(1.0 / poly.size());
		return new Plane3d(n, mean);
	}

	public static Point3d simplePolygonCentroid(Point3d[] poly) {
		return simplePolygonCentroid(Arrays.asList(poly));
	}

	/**
	 * Area centroid of a simple planar polygon; the mean of its points if it
	 * has no area.
	 */
	public static Point3d simplePolygonCentroid(List<Point3d> poly) {
		Vector3d n = areaVector(poly);
		Point3d c = new Point3d();
		double sumw = 0;
		Point3d o = poly.get(0);
		for (int m = 1; m < poly.size() - 1; m++) {
			Point3d a = poly.get(m);
			Point3d b = poly.get(m + 1);
			// signed (doubled) area of triangle o, a, b along n
			double w = cross(vector(o, a), vector(o, b)).dot(n);
			c.x += w * (o.x + a.x + b.x);
			c.y += w * (o.y + a.y + b.y);
			c.z += w * (o.z + a.z + b.z);
			sumw += w;
		}
		if (sumw == 0) {
			c.set(0, 0, 0);
			for (Point3d p : poly) {
				c.add(p);
			}
			c.scale(1.0 / poly.size());
			return c;
		}
		c.scale(1.0 / (3 * sumw));
		return c;
	}

	/**
	 * True if the polygon is convex: seen along its normal it turns one way
	 * only (a turn whose sine is below -tol is a turn the other way) and winds
	 * around once. Repeated points are skipped; a polygon with no area is not
	 * convex.
	 */
	public static boolean isConvex(double tol, Point3d... poly) {
		List<Point3d> list = Arrays.asList(poly);
		Vector3d n = areaVector(list);
		if (!safeNormalize(n, 0)) {
			return false;
		}
		List<Vector3d> edges = new ArrayList<>(poly.length);
		for (int m = 0; m < poly.length; m++) {
			Vector3d e = vector(poly[m], poly[(m + 1) % poly.length]);
			if (safeNormalize(e, 0)) {
				edges.add(e);
			}
		}
		double turning = 0;
		for (int m = 0; m < edges.size(); m++) {
			Vector3d e1 = edges.get(m);
			Vector3d e2 = edges.get((m + 1) % edges.size());
			double sin = cross(e1, e2).dot(n);
			if (sin < -tol) {
				return false;
			}
			turning += Math.atan2(sin, e1.dot(e2));
		}
		// a convex polygon turns by 2 pi, a star by a multiple of it
		return turning < 3 * Math.PI;
	}
}
