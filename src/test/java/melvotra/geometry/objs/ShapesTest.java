/*
 * Tests for several geometry shapes: a group holding a segment and a quad, line curves, an
 * unbounded plane and a block. Each test builds shapes from points made by Hits.p and checks their
 * bounding boxes, primitive counts and transforms. Most picks go through the shared pick helper,
 * which casts a ray straight down from a point above the shape. Hits gathers the results, and its
 * primIxs and points lists are compared in the order the picks add to them.
 */
package melvotra.geometry.objs;

import static melvotra.geometry.objs.Hits.ALL_EDGES;
import static melvotra.geometry.objs.Hits.p;
import static melvotra.geometry.objs.Hits.region;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.Containment;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomType;

class ShapesTest
{
	/**
	 * Every pick through pick() uses this direction, so the start points sit above the shapes
	 * (mostly at z 10) and the rays pass down through them.
	 */
	static final Vector3d DOWN = new Vector3d(0, 0, -1);
	/**
	 * Fills a fresh Hits with the points the filter accepts along the downward ray; the last
	 * argument answers INTERSECTS for any box it is given.
	 */
	static Hits pick(IGeom geom, GeomType type, Point3d from)
	{
		Hits hits = new Hits();
		geom.pickPoints(hits, new DefaultFilter(type), null, ALL_EDGES, from, DOWN, 100, b -> Containment.INTERSECTS);
		return hits;
	}

	@Test
	void groupPicksFindsAndTransformsWithPrimIndices() throws Exception
	{
		LineSeg seg = new LineSeg(p(0, 0, 5), p(2, 0, 5));
		Quad quad = new Quad(p(0, 0, 0), p(2, 0, 0), p(2, 2, 0), p(0, 2, 0));
		// The list order sets the primitive indices in the group: the segment is 0 and the quad is
		// 1.
		GeomGroup group = new GeomGroup(List.of(seg, quad));

		// The quad lies at z 0 and the segment at z 5, so the box runs from (0,0,0) to (2,2,5).
		AABox bounds = group.getBoundingBox(new AABox());
		assertEquals(p(0, 0, 0), bounds.getMin());
		assertEquals(p(2, 2, 5), bounds.getMax());
		// With 7 both primitives count; with IPrimitive.FACE only the quad counts.
		assertEquals(2, group.getNumPrims(7));
		assertEquals(1, group.getNumPrims(IPrimitive.FACE));

		// a ray down through the quad hits face 1; over the segment it hits edge 0
		Hits face = pick(group, GeomType.FACE, p(1, 1, 10));
		assertEquals(List.of(1), face.primIxs);
		assertEquals(p(1, 1, 0), face.points.get(0));
		// The start is 0.0000001 off the segment's line, and the edge pick still finds it, within
		// 1e-6 of (1,0,5).
		Hits edge = pick(group, GeomType.EDGE, p(1, 0.0000001, 10));
		assertEquals(List.of(0), edge.primIxs);
		assertTrue(edge.points.get(0).epsilonEquals(p(1, 0, 5), 1e-6));
		assertEquals(List.of(p(2, 0, 5)), pick(seg, GeomType.EDGE, p(3, 0, 10)).points); // past its end: the end
		// x 3 lies outside the quad's span of 0 to 2, so no face is hit.
		assertTrue(pick(group, GeomType.FACE, p(3, 1, 10)).primIxs.isEmpty());
		Hits shifted = new Hits();
		// The collector wraps shifted and maps each index through i -> i + 7, so the quad's own
		// index 0 comes out as 7.
		quad.pickPoints(new AdjustIxIsectCollector(shifted, i -> i + 7), new DefaultFilter(GeomType.FACE), null, ALL_EDGES,
				p(1, 1, 10), DOWN, 100, b -> Containment.INTERSECTS);
		assertEquals(List.of(7), shifted.primIxs);

		// a box around the quad only picks the face, with its index in the group
		Hits box = new Hits();
		// The segment at z 5 lies above this box's top at z 1.
		group.pickBox(null, ALL_EDGES, new DefaultFilter(), region(p(-1, -1, -1), p(3, 3, 1)), box);
		assertEquals(List.of(1), box.primIxs);
		Hits crossing = new Hits(); // a box the segment crosses, its ends outside
		// The box spans x 0.5 to 1.5, so it cuts the middle of the segment, which runs from x 0 to
		// 2.
		group.pickBox(null, ALL_EDGES, new DefaultFilter(), region(p(0.5, -1, 4), p(1.5, 1, 6)), crossing);
		assertEquals(List.of(0), crossing.primIxs);

		// find gives each primitive with its index
		List<Integer> found = new ArrayList<>();
		// The test answers INSIDE only for boxes reaching above z 1; the segment at z 5 passes,
		// the quad at z 0 does not.
		group.find(b -> b.getMax().z > 1 ? Containment.INSIDE : Containment.OUTSIDE, (f, c) -> found.add(f.primIx));
		assertEquals(List.of(0), found);

		// A lift of 1 in z moves the top corner from (2,2,5) to (2,2,6).
		IGeom moved = group.transform(TransformUtil.translate(0, 0, 1).getInfo(), 0);
		assertEquals(p(2, 2, 6), moved.getBoundingBox(new AABox()).getMax());
		// The identity transform gives back the same object, not a copy.
		assertSame(seg, seg.transform(TransformUtil.IDENTITY_INFO, 0));
	}

	@Test
	void curves()
	{
		LineSeg seg = new LineSeg(p(0, 0, 0), p(4, 0, 0));
		// 0.25 of the length 4 from the start is x 1.
		assertEquals(p(1, 0, 0), seg.get(0.25));
		// The point is projected onto the segment: x 2 of 4 gives 0.5, and the y offset of 3 does
		// not change it.
		assertEquals(0.5, seg.getT(p(2, 3, 0)), 1e-12);
		assertEquals(p(4, 0, 0), seg.reverse().get(0));

		// a polyline whose ends meet closes into a closed curve
		PolyLine open = new PolyLine(new Point3d[] {p(0, 0, 0), p(1, 0, 0), p(1, 1, 0), p(0, 0, 0)});
		// The first and last vertices are both (0,0,0), so close yields a ClosedLinearCurve.
		ICurve closed = open.close();
		assertTrue(closed instanceof ClosedLinearCurve && closed.isClosed());
		assertEquals(p(1, 1, 0), closed.getBoundingBox(new AABox()).getMax());
		assertEquals(p(1, 1, 0), ((ILinearCurve)closed.reverse()).getVert(1));
		// Translating keeps the closed type and moves the top corner from (1,1,0) to (2,1,0).
		ICurve moved = closed.transform(TransformUtil.translate(1, 0, 0).getInfo(), 0);
		assertTrue(moved instanceof ClosedLinearCurve);
		assertEquals(p(2, 1, 0), moved.getBoundingBox(new AABox()).getMax());
		// Here the ends differ, (0,0,0) against (1,1,0), so close gives null.
		assertEquals(null, new PolyLine(new Point3d[] {p(0, 0, 0), p(1, 0, 0), p(1, 1, 0)}).close());
	}

	@Test
	void planarSurfaceIsUnboundedInItsPlane()
	{
		// The normal is +z through (0,0,2), so the plane is z = 2.
		PlanarSurface floor = new PlanarSurface(new Plane3d(new Vector3d(0, 0, 1), p(0, 0, 2)));
		AABox bounds = floor.getBoundingBox(new AABox());
		assertEquals(2, bounds.getMin().z, 1e-12);
		assertEquals(2, bounds.getMax().z, 1e-12);
		// The box is flat at z 2 but infinite across the plane.
		assertEquals(Double.POSITIVE_INFINITY, bounds.getMax().x);

		// The hit lies far from the origin at (50,-7), which a bounded face would miss.
		Hits hits = pick(floor, GeomType.FACE, p(50, -7, 10));
		assertEquals(p(50, -7, 2), hits.points.get(0));
		// Projection drops the point along the normal: (3,3,9) lands at (3,3,2).
		assertEquals(p(3, 3, 2), floor.project(p(3, 3, 9)));
		// Lifted by 3 the plane is z = 5, so (1,1,5) lies on it.
		PlanarSurface raised = (PlanarSurface)floor.transform(TransformUtil.translate(0, 0, 3).getInfo(), 0);
		assertEquals(0, raised.plane.distance(p(1, 1, 5)), 1e-12);
	}

	@Test
	void blockKeepsToAlignedTransforms()
	{
		BlockGeom block = new BlockGeom(p(0, 0, 0), p(2, 1, 1));
		assertEquals(6, block.getNumPrims(7));
		// a ray down passes the bottom (face 4) and the top (face 5)
		Hits faces = pick(block, GeomType.FACE, p(1, 0.5, 10));
		// Hits come in index order, 4 before 5, at z 0 and then z 1.
		assertEquals(List.of(4, 5), faces.primIxs);
		assertEquals(List.of(p(1, 0.5, 0), p(1, 0.5, 1)), faces.points);

		// Mirroring in the plane with normal (1,1,0) through the origin maps (x,y,z) to (-y,-x,z);
		// the corner (2,1,1) goes to (-1,-2,1), so the box becomes (-1,-2,0) to (0,0,1).
		TransformInfo quarterTurn = TransformUtil.mirror(new Plane3d(new Vector3d(1, 1, 0), p(0, 0, 0))).getInfo();
		assertTrue(block.getDOF().accept(quarterTurn));
		AABox turned = block.transform(quarterTurn, IGeom.XOPT_RETAIN_TYPE).getBoundingBox(new AABox());
		assertTrue(turned.getMin().epsilonEquals(p(-1, -2, 0), 1e-12));
		assertTrue(turned.getMax().epsilonEquals(p(0, 0, 1), 1e-12));

		// With normal (1,2,0) the x axis maps to (0.6,-0.8,0), off every axis, and the DOF rejects
		// the transform.
		TransformInfo skewMirror = TransformUtil.mirror(new Plane3d(new Vector3d(1, 2, 0), p(0, 0, 0))).getInfo();
		assertFalse(block.getDOF().accept(skewMirror));
	}
}
