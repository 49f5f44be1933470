package melvotra.geometry.nmt;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.vecmath.Point3d;

/**
 * Maps the vertices and edges of a model to their copies while the model is cloned. A copy is
 * made the first time an object is asked for; it is not yet connected to edges or faces.
 *
 */
public class CloneMap {
	private final Map<Vertex, Vertex> d_verts = new IdentityHashMap<>();
	private final Map<Edge, Edge> d_edges = new IdentityHashMap<>();

	/**
	 * @param vert
	 *            original vertex
	 * @return copy of the vertex
	 */
	public Vertex get(Vertex vert) {
		Vertex clone = d_verts.get(vert);
		if (clone == null) {
			clone = (Vertex) vert.clone();
			clone.loc = new Point3d(vert.loc);
			clone.edges = new ArrayList<>(vert.edges.size());
			clone.face = null;
			d_verts.put(vert, clone);
		}
		return clone;
	}

	/**
	 * @param edge
	 *            original edge
	 * @return copy of the edge, between the copies of its vertices
	 */
	public Edge get(Edge edge) {
		Edge clone = d_edges.get(edge);
		if (clone == null) {
			clone = edge.clone(this);
			d_edges.put(edge, clone);
		}
		return clone;
	}
}
