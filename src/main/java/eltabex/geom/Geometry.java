package eltabex.geom;

import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;

/**
 * Geometry of the model's objects.
 */
public class Geometry {
	/**
	 * Readies edited geometry to be kept in the model: empty nodes are pruned and, with bake set, transforms are
	 * baked into the geometry where that is recommended.
	 */
	public static IGeomNode finalize(IGeomNode node, boolean bake) {
		node = GeomNodeUtil.prune(node);
		return bake ? node.bakeIfRecommended() : node;
	}
}
