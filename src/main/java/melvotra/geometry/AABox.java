package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.search.ITest;

/**
 * A 3D axis aligned box with double precision, the twin of {@link AABoxf}. A
 * new box is invalid (an empty set of points) until points are added.
 */
public class AABox implements Serializable, ITest<AABox> {
	private static final long serialVersionUID = 1L;

	private static final double VOL_EPS = 2.220446049250313e-16;

	private double d_minx;
	private double d_miny;
	private double d_minz;
	private double d_maxx;
	private double d_maxy;
	private double d_maxz;

	/**
	 * Create an invalid bounding box (representing an empty set of points)
	 */
	public AABox() {
		reset();
	}

	public AABox(AABox box) {
		this(box.d_minx, box.d_miny, box.d_minz, box.d_maxx, box.d_maxy, box.d_maxz);
	}

	/**
	 * Create a box holding the single point p
	 */
	public AABox(Point3d p) {
		this(p.x, p.y, p.z, p.x, p.y, p.z);
	}

	public AABox(double minx, double miny, double minz, double maxx, double maxy, double maxz) {
		// no check: the range may be invalid or infinite
		d_minx = minx;
		d_miny = miny;
		d_minz = minz;
		d_maxx = maxx;
		d_maxy = maxy;
		d_maxz = maxz;
	}

	public void reset() {
		d_minz = d_miny = d_minx = Double.MAX_VALUE;
		d_maxz = d_maxy = d_maxx = -Double.MAX_VALUE;
	}

	public boolean isValid() {
		return d_minx <= d_maxx && d_miny <= d_maxy && d_minz <= d_maxz;
	}

	public Point3d getMin() {
		return new Point3d(d_minx, d_miny, d_minz);
	}

	public Point3d getMax() {
		return new Point3d(d_maxx, d_maxy, d_maxz);
	}

	public void add(AABox box) {
		if (box.d_minx < d_minx)
			d_minx = box.d_minx;
		if (box.d_maxx > d_maxx)
			d_maxx = box.d_maxx;

		if (box.d_miny < d_miny)
			d_miny = box.d_miny;
		if (box.d_maxy > d_maxy)
			d_maxy = box.d_maxy;

		if (box.d_minz < d_minz)
			d_minz = box.d_minz;
		if (box.d_maxz > d_maxz)
			d_maxz = box.d_maxz;
	}

	/**
	 * Grows this box as little as needed to hold the points.
	 */
	public void add(Point3d... points) {
		for (Point3d p : points)
			add(p);
	}

	public void add(Point3d p) {
		if (p.x < d_minx)
			d_minx = p.x;
		if (p.x > d_maxx)
			d_maxx = p.x;

		if (p.y < d_miny)
			d_miny = p.y;
		if (p.y > d_maxy)
			d_maxy = p.y;

		if (p.z < d_minz)
			d_minz = p.z;
		if (p.z > d_maxz)
			d_maxz = p.z;
	}

	/** Volume with each extent enlarged by a small epsilon */
	public double volumeEps() {
		return (d_maxx - d_minx + VOL_EPS) * (d_maxy - d_miny + VOL_EPS) * (d_maxz - d_minz + VOL_EPS);
	}

	/**
	 * Returns true if p is inside the box or within tolerance of it.
	 */
	public boolean contains(Point3d p, double tolerance) {
		return (d_minx - tolerance <= p.x && p.x <= d_maxx + tolerance && d_miny - tolerance <= p.y
				&& p.y <= d_maxy + tolerance && d_minz - tolerance <= p.z && p.z <= d_maxz + tolerance);
	}

	/**
	 * Where bb lies relative to this box. Assumes that both boxes are valid.
	 */
	@Override
	public melvotra.geometry.search.Containment test(AABox bb) {
		// the boxes are separated along some axis
		if (d_minx > bb.d_maxx || bb.d_minx > d_maxx || d_miny > bb.d_maxy || bb.d_miny > d_maxy
				|| d_minz > bb.d_maxz || bb.d_minz > d_maxz) {
			return melvotra.geometry.search.Containment.OUTSIDE;
		}
		if (d_minx <= bb.d_minx && bb.d_maxx <= d_maxx && d_miny <= bb.d_miny && bb.d_maxy <= d_maxy
				&& d_minz <= bb.d_minz && bb.d_maxz <= d_maxz) {
			return melvotra.geometry.search.Containment.INSIDE;
		}
		return melvotra.geometry.search.Containment.INTERSECTS;
	}

	/**
	 * Replaces this box by the box holding its 8 corners transformed by m.
	 * An invalid box stays as it is.
	 */
	public AABox transformEq(Matrix4d m) {
		if (!isValid()) {
			return this;
		}
		double[] xs = { d_minx, d_maxx };
		double[] ys = { d_miny, d_maxy };
		double[] zs = { d_minz, d_maxz };
		reset();
		Point3d p = new Point3d();
		for (double x : xs) {
			for (double y : ys) {
				for (double z : zs) {
					p.set(x, y, z);
					m.transform(p);
					add(p);
				}
			}
		}
		return this;
	}
}
