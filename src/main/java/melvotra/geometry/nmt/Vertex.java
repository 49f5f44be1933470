package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;

/**
 * Vertex class for {@link Model}.
 *
 */
public class Vertex extends AModelObj {
	/** {@link java.io.Serializable} flag */
	static final long serialVersionUID = 1L;
	/** Location of the vertex */
	public Point3d loc;
	/** Edges that begin or end at this vertex */
	public transient Collection<Edge> edges = new ArrayList<>(4);
	/** Face holding this vertex as a single vertex loop, or null */
	public transient Face face;

	/**
	 * Create vertex
	 *
	 * @param loc
	 */
	public Vertex(Point3d loc) {
		this.loc = loc;
	}

	/**
	 * Get bounds of this model object
	 *
	 * @return bounds of this model object
	 */
	@Override
	public AABox getBounds() {
		return new AABox(loc);
	}

	/**
	 * Add edge to this vertex if not already present
	 *
	 * @param edge
	 *            Edge which begins or ends at this vertex
	 */
	public void addEdge(Edge edge) {
		if (edges.contains(edge)) {
			return;
		}
		edges.add(edge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return String.format("[Vertex] %s", loc.toString());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readTopology(ObjectInputStream stream, Model.Version version) throws IOException, ClassNotFoundException {
		this.edges = (Collection<Edge>) stream.readObject();
		this.face = (Face) stream.readObject();
	}
}
