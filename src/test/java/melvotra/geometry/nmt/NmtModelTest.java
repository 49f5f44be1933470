/*
 * Exercises the non-manifold topology model on boxes built face by face. It covers boolean
 * subtract and intersect, merging, manifold checks, solid and shell separation, polygon loops and
 * group id sets. It also reads back a stream written in the old v17 layout, which must come back
 * as a current Model. The volume helper uses the face orientation the model itself reports, so a
 * result with a flipped face shows up as a wrong volume.
 */
package melvotra.geometry.nmt;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import melvotra.geometry.Plane3d;
import melvotra.units.ConstantUnitSrc;
import melvotra.util.Pair;

class NmtModelTest {
	static Point3d p(double x, double y, double z) {
		return new Point3d(x, y, z);
	}

	/** Adds the six faces of a box, each with its outward plane */
	static Model box(Model m, int id, double[] lo, double[] hi) {
		// For each axis and side, the face lies at lo or hi on that axis. Its four corners walk
		// the other two axes as (lo, lo), (hi, lo), (hi, hi), (lo, hi).
		for (int axis = 0; axis < 3; axis++) {
			for (int side = 0; side < 2; side++) {
				Point3d[] pts = new Point3d[4];
				for (int k = 0; k < 4; k++) {
					double[] c = new double[3];
					c[axis] = side == 0 ? lo[axis] : hi[axis];
					c[(axis + 1) % 3] = (k == 1 || k == 2) ? hi[(axis + 1) % 3] : lo[(axis + 1) % 3];
					c[(axis + 2) % 3] = k >= 2 ? hi[(axis + 2) % 3] : lo[(axis + 2) % 3];
					pts[k] = new Point3d(c);
				}
				// Both sides use the same corner order, so only this normal tells the model which
				// way the face points: -1 on the lo side and +1 on the hi side.
				double[] n = new double[3];
				n[axis] = side == 0 ? -1 : 1;
				assertTrue(m.addPolygonFace(id, new Plane3d(new Vector3d(n), pts[0]), pts));
			}
		}
		return m;
	}

	static Model box(int id, double... loHi) {
		// The six values are lo x, y, z followed by hi x, y, z. The cast selects the constructor
		// that takes an IAttribInterpolator.
		return box(new Model((IAttribInterpolator<?>) null), id, Arrays.copyOf(loHi, 3), Arrays.copyOfRange(loHi, 3, 6));
	}

	/** Volume by the divergence theorem, with the outward sides the model gives */
	static double volume(Model m) {
		Predicate<Face> outward = NmtSolidUtil.getSolidFaceOrients(m);
		double v = 0;
		for (Face f : m.getFaces()) {
			double area = 0;
			for (FaceLoop loop : f.edgeLoops) {
				area += NmtUtil.loopArea(loop.edges, f.plane);
			}
			// Each face adds ±(-w)·area/3, with -w taken as its plane's offset along the normal,
			// and the sign flips for faces the model marks as inward. For the unit cube, each of
			// the three hi faces adds 1·1/3 and each lo face adds 0, so the total is 1.
			v += (outward.test(f) ? 1 : -1) * -f.plane.w * area / 3;
		}
		return v;
	}

	@Test
	void subtractCutsACornerOffAndLeavesTheInputs() {
		Model a = box(1, 0, 0, 0, 2, 2, 2);
		Model b = box(2, 1, 1, 1, 3, 3, 3);
		// Removing the 1..3 cube from the 0..2 cube cuts off a unit corner, so the volume is 8 - 1
		// = 7.
		Model diff = BooleanOp.subtract(a, true, b, true);
		// three faces of A lose a corner, three pieces of B line the notch
		assertEquals(9, diff.getFaces().size());
		assertEquals(7, volume(diff), 1e-9);
		assertTrue(NmtSolidUtil.isClosedManifold(diff, true));
		assertTrue(diff.contains(p(0.5, 0.5, 0.5)));
		assertFalse(diff.contains(p(1.5, 1.5, 1.5)));
		// The inputs still have six faces and volume 8 after the operation.
		assertEquals(6, a.getFaces().size());
		assertEquals(8, volume(a), 1e-9);
		assertEquals(8, volume(b), 1e-9);
	}

	@Test
	void coincidentFacesCarryBothGroupIds() {
		Model a = box(1, 0, 0, 0, 2, 2, 2);
		Model b = box(2, 1, 0, 0, 3, 2, 2);
		Model merged = a.clone();
		merged.merge(b);
		// each of the four shared planes: A's half, B's half and the overlap, which is one face
		assertEquals(16, merged.getFaces().size());
		assertEquals(4, merged.getFaces().stream().filter(f -> f.partOfGroup(1) && f.partOfGroup(2)).count());

		// B overlaps A for x in 1..2, so the difference is 1 × 2 × 2 = 4 and so is the
		// intersection.
		Pair<Model, Model> r = BooleanOp.subtractAndIntersect(a, true, b, true);
		assertEquals(6, r.v1.getFaces().size());
		assertEquals(4, volume(r.v1), 1e-9);
		assertEquals(6, r.v2.getFaces().size());
		assertEquals(4, volume(r.v2), 1e-9);
		assertTrue(NmtSolidUtil.isClosedManifold(r.v2, true));
		// No face of the difference carries a group id above 2.
		assertTrue(r.v1.getFaces().stream().noneMatch(f -> f.testGroups(id -> id > 2)));
	}

	@Test
	void boxIsClosedManifoldUntilAFaceGoes() {
		Model m = box(1, 0, 0, 0, 1, 1, 1);
		assertTrue(NmtSolidUtil.isClosedManifold(m, true));
		m.deleteFace(m.getFaces().iterator().next(), true, true);
		assertEquals(5, m.getFaces().size());
		// Deleting the face leaves its four edges with one face each.
		assertFalse(NmtSolidUtil.isClosedManifold(m, true));
		NmtSolidUtil.ManifoldException e = assertThrows(NmtSolidUtil.ManifoldException.class,
				() -> NmtSolidUtil.validateClosedManifold(m, true, SI.METER, new ConstantUnitSrc(NonSI.FOOT)));
		// The model is in metres and shown in feet, so the edge from the origin to y = 1 m prints
		// as 3.28084 ft. The whole message is compared, so its wording is fixed.
		assertEquals("Edge must be connected to exactly 2 faces, but was connected to 1: (0, 0, 0) ft -> (0, 3.28084, 0) ft.",
				e.getMessage());
	}

	@Test
	void separateSolidsFindsTheVoidInsideAShell() {
		Model m = box(1, 0, 0, 0, 3, 3, 3);
		// The 1..2 box inside the 0..3 box is a void, so both belong to one solid with two shells,
		// the outer one first.
		box(m, 2, new double[] { 1, 1, 1 }, new double[] { 2, 2, 2 });
		List<NmtSolidUtil.Solid> solids = NmtSolidUtil.separateSolids(m);
		assertEquals(1, solids.size());
		assertEquals(2, solids.get(0).shells.size());
		assertTrue(solids.get(0).shells.get(0).faces.iterator().next().partOfGroup(1));

		// A box set apart from the shell makes a second solid.
		box(m, 3, new double[] { 4, 0, 0 }, new double[] { 5, 1, 1 });
		assertEquals(2, NmtSolidUtil.separateSolids(m).size());
	}

	@Test
	void polygonFacesReadBackAsLoops() {
		Model m = new Model((IAttribInterpolator<?>) null);
		Point3d[] square = { p(0, 0, 0), p(1, 0, 0), p(1, 1, 0), p(0, 1, 0) };
		// the plane faces down: the loop is turned to run counter-clockwise about it
		assertTrue(NmtUtil.addFaceToModel(m, 5, new Plane3d(0, 0, -1, 0), NmtUtil.toCurves(square)));
		Face f = m.getFaces().iterator().next();
		assertTrue(f.partOfGroup(5));
		FaceLoop loop = f.edgeLoops.get(0);
		assertArrayEquals(new Point3d[] { p(0, 0, 0), p(0, 1, 0), p(1, 1, 0), p(1, 0, 0) },
				NmtUtil.getPolygonPoints(loop.getCurves()));
		assertEquals(1, NmtUtil.getFaceOrient(loop.edges, f.plane));
		assertEquals(p(0.5, 0.5, 0), m.findPointInFace(f));

		// a neighbour shares the edge between them
		assertTrue(NmtUtil.addFaceToModel(m, 6, null, NmtUtil.toCurves(p(1, 0, 0), p(2, 0, 0), p(2, 1, 0), p(1, 1, 0))));
		assertEquals(7, m.getEdges().size());
		assertEquals(6, m.getVerts().size());
		// Three collinear points are refused, and no face is added.
		assertFalse(m.addPolygonFace(7, null, new Point3d[] { p(0, 0, 0), p(1, 0, 0), p(2, 0, 0) }));
		assertEquals(2, m.getFaces().size());
	}

	@Test
	void groupIdSets() {
		// As these arrays show, merged ids come out sorted with duplicates dropped; here 2 appears
		// in both inputs.
		assertArrayEquals(new int[] { 1, 2, 3 }, NmtUtil.mergeGroupIds(new int[] { 1, 2 }, 2, 3));
		assertArrayEquals(new int[] { 1, 2, 3 },
				NmtUtil.mergeGroupIds(Arrays.asList(new int[] { 1 }, new int[] { 2, 1 }, new int[] { 3 })));
		assertArrayEquals(new int[] { 2 }, NmtUtil.removeGroupIds(new int[] { 1, 2, 3 }, 1, 3));
		// equal ignores the order of the ids.
		assertTrue(NmtUtil.equal(new int[] { 1, 2 }, new int[] { 2, 1 }));
		assertFalse(NmtUtil.equal(new int[] { 1, 2 }, new int[] { 1, 3 }));

		Model m = box(1, 0, 0, 0, 1, 1, 1);
		// After adding 9 and removing 1, every edge holds exactly { 9 }.
		m.addGroupId(9);
		m.removeGroupIds(1);
		assertTrue(m.getEdges().stream().allMatch(e -> Arrays.equals(e.groups, new int[] { 9 })));
	}

	/** Writes itself as the v17 Model did: its group, then the topology of each face, edge and vertex */
	static class V17 implements Serializable {
		/**
		 * Serialization checks this value against the class named in the stream, so after the
		 * rename below it is checked against the legacy class.
		 */
		static final long serialVersionUID = 1L;
		private Model.Group d_mainGroup = new Model.Group();

		/**
		 * The reading side must take these objects back in exactly this order: faces before edges
		 * before vertices, with two objects per vertex.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			for (Face f : d_mainGroup.faces) {
				out.writeObject(f.edgeLoops);
			}
			for (Edge e : d_mainGroup.edges) {
				out.writeObject(e.faces);
			}
			for (Vertex v : d_mainGroup.verts) {
				out.writeObject(v.edges);
				out.writeObject(v.face);
			}
		}
	}

	@Test
	void legacyV17ModelReadsBackFromAnOldFile() throws Exception {
		Model box = box(1, 0, 0, 0, 1, 1, 1);
		V17 old = new V17();
		// The group takes the box's own faces, edges and vertices, so writeObject writes their
		// links.
		old.d_mainGroup.faces.addAll(box.getFaces());
		old.d_mainGroup.edges.addAll(box.getEdges());
		old.d_mainGroup.verts.addAll(box.getVerts());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(old);
		}
		// the file names the v17 class (a name of the same length)
		String file = bytes.toString(ISO_8859_1).replace(V17.class.getName(),
				melvotra.legacy.v17.geometry.nmt.Model.class.getName());
		// The cast checks that reading the legacy class yields a current Model.
		Model model = (Model) new ObjectInputStream(new ByteArrayInputStream(file.getBytes(ISO_8859_1))).readObject();
		assertEquals(6, model.getFaces().size());
		assertTrue(NmtSolidUtil.isClosedManifold(model, true));
		assertTrue(model.contains(p(0.5, 0.5, 0.5)));
		assertFalse(model.contains(p(1.5, 0.5, 0.5)));
	}
}
