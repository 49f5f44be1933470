/*
 * Checks the polygon factory and the shapes it returns. It covers which class a point list yields,
 * areas and triangulation, equality regardless of start vertex, point classification with
 * tolerance, and reversal. It also covers edge and box picks recorded through Hits, and the vertex
 * and face handles, which leave the original polygon unchanged. The square with its hole is reused
 * across tests, and triangleArea checks a triangulation by summing signed triangle areas in the xy
 * plane.
 */
package melvotra.geometry.objs;

import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.manip.IHandle;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.LineConstraint;

class PolyUtilTest
{
	static final Point3d[] SQUARE = {p(0, 0, 0), p(4, 0, 0), p(4, 4, 0), p(0, 4, 0)};
	static final Point3d[] HOLE = {p(1, 1, 0), p(1, 3, 0), p(3, 3, 0), p(3, 1, 0)};

	@Test
	void newPolyOfEachKind()
	{
		assertTrue(PolyUtil.newPoly(p(0, 0, 0), p(1, 0, 0), p(0, 1, 0)) instanceof Triangle);
		assertTrue(PolyUtil.newPoly(SQUARE) instanceof Quad);
		// The third vertex (1, 1) lies inside the triangle of the other three, which makes the
		// quad concave, so an NGon is returned instead of a Quad.
		IPolygon dart = PolyUtil.newPoly(p(0, 0, 0), p(4, 0, 0), p(1, 1, 0), p(0, 4, 0));
		assertTrue(dart instanceof NGon);
		assertFalse(PolyUtil.isConvex(dart));
		assertTrue(PolyUtil.isConvex(PolyUtil.newPoly(SQUARE)));

		IPolygon frame = PolyUtil.newPoly(new Point3d[][] {SQUARE, HOLE});
		assertTrue(frame instanceof GeneralPoly);
		// The square's 16 less the hole's 4 gives 12, and the triangulation must cover the same
		// area.
		assertEquals(12, frame.getArea(), 1e-9);
		assertEquals(12, triangleArea(frame.triangulate(0)), 1e-9);
		// The shoelace sum over the dart is (0 + 4 + 4 + 0) / 2 = 4.
		assertEquals(4, triangleArea(dart.triangulate(0)), 1e-9);

		// a box pick of a concave polygon gives each triangle hit with its own centre
		Hits box = new Hits();
		dart.pickBox(null, Hits.ALL_EDGES, new melvotra.scene3d.picking.DefaultFilter(),
				Hits.region(p(-1, -1, -1), p(5, 5, 1)), box);
		// The concave quad yields two triangles, so two face entries are recorded.
		assertEquals(2, box.pointNorms.size());
		assertFalse(box.pointNorms.get(0).get().v1.equals(box.pointNorms.get(1).get().v1));
	}

	@Test
	void edgePickGivesEachEdgesNearestPointClampedToItsEnds()
	{
		// Relative to (5, 2) in xy, the bottom and top edges clamp to their ends at (4, 0) and (4,
		// 4). The right edge gives (4, 2) and the left edge gives (0, 2), all listed in edge
		// order.
		Hits edges = ShapesTest.pick(PolyUtil.newPoly(SQUARE), GeomType.FACE_EDGE, p(5, 2, 10));
		assertEquals(List.of(p(4, 0, 0), p(4, 2, 0), p(4, 4, 0), p(0, 2, 0)), edges.points);
	}

	static double triangleArea(Mesh tris)
	{
		// n.z / 2 is the signed area of a triangle in the xy plane, positive when it runs
		// counter-clockwise, so a flipped triangle lowers the total.
		double area = 0;
		for (int i = 0; i < tris.indices.length; i += 3)
		{
			Vector3d a = new Vector3d(), b = new Vector3d();
			a.sub(tris.vertices[tris.indices[i + 1]], tris.vertices[tris.indices[i]]);
			b.sub(tris.vertices[tris.indices[i + 2]], tris.vertices[tris.indices[i]]);
			Vector3d n = new Vector3d();
			n.cross(a, b);
			area += n.z / 2;
		}
		return area;
	}

	@Test
	void equalityClassifyAndReverse()
	{
		IPolygon square = PolyUtil.newPoly(SQUARE);
		// the same loop from another start vertex is equal; another loop is not
		assertTrue(PolyUtil.polysEqual(square, new NGon(new Point3d[] {SQUARE[2], SQUARE[3], SQUARE[0], SQUARE[1]})));
		assertFalse(PolyUtil.polysEqual(square, PolyUtil.newPoly(p(0, 0, 0), p(4, 0, 0), p(4, 5, 0), p(0, 4, 0))));
		// an empty loop does not end the comparison
		Point3d[] none = {};
		// The empty first loops match, so the second pair must still be compared and found
		// different.
		assertFalse(PolyUtil.polysEqual(new GeneralPoly(new Point3d[][] {none, SQUARE}),
				new GeneralPoly(new Point3d[][] {none, HOLE})));

		IPolygon frame = PolyUtil.newPoly(new Point3d[][] {SQUARE, HOLE});
		// (0.5, 2) lies between the outer edge and the hole, while (2, 2) is in the hole and so
		// counts as outside.
		assertEquals(IFace.PointClassify.INSIDE, frame.classify(p(0.5, 2, 0), 1e-6));
		assertEquals(IFace.PointClassify.OUTSIDE, frame.classify(p(2, 2, 0), 1e-6));
		assertEquals(IFace.PointClassify.OUTSIDE, frame.classify(p(5, 2, 0), 1e-6));
		// the tolerance counts for polygons of any size
		assertEquals(IFace.PointClassify.ON_BOUNDARY, frame.classify(p(4.01, 2, 0), 0.1));
		IPolygon tri = PolyUtil.newPoly(p(0, 0, 0), p(4, 0, 0), p(0, 4, 0));
		assertEquals(IFace.PointClassify.ON_BOUNDARY, tri.classify(p(2, -0.01, 0), 0.1));
		assertEquals(IFace.PointClassify.INSIDE, tri.classify(p(1, 1, 0), 1e-6));
		assertEquals(IFace.PointClassify.OUTSIDE, tri.classify(p(3, 3, 0), 1e-6));
		// A point 0.1 off the polygon's plane is outside, even though its xy position lies inside.
		assertEquals(IFace.PointClassify.OUTSIDE, tri.classify(p(1, 1, 0.1), 1e-6));

		IPolygon reversed = PolyUtil.reverse(square);
		assertEquals(-1, reversed.getNormal(true).z, 1e-12);
		assertEquals(1, square.getNormal(true).z, 1e-12);
		// Reversing twice gives a polygon equal to the original.
		assertTrue(PolyUtil.polysEqual(square, PolyUtil.reverse(reversed)));
	}

	@Test
	void handlesDragAVertexAndPushTheFace() throws Exception
	{
		IPolygon square = PolyUtil.newPoly(SQUARE);
		List<IHandle> handles = new ArrayList<>();
		square.generateManipHandles(handles::add);
		// The square yields five handles. Index 2 drags SQUARE[2] and index 4 moves the face, as
		// the steps below show.
		assertEquals(5, handles.size());

		IHandle corner = handles.get(2);
		corner.begin(SQUARE[2], corner.getConstraint(SQUARE[2]));
		corner.modify(p(5, 5, 0));
		// The corner follows the latest point, (6, 6), and the other vertices stay where they
		// were.
		IPolygon dragged = (IPolygon)corner.modify(p(6, 6, 0));
		assertEquals(p(6, 6, 0), dragged.getPoint(0, 2));
		assertEquals(SQUARE[3], dragged.getPoint(0, 3));
		// end returns the polygon from the last modify.
		assertEquals(dragged, corner.end());

		IHandle push = handles.get(4);
		Point3d grip = p(2, 2, 0);
		// The face handle moves along a line.
		assertTrue(push.getConstraint(grip) instanceof LineConstraint);
		push.begin(grip, push.getConstraint(grip));
		IPolygon pushed = (IPolygon)push.modify(p(2, 2, 3));
		// Moving the grip from z 0 to z 3 lifts the whole face, with min and max z alike at 3,
		// while square itself stays at z 0.
		assertEquals(3, pushed.getBoundingBox(new AABox()).getMin().z, 1e-12);
		assertEquals(3, ((IPolygon)push.end()).getBoundingBox(new AABox()).getMax().z, 1e-12);
		assertEquals(0, square.getBoundingBox(new AABox()).getMax().z, 1e-12);
	}

	@Test
	void manifoldSolidClassifiesPoints()
	{
		ManifoldSolid box = new ManifoldSolid(new BlockGeom(p(0, 0, 0), p(2, 2, 2)), true);
		assertEquals(ManifoldSolid.PointClassify.INSIDE, box.classify(p(1, 1, 1), 1e-6));
		// (1, 2, 1) lies on the face y = 2, so it is on the boundary; (1, 3, 1) is past that face.
		assertEquals(ManifoldSolid.PointClassify.ON_BOUNDARY, box.classify(p(1, 2, 1), 1e-6));
		assertEquals(ManifoldSolid.PointClassify.OUTSIDE, box.classify(p(1, 3, 1), 1e-6));
		assertEquals(ManifoldSolid.PointClassify.OUTSIDE, box.classify(p(9, 9, 9), 1e-6));
	}
}
