package melvotra.geometry;

import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Static intersection and proximity tests. Lines are given by a point and a
 * direction (p + t * dir), segments by their end points (t in 0..1 from a to
 * b), rays are lines with t >= 0.
 */
public class Inter3D {
	/** Where a point lies relative to a polygon */
	public enum PointClassify {
		INSIDE,
		ON_BOUNDARY,
		OUTSIDE
	}

	/** Tolerance on the squared sine of the angle below which two lines count as parallel */
	private static final double PARALLEL_TOL = 1e-12;

	private Inter3D() {
	}

	/**
	 * Old form of {@link #testSphereAABB(Point3d, double, Point3d, Point3d)}.
	 */
	@Deprecated
	public static int sphereContainsAABB(Point3d c, double r2, Point3d min, Point3d max) {
		return Containment.convert(testSphereAABB(c, r2, min, max));
	}

	/**
	 * Where the box (min, max) lies relative to the sphere with centre c and
	 * squared radius r2.
	 */
	public static melvotra.geometry.search.Containment testSphereAABB(Point3d c, double r2, Point3d min, Point3d max) {
		double nearSq = 0;
		double farSq = 0;
		for (int i = 0; i < 3; i++) {
			double v = get(c, i), lo = get(min, i), hi = get(max, i);
			double near = (v < lo) ? lo - v : (v > hi) ? v - hi : 0;
			double far = Math.max(Math.abs(v - lo), Math.abs(v - hi));
			nearSq += near * near;
			farSq += far * far;
		}
		if (nearSq > r2) {
			return melvotra.geometry.search.Containment.OUTSIDE;
		}
		if (farSq <= r2) {
			return melvotra.geometry.search.Containment.INSIDE;
		}
		return melvotra.geometry.search.Containment.INTERSECTS;
	}

	/**
	 * Intersects the ray p + t * dir (t >= 0) with the box (min, max) widened
	 * by tol. Returns {t entering, t leaving} (t entering is negative when p is
	 * inside the box), or null if the ray misses the box.
	 */
	public static double[] rayAABoxIsect(Point3d p, Vector3d dir, Point3d min, Point3d max, double tol) {
		double tIn = Double.NEGATIVE_INFINITY;
		double tOut = Double.POSITIVE_INFINITY;
		for (int i = 0; i < 3; i++) {
			double v = get(p, i), d = get(dir, i);
			double lo = get(min, i) - tol, hi = get(max, i) + tol;
			if (d == 0) {
				if (v < lo || v > hi) {
					return null;
				}
				continue;
			}
			double t1 = (lo - v) / d;
			double t2 = (hi - v) / d;
			tIn = Math.max(tIn, Math.min(t1, t2));
			tOut = Math.min(tOut, Math.max(t1, t2));
			if (tIn > tOut) {
				return null;
			}
		}
		return (tOut < 0) ? null : new double[] { tIn, tOut };
	}

	/** Parameter t of the point on the line lp + t * d nearest to q */
	public static double nearestTOnLine(Point3d lp, Vector3d d, Point3d q) {
		return d.dot(Util3D.vector(lp, q)) / d.lengthSquared();
	}

	public static Point3d nearestPointOnLine(Point3d lp, Vector3d d, Point3d q) {
		return Util3D.linePoint(lp, d, nearestTOnLine(lp, d, q));
	}

	public static double distSqToNearestPtOnLine(Point3d lp, Vector3d d, Point3d q) {
		return nearestPointOnLine(lp, d, q).distanceSquared(q);
	}

	public static Point3d nearestPointOnLineSeg(Point3d a, Point3d b, Point3d p) {
		double t = Util3D.tOnLineSeg(a, b, p);
		return Util3D.linesegPoint(a, b, Math.max(0, Math.min(1, t)));
	}

	/**
	 * Parameters {t1, t2} of the points where the lines p1 + t1 * d1 and p2 +
	 * t2 * d2 come closest, or null if they are parallel (the squared sine of
	 * their angle is not above tol).
	 */
	public static double[] lineLineProximityT(Point3d p1, Vector3d d1, Point3d p2, Vector3d d2, double tol) {
		double a = d1.dot(d1);
		double b = d1.dot(d2);
		double c = d2.dot(d2);
		Vector3d w = Util3D.vector(p2, p1);
		double d = d1.dot(w);
		double e = d2.dot(w);
		double denom = a * c - b * b;
		if (!(denom > tol * a * c)) {
			return null;
		}
		return new double[] { (b * e - c * d) / denom, (a * e - b * d) / denom };
	}

	/**
	 * Sets out1 and out2 to the points where the two lines come closest;
	 * returns false (and leaves them) if the lines are parallel.
	 */
	public static boolean lineLineProximity(Point3d out1, Point3d out2, Point3d p1, Vector3d d1, Point3d p2, Vector3d d2) {
		double[] t = lineLineProximityT(p1, d1, p2, d2, PARALLEL_TOL);
		if (t == null) {
			return false;
		}
		out1.set(Util3D.linePoint(p1, d1, t[0]));
		out2.set(Util3D.linePoint(p2, d2, t[1]));
		return true;
	}

	/**
	 * Sets outSeg to the point of segment ab nearest to the line p + t * dir,
	 * and outLine (if not null) to the point of the line nearest to that one.
	 * Returns false (and sets nothing) if line and segment are parallel.
	 */
	public static boolean lineLineSegProximity(Point3d outLine, Point3d outSeg, Point3d p, Vector3d dir, Point3d a, Point3d b) {
		double[] t = lineLineProximityT(p, dir, a, Util3D.vector(a, b), PARALLEL_TOL);
		if (t == null) {
			return false;
		}
		outSeg.set(Util3D.linesegPoint(a, b, Math.max(0, Math.min(1, t[1]))));
		if (outLine != null) {
			outLine.set(nearestPointOnLine(p, dir, outSeg));
		}
		return true;
	}

	/**
	 * Finds where the ray p + t * dirN (t in 0..maxDist) comes closest to the
	 * segment ab. Returns {t on the ray, t on the segment}, or null if they are
	 * parallel (squared sine of the angle not above tol) or the nearest point
	 * lies beyond the ends of the ray.
	 */
	public static double[] rayLineSegProximityT(Point3d p, Vector3d dirN, double maxDist, Point3d a, Point3d b, double tol) {
		double[] t = lineLineProximityT(p, dirN, a, Util3D.vector(a, b), tol);
		if (t == null) {
			return null;
		}
		if (t[1] < 0 || t[1] > 1) {
			t[1] = Math.max(0, Math.min(1, t[1]));
			t[0] = nearestTOnLine(p, dirN, Util3D.linesegPoint(a, b, t[1]));
		}
		return (t[0] < 0 || t[0] > maxDist) ? null : t;
	}

	/**
	 * Parameter t where the line p + t * d meets the plane, or NaN if the line
	 * is parallel to it (|cos| of the angle between d and the plane normal not
	 * above tol).
	 */
	public static double linePlaneIntersectionT(Point3d p, Vector3d d, Plane3d plane, double tol) {
		double denom = plane.x * d.x + plane.y * d.y + plane.z * d.z;
		if (!(Math.abs(denom) > tol * d.length())) {
			return Double.NaN;
		}
		return -plane.distance(p) / denom;
	}

	/** Point where the line meets the plane, or null if they are parallel */
	public static Point3d linePlaneIntersection(Point3d p, Vector3d d, Plane3d plane, double tol) {
		double t = linePlaneIntersectionT(p, d, plane, tol);
		return Double.isNaN(t) ? null : Util3D.linePoint(p, d, t);
	}

	/**
	 * Point where the ray p + t * dirN (t in 0..maxDist, within tol) meets the
	 * plane, or null.
	 */
	public static Point3d rayPlaneIntersection(Point3d p, Vector3d dirN, double maxDist, Plane3d plane, double tol) {
		double t = linePlaneIntersectionT(p, dirN, plane, tol);
		if (Double.isNaN(t) || t < -tol || t > maxDist + tol) {
			return null;
		}
		return Util3D.linePoint(p, dirN, t);
	}

	/**
	 * Line where two planes meet, as {Point3d on it, unit Vector3d along it},
	 * or null if they are parallel (sine of their angle not above tol).
	 */
	public static Tuple3d[] planePlaneIsect(Plane3d p1, Plane3d p2, double tol) {
		Vector3d n1 = p1.getNormal();
		Vector3d n2 = p2.getNormal();
		Vector3d dir = Util3D.cross(n1, n2);
		double sinSq = dir.lengthSquared();
		if (!(sinSq > tol * tol)) {
			return null;
		}
		// the point c1 * n1 + c2 * n2 lying on both planes
		double k = n1.dot(n2);
		double h1 = -p1.w, h2 = -p2.w;
		double c1 = (h1 - h2 * k) / sinSq;
		double c2 = (h2 - h1 * k) / sinSq;
		Point3d p = new Point3d(c1 * n1.x + c2 * n2.x, c1 * n1.y + c2 * n2.y, c1 * n1.z + c2 * n2.z);
		dir.normalize();
		return new Tuple3d[] { p, dir };
	}

	/**
	 * Classifies p against a convex polygon: OUTSIDE if it is farther than tol
	 * from the polygon's plane, ON_BOUNDARY if within tol of an edge.
	 */
	public static PointClassify classifyConvexPolyPoint(double tol, Point3d p, Point3d... poly) {
		Vector3d n = Util3D.simplePolygonNormal(Arrays.asList(poly), true, 0);
		if (n != null && Math.abs(n.dot(Util3D.vector(poly[0], p))) > tol) {
			return PointClassify.OUTSIDE;
		}
		boolean inside = (n != null);
		for (int m = 0; m < poly.length; m++) {
			Point3d a = poly[m];
			Point3d b = poly[(m + 1) % poly.length];
			if (nearestPointOnLineSeg(a, b, p).distance(p) <= tol) {
				return PointClassify.ON_BOUNDARY;
			}
			// inward perpendicular of the edge
			if (inside && Util3D.cross(n, Util3D.vector(a, b)).dot(Util3D.vector(a, p)) < 0) {
				inside = false;
			}
		}
		return inside ? PointClassify.INSIDE : PointClassify.OUTSIDE;
	}

	/**
	 * Classifies p against a simple polygon with holes (its first loop the
	 * outer boundary, the others holes) lying in plane: OUTSIDE if p is farther
	 * than tol from the plane, ON_BOUNDARY if within tol of an edge.
	 */
	public static PointClassify classifySimplePolyPoint(double tol, Point3d p, Plane3d plane, Point3d[][] loops) {
		if (plane.isValid() && Math.abs(plane.distance(p)) > tol) {
			return PointClassify.OUTSIDE;
		}
		for (Point3d[] loop : loops) {
			for (int m = 0; m < loop.length; m++) {
				if (nearestPointOnLineSeg(loop[m], loop[(m + 1) % loop.length], p).distance(p) <= tol) {
					return PointClassify.ON_BOUNDARY;
				}
			}
		}
		if (!plane.isValid()) {
			return PointClassify.OUTSIDE;
		}

		// crossing count in the coordinate plane the polygon projects onto best
		double ax = Math.abs(plane.x), ay = Math.abs(plane.y), az = Math.abs(plane.z);
		int drop = (ax >= ay && ax >= az) ? 0 : (ay >= az) ? 1 : 2;
		int iu = (drop + 1) % 3, iv = (drop + 2) % 3;
		double pu = get(p, iu), pv = get(p, iv);
		boolean inside = false;
		for (Point3d[] loop : loops) {
			for (int m = 0; m < loop.length; m++) {
				Point3d a = loop[m];
				Point3d b = loop[(m + 1) % loop.length];
				double au = get(a, iu), av = get(a, iv), bu = get(b, iu), bv = get(b, iv);
				if ((av > pv) != (bv > pv) && pu < au + (bu - au) * (pv - av) / (bv - av)) {
					inside = !inside;
				}
			}
		}
		return inside ? PointClassify.INSIDE : PointClassify.OUTSIDE;
	}

	private static double get(Tuple3d t, int i) {
		return (i == 0) ? t.x : (i == 1) ? t.y : t.z;
	}
}
