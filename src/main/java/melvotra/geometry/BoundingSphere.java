package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.search.ITest;

/**
 * A simple struct, keeps a vector and a radius. Assumes data has already been
 * validated
 */
public class BoundingSphere implements ITest<AABox> {
	public final Point3d center;
	/**
	 * A negative radius marks an empty sphere.
	 */
	public double radius;

	public BoundingSphere() {
		center = new Point3d();
		radius = -1; // invalid by default
	}

	public BoundingSphere(Point3d center, double radius) {
		// The center is copied into this sphere's own point, so the caller's point is not shared.
		this.center = new Point3d();
		this.radius = -1;
		set(center, radius);
	}

	public BoundingSphere(BoundingSphere s) {
		this.center = new Point3d();
		this.radius = -1;
		set(s);
	}

	public BoundingSphere(AABox bb) {
		this.center = new Point3d();
		this.radius = -1;
		set(bb);
	}

	public BoundingSphere reset() {
		this.radius = -1.d; // invalid by default
		return this;
	}

	public void set(Point3d center, double radius) {
		this.center.set(center);
		this.radius = radius;
	}

	public void set(AABox bb) {
		// The sphere passes through the box corners: e.g. box (0,0,0)-(2,2,2) gives center (1,1,1)
		// and radius sqrt(3).
		center.add(bb.getMin(), bb.getMax());
		center.scale(0.5d);
		this.radius = center.distance(bb.getMax());
	}

	public void set(BoundingSphere bs) {
		this.center.set(bs.center);
		this.radius = bs.radius;
	}

	public boolean isValid() {
		return radius >= 0;
	}

	/**
	 * Add a point to a bounding sphere. Moves the sphere to ensure the point is
	 * inside as well as the other points it has. Uses simple algorithm but does
	 * not necessarily produce the optimal result.
	 */
	public BoundingSphere addEq(Point3d p) {
		if (!isValid()) {
			center.set(p);
			radius = 0.d;
			return this;
		}

		// Early exit if the point is inside the target radius
		double rSq = radius * radius;
		Vector3d vec = new Vector3d();
		vec.sub(p, center);
		double veclenSq = vec.lengthSquared();
		if (veclenSq <= rSq)
			return this;

		double veclen = Math.sqrt(veclenSq);

		// Expand radius 
		radius = 0.5d * (radius + veclen);

		// New center is the new radius away from the point, towards the old center
		double scale = -radius / veclen;
		vec.scale(scale);
		center.add(p, vec);
		return this;
	}

	public BoundingSphere addEq(BoundingSphere bs) {
		// skip the add
		if (!bs.isValid())
			return this;
		if (!isValid()) {
			set(bs);
			return this;
		}

		Vector3d vec = new Vector3d();
		vec.sub(bs.center, center);

		double veclen = vec.length();
		// bs already encloses this sphere.
		if (veclen + radius <= bs.radius) {
			set(bs);
			return this;
		}

		// concentric spheres: no direction to grow towards
		if (veclen == 0d) {
			// Reached only when radius exceeds bs.radius, and it also prevents dividing by zero
			// below.
			radius = Math.max(radius, bs.radius);
			return this;
		}

		// This is the point of bs farthest from this center; adding it makes the sphere span from
		// this sphere's far side to there.
		double scale = 1d + bs.radius / veclen;
		vec.scale(scale);
		Point3d p = new Point3d();
		p.add(center, vec);
		return addEq(p);
	}

	public BoundingSphere scaleEq(double scale) {
		// Scales about the origin, so the center moves too. A negative scale makes the sphere
		// invalid.
		center.scale(scale);
		radius *= scale;
		return this;
	}

	/**
	 * Converts to an AABox that encloses the same bounds.
	 */
	public AABox toAABox() {
		// An invalid sphere gives a box whose min exceeds its max.
		return new AABox(center.x - radius, center.y - radius, center.z - radius,
				center.x + radius, center.y + radius, center.z + radius);
	}

	/**
	 * Returns the containment value of the sphere vs the box.
	 */
	@Deprecated
	public int contains(AABox bb) {
		return Inter3D.sphereContainsAABB(center, radius * radius, bb.getMin(), bb.getMax());
	}

	@Override
	public melvotra.geometry.search.Containment test(AABox bb) {
		// Takes the squared radius.
		return Inter3D.testSphereAABB(center, radius * radius, bb.getMin(), bb.getMax());
	}
}
