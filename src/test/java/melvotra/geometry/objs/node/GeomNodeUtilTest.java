/*
 * Tests for trees of geometry nodes made by GeomNodeUtil.newNode: picking, bounds, find and
 * transform through nested transforms, then flattening, pruning and merging. The nested() fixture
 * puts the unit quad under a lift of 1 in z inside a group moved 10 along x, so in root space it
 * covers x 10 to 11, y 0 to 1, at z 1. Expected points are given in root space, with every
 * transform on the path applied. Node transforms take a TransformInfo and an unchanged tree comes
 * back as the same instance.
 */
package melvotra.geometry.objs.node;

import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.Hits;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Quad;
import melvotra.geometry.objs.elem.ElementUniform;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.Containment;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomType;
import melvotra.util.IPropertySet;

class GeomNodeUtilTest
{
	/**
	 * Shared by every test and node, so nothing here may change it.
	 */
	static final Quad UNIT = new Quad(p(0, 0, 0), p(1, 0, 0), p(1, 1, 0), p(0, 1, 0));

	/** a group moved by 10 along X, holding the unit quad lifted by 1 */
	static IGeomNode nested()
	{
		IGeomNode leaf = GeomNodeUtil.newNode(TransformUtil.translate(0, 0, 1), UNIT);
		return GeomNodeUtil.newNode(TransformUtil.translate(10, 0, 0), List.of(leaf));
	}

	@Test
	void pickBoundsAndTransformThroughNestedTransforms()
	{
		// The segment node comes first and gets primitive 0; the nested quad gets 1.
		IGeomNode root = GeomNodeUtil.newNode(List.of(GeomNodeUtil.newNode(new LineSeg(p(0, 0, 0), p(1, 0, 0))), nested()));
		assertEquals(2, root.getNumPrims(7));
		AABox bounds = root.getBoundingBox(new AABox());
		// The quad moved by (10,0,1) reaches (11,1,1); the segment's end at (1,0,0) stays inside
		// that.
		assertEquals(p(11, 1, 1), bounds.getMax());

		Hits hits = new Hits();
		// The ray from (10.5,0.5,9) meets the moved quad at z 1, given in root space.
		root.pickPoints(hits, new DefaultFilter(GeomType.FACE), null, p(10.5, 0.5, 9), new Vector3d(0, 0, -1), 100,
				b -> Containment.INTERSECTS);
		assertEquals(List.of(1), hits.primIxs);
		assertTrue(hits.points.get(0).epsilonEquals(p(10.5, 0.5, 1), 1e-12));
		// a box within the moved quad, its corners outside the box, picks it; its centre comes moved
		Hits box = new Hits();
		root.pickBox(null, new DefaultFilter(), Hits.region(p(10.4, 0.4, 0), p(10.6, 0.6, 2)), box);
		assertEquals(List.of(1), box.primIxs);
		// The quad's centre (0.5,0.5,0) plus the moves (10,0,1) gives (10.5,0.5,1).
		assertTrue(box.pointNorms.get(0).get().v1.epsilonEquals(p(10.5, 0.5, 1), 1e-12));

		List<Integer> found = new ArrayList<>();
		// Only boxes with min x at least 10 count as inside: the moved quad qualifies, the segment
		// at x 0 does not.
		root.find(b -> b.getMin().x >= 10 ? Containment.INSIDE : Containment.OUTSIDE, (f, c) -> found.add(f.primIx));
		assertEquals(List.of(1), found);

		// A move of 5 in y takes the top corner from (11,1,1) to (11,6,1).
		IGeomNode moved = root.transform(TransformUtil.translate(0, 5, 0).getInfo());
		assertEquals(p(11, 6, 1), moved.getBoundingBox(new AABox()).getMax());
		assertSame(root, root.transform(TransformUtil.IDENTITY_INFO));
	}

	@Test
	void flattenBakesTransformsAndKeepsTheRootOnRequest()
	{
		// Option 0 bakes every transform into one geometry: no children, identity transform, top
		// corner (11,1,1).
		IGeomNode flat = GeomNodeUtil.flatten(nested(), 0);
		assertTrue(flat.getChildren().isEmpty());
		assertTrue(flat.getLocalTransform().isIdentity());
		assertEquals(p(11, 1, 1), flat.getLocalGeom().getBoundingBox(new AABox()).getMax());

		// excluding the root transform bakes only what lies below it
		IGeomNode rooted = GeomNodeUtil.flatten(nested(), IGeomNode.OPT_EXCLUDE_ROOT_XFORM);
		// Only the leaf's lift is baked into the geometry: (1,1) plus z 1.
		assertEquals(p(1, 1, 1), rooted.getLocalGeom().getBoundingBox(new AABox()).getMax());
		// The root's move of 10 in x still applies through the node's own transform.
		assertEquals(p(11, 1, 1), rooted.getBoundingBox(new AABox()).getMax());

		// normals turn with the transforms they are flattened through
		IPropertySet normals = Elements.newElements();
		// The normal starts along +x.
		normals.set(Elements.NORMAL, new ElementUniform<>(new Vector3d(1, 0, 0)));
		// Mirroring in the plane with normal (1,-1,0) swaps x and y, so +x turns into +y.
		IGeomNode turned = GeomNodeUtil.newNode(TransformUtil.mirror(new Plane3d(new Vector3d(1, -1, 0), p(0, 0, 0))),
				List.of(GeomNodeUtil.newNode(UNIT, Elements.finalizeElements(normals))));
		Vector3d normal = GeomNodeUtil.flatten(turned, 0).getLocalElements().get(Elements.NORMAL).getPrimElement(0);
		assertTrue(normal.epsilonEquals(new Vector3d(0, 1, 0), 1e-12));
	}

	@Test
	void pruneAndMerge()
	{
		IGeomNode quad = GeomNodeUtil.newNode(UNIT);
		IGeomNode group = GeomNodeUtil.newNode(TransformUtil.translate(0, 0, 2), List.of(GeomNodeUtil.EMPTY_NODE, quad));
		// The empty child is dropped and the quad's lift is kept: z 0 + 2 gives a top at 2.
		IGeomNode pruned = group.prune();
		assertTrue(pruned.getChildren().isEmpty());
		assertEquals(2, pruned.getBoundingBox(new AABox()).getMax().z, 1e-12);
		// A lone leaf prunes to itself.
		assertSame(quad, quad.prune());

		// leaves with the same transform merge into one; a group passes through
		GeomNodesMerger merger = new GeomNodesMerger();
		merger.add(quad, 1);
		merger.add(GeomNodeUtil.newNode(new LineSeg(p(0, 0, 0), p(0, 0, 1))), 1);
		merger.add(group, 1);
		IGeomNode merged = merger.finish();
		// The quad and segment leaves share the identity transform and merge into one child of 2
		// primitives; the group stays a second child, for 3 primitives in all.
		assertEquals(2, merged.getChildren().size());
		assertEquals(2, merged.getChildren().iterator().next().getLocalGeom().getNumPrims(7));
		assertEquals(3, merged.getNumPrims(7));
		// A merger given nothing yields EMPTY_NODE.
		assertSame(GeomNodeUtil.EMPTY_NODE, new GeomNodesMerger().finish());
	}
}
