/*
 * Checks that the float axis-aligned box grows to enclose added points and boxes. It also checks
 * that the point, box and intersection tests honour the optional tolerance, and covers the box's
 * corners and its scaling about the centre.
 */
package melvotra.geometry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;

import melvotra.geometry.search.Containment;

class AABoxfTest {
	@Test
	void growsAndTestsContainment() {
		AABoxf box = new AABoxf();
		// Min and max are taken per axis over all inputs: x from -1 and 2, y from 0 and 2, and z
		// from the added box's 0 and the point's 5. This gives sides of 3, 2 and 5.
		box.add(new Point3f(1, 2, 3), new Point3f(-1, 0, 5));
		box.add(new AABoxf(0, 0, 0, 2, 1, 4));
		assertTrue(box.isValid());
		assertEquals(new Point3f(-1, 0, 0), box.getMin());
		assertEquals(new Point3f(2, 2, 5), box.getMax());
		assertEquals(3 * 2 * 5, box.volume(), 1e-6);

		// The max corner itself counts as inside. A point 0.1 beyond it fails without tolerance
		// and passes with 0.2.
		assertTrue(box.contains(new Point3f(2, 2, 5)));
		assertFalse(box.contains(new Point3f(2.1f, 2, 5)));
		assertTrue(box.contains(new Point3f(2.1f, 2, 5), 0.2f));

		assertEquals(Containment.INSIDE, box.test(new AABoxf(0, 0, 0, 1, 1, 1)));
		assertEquals(Containment.INTERSECTS, box.test(new AABoxf(1, 1, 1, 3, 3, 3)));
		assertEquals(Containment.OUTSIDE, box.test(new AABoxf(3, 0, 0, 4, 1, 1)));
		// within the tolerance, a box sticking out a little is inside; one sticking out further is not
		assertEquals(Containment.INSIDE, box.test(new AABoxf(0, 0, 0, 2.1f, 1, 1), 0.2f));
		// 2.5 reaches 0.5 past x = 2, which is more than the 0.2 tolerance.
		assertEquals(Containment.INTERSECTS, box.test(new AABoxf(0, 0, 0, 2.5f, 1, 1), 0.2f));
		// Boxes that touch only at the max corner still count as intersecting.
		assertTrue(box.intersects(new AABoxf(2, 2, 5, 3, 3, 6)));
		assertFalse(box.intersects(new AABoxf(2.5f, 0, 0, 3, 1, 1)));
		assertTrue(box.intersects(new AABoxf(2.5f, 0, 0, 3, 1, 1), 0.3f));

		// Corner 2 takes min x, max y and min z.
		assertEquals(new Point3f(-1, 2, 0), box.getVerts()[2]);
		// Scaling by one half keeps the centre at (0.5, 1, 2.5) and halves each side, so the
		// volume falls to 30 / 8.
		AABoxf half = box.scale(0.5f);
		assertArrayEquals(new float[] { 0.5f, 1, 2.5f }, new float[] { half.getCenter().x, half.getCenter().y, half.getCenter().z }, 1e-6f);
		assertEquals(box.volume() / 8, half.volume(), 1e-6);
	}
}
