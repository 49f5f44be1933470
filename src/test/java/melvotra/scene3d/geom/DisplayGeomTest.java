/*
 * Checks DisplayGeom transforms and picking. An identity transform returns the same object. A
 * translation moves the node's bounds and keeps the same props instance. quickTransform keeps the
 * local geometry and applies the move around it. EMPTY remains the same instance after a round
 * trip. Picking a group of two quads, with one props per face, must report the face hit and its
 * props.
 */
package melvotra.scene3d.geom;

import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.util.List;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.Hits;
import melvotra.geometry.objs.Quad;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.Containment;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IPickable;

class DisplayGeomTest
{
	/**
	 * A unit square at z 0 and another at z 1 spanning x 2 to 3, so a vertical ray at x 2.5 meets
	 * only the second.
	 */
	static final Quad LOW = new Quad(p(0, 0, 0), p(1, 0, 0), p(1, 1, 0), p(0, 1, 0));
	static final Quad HIGH = new Quad(p(2, 0, 1), p(3, 0, 1), p(3, 1, 1), p(2, 1, 1));

	@Test
	void transformKeepsPropsAndEmptyStaysUnique() throws Exception
	{
		DisplayGeom dg = new DisplayGeom(GeomNodeUtil.newNode(LOW), IPrimProps.DEF);
		assertSame(dg, dg.transform(TransformUtil.IDENTITY_INFO));
		DisplayGeom moved = dg.transform(TransformUtil.translate(0, 0, 3).getInfo());
		assertEquals(3, moved.node.getBoundingBox(new AABox()).getMin().z, 1e-12);
		assertSame(dg.props, moved.props);
		DisplayGeom quick = dg.quickTransform(TransformUtil.translate(0, 0, 3).getInfo());
		// quickTransform keeps the very same Quad as the local geometry, yet the node's bounds
		// still move up by 3.
		assertSame(LOW, quick.node.getLocalGeom());
		assertEquals(3, quick.node.getBoundingBox(new AABox()).getMin().z, 1e-12);

		assertSame(DisplayGeom.EMPTY, Hits.roundTrip(DisplayGeom.EMPTY));
	}

	@Test
	void pickGivesEachFaceItsProps()
	{
		IPrimProps red = new IPrimProps.Edge(Color.RED, 3, IPrimProps.DEF_STIPPLE, 0);
		DisplayGeom dg = new DisplayGeom(GeomNodeUtil.newNode(new GeomGroup(List.of(LOW, HIGH))), IPrimProps.DEF, red);
		Hits hits = new Hits();
		// A ray from (2.5, 0.5, 5) pointing straight down, with every bounding box reported as
		// intersecting, hits HIGH at index 1 and misses LOW, which spans x 0 to 1.
		IPickable.pickPoints("source", () -> dg, hits.picking(), new DefaultFilter(GeomType.FACE), p(2.5, 0.5, 5),
				new Vector3d(0, 0, -1), 100, b -> Containment.INTERSECTS);
		assertEquals(List.of(1), hits.primIxs);
		// Props are given per face in order, so face 1 gets red rather than DEF.
		assertSame(red, hits.props.get(0));
	}
}
