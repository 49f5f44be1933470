package melvotra.scene3d.manip;

import melvotra.geometry.objs.node.IGeomNode;

/**
 * A handle drag started or ended; an ended drag that moved the handle is committed and carries the new geometry.
 */
public class ManipEvent {
	public enum Type {
		MANIP_STARTED,
		MANIP_ENDED
	}

	private final Type d_type;
	private final boolean d_committed;
	private final IGeomNode d_newNode;

	/**
	 * An event never changes once made. newNode is null for MANIP_STARTED, and committed only
	 * matters for MANIP_ENDED.
	 */
	public ManipEvent(Type type, boolean committed, IGeomNode newNode) {
		d_type = type;
		d_committed = committed;
		d_newNode = newNode;
	}

	public Type getType() {
		return d_type;
	}

	/** @return true if the drag ended with geometry that is to replace the object's */
	public boolean isCommitted() {
		return d_committed;
	}

	/** @return the geometry as the drag left it; null when the drag started */
	public IGeomNode getNewNode() {
		return d_newNode;
	}
}
