package melvotra.geometry.nmt;

import java.io.Serializable;

import javax.vecmath.Vector3d;

import melvotra.geometry.IParametric3D;

/**
 * "Edge use" representation for a half-edge. Provides a mechanism for directed navigation along an
 * edge.
 *
 */
public class EdgeUse implements Serializable {
	/** {@link Serializable} flag */
	static final long serialVersionUID = 1L;
	/** Edge represented */
	public final Edge edge;
	/**
	 * True for forward direction (v1 -> v2), or false for reverse direction (v2 -> v1).
	 */
	public final boolean orient;

	/**
	 * Create edge use
	 *
	 * @param edge
	 * @param orient
	 */
	public EdgeUse(Edge edge, boolean orient) {
		this.edge = edge;
		this.orient = orient;
	}

	/**
	 * @return begin vertex for edge use
	 */
	public Vertex v1() {
		return orient ? edge.v1 : edge.v2;
	}

	/**
	 * @return end vertex for edge use
	 */
	public Vertex v2() {
		return orient ? edge.v2 : edge.v1;
	}

	/**
	 * @return {@link IParametric3D} curve parameterization for edge use
	 */
	public synchronized IParametric3D curve() {
		// For reverse orientation the parameter t of the returned curve matches the t used by
		// getTangent.
		return orient ? edge.curve : edge.curve.reverse();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "[EdgeUse] : " + v1().loc + " -> " + v2().loc;
	}

	/**
	 * Get curve tangent for this edge. Note that the value of t is the same for the parameterized
	 * curve returned from curve().
	 *
	 * @param t
	 *            Parametric point on curve
	 * @return Curve tangent for this edge
	 */
	public Vector3d getTangent(double t) {
		if (orient) {
			return edge.curve.getTangent(t);
		} else {
			// A reversed use samples the edge curve at 1 - t and negates the tangent so it points
			// from v1() toward v2(). For example, t=0.25 samples the edge curve at 0.75.
			Vector3d tan = edge.curve.getTangent(1 - t);
			tan.negate();
			return tan;
		}
	}

	/**
	 * Create edge use of same edge pointing in opposite direction.
	 *
	 * @return new edge use of same edge pointing in opposite direction
	 */
	public EdgeUse reverse() {
		// Both fields are final, so reversing always creates a new edge use.
		return new EdgeUse(edge, !orient);
	}

	/**
	 * Using provided clone map to determine cloned substitution edge, generate a new edge-use with
	 * proper substitutions and same orientation.
	 *
	 * @param cloneMap
	 *            Clone map
	 * @return New edge-use with substituted edge from clone map
	 */
	public EdgeUse clone(CloneMap cloneMap) {
		// Only the edge is replaced through the map, and the orientation is copied unchanged.
		return new EdgeUse(cloneMap.get(edge), orient);
	}
}
