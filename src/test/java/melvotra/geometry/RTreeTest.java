package melvotra.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

class RTreeTest {
	@Test
	void findsWhatABruteForceSearchFinds() {
		RTree<Integer> tree = new RTree<>();
		tree.find(new AABox(-1e9, -1e9, -1e9, 1e9, 1e9, 1e9), (i, c) -> {
			throw new AssertionError("empty tree found " + i);
		});

		Random r = new Random(7);
		List<AABox> boxes = new ArrayList<>();
		for (int i = 0; i < 500; i++) {
			Point3d p = new Point3d(r.nextDouble() * 100, r.nextDouble() * 100, r.nextDouble() * 100);
			AABox box = new AABox(p);
			box.add(new Point3d(p.x + r.nextDouble() * 5, p.y + r.nextDouble() * 5, p.z)); // some are flat
			boxes.add(box);
			tree.insert(box, i);
		}

		List<ITest<AABox>> queries = List.of(new AABox(20, 20, 20, 60, 70, 80), new AABox(new Point3d(50, 50, 50)),
				new LineSegRTreeTest(new Point3d(0, 0, 0), new Point3d(100, 100, 100)),
				new BoundingSphere(new Point3d(30, 60, 40), 25));
		for (ITest<AABox> query : queries) {
			Map<Integer, Containment> expected = new HashMap<>();
			for (int i = 0; i < boxes.size(); i++) {
				Containment c = query.test(boxes.get(i));
				if (c.positive) {
					expected.put(i, c);
				}
			}
			Map<Integer, Containment> found = new HashMap<>();
			tree.find(query, (i, c) -> assertEquals(null, found.put(i, c)));
			assertEquals(expected, found);
		}
	}

	@Test
	void lineSegmentQuery() {
		LineSegRTreeTest seg = new LineSegRTreeTest(new Point3d(0, 0, 0), new Point3d(2, 2, 0));
		assertTrue(seg.test(new AABox(1, 1, -1, 3, 3, 1)).positive);
		assertFalse(seg.test(new AABox(3, 3, -1, 4, 4, 1)).positive); // beyond the end
		assertFalse(seg.test(new AABox(1.5, 0, -1, 2, 0.5, 1)).positive); // beside
		assertFalse(seg.test(new AABox()).positive);
	}
}
