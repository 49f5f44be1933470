/*
 * Checks that the double-precision bounding sphere grows to hold added points and spheres. It also
 * covers conversion from and to axis-aligned boxes and the classification of boxes against the
 * sphere.
 */
package melvotra.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.search.Containment;

class BoundingSphereTest {
	/**
	 * One sphere holds another when the centre distance plus the inner radius stays within the
	 * outer radius; the 1e-9 allows for rounding.
	 */
	private static boolean encloses(BoundingSphere s, BoundingSphere inner) {
		return s.center.distance(inner.center) + inner.radius <= s.radius + 1e-9;
	}

	@Test
	void growsByPointsAndSpheres() {
		BoundingSphere s = new BoundingSphere();
		// Two points 2 apart give a sphere centred on their midpoint with radius 1.
		s.addEq(new Point3d(0, 0, 0)).addEq(new Point3d(2, 0, 0));
		assertEquals(new Point3d(1, 0, 0), s.center);
		assertEquals(1, s.radius, 1e-12);
		s.addEq(new Point3d(1, 0.5, 0)); // already inside
		assertEquals(1, s.radius, 1e-12);

		// the added sphere holds this one: the result must hold it (slip fixed)
		BoundingSphere small = new BoundingSphere(new Point3d(), 1);
		BoundingSphere big = new BoundingSphere(new Point3d(1, 0, 0), 10);
		// big holds small, since the centre distance of 1 plus the radius of 1 is below 10.
		BoundingSphere sum = new BoundingSphere(small).addEq(big);
		assertTrue(encloses(sum, big) && encloses(sum, small));

		BoundingSphere apart = new BoundingSphere(new Point3d(10, 0, 0), 2);
		sum = new BoundingSphere(small).addEq(apart);
		assertTrue(encloses(sum, apart) && encloses(sum, small));
		// The two spheres span x from -1 to 12, a diameter of 13, hence a radius of 6.5.
		assertEquals(6.5, sum.radius, 1e-12);
	}

	@Test
	void convertsToBoxesAndTestsThem() {
		BoundingSphere s = new BoundingSphere(new AABox(-1, -1, -1, 1, 1, 1));
		// The box from -1 to 1 has a half diagonal of √3. Doubling gives a radius of 2√3, which
		// the box made from the sphere must reach along x.
		AABox box = s.scaleEq(2).toAABox();
		assertTrue(box.contains(new Point3d(2 * Math.sqrt(3), 0, 0), 1e-9));

		s = new BoundingSphere(new Point3d(), 1);
		assertEquals(Containment.INSIDE, s.test(new AABox(-0.5, -0.5, -0.5, 0.5, 0.5, 0.5)));
		assertEquals(Containment.INTERSECTS, s.test(new AABox(0.5, 0.5, 0.5, 2, 2, 2)));
		// the box corner is outside the sphere though the box overlaps its bounding box
		assertEquals(Containment.OUTSIDE, s.test(new AABox(0.8, 0.8, 0.8, 2, 2, 2)));
		// The same box tested through BoundingSphereRTreeTest must agree, reported as
		// melvotra.geometry.Containment instead of the search package's type. The box corner lies
		// √1.92 ≈ 1.39 from the centre.
		assertEquals(melvotra.geometry.Containment.OUTSIDE, new BoundingSphereRTreeTest(s).testContainment(new AABox(0.8, 0.8, 0.8, 2, 2, 2)));
	}
}
