/*
 * Pairs an immutable geometry node with a source of primitive properties and provides a shared
 * EMPTY instance. A transform keeps the same props and returns this object when the node comes
 * back unchanged, so callers can test identity to detect a no-op. The props can be passed
 * ready-made, as a single IPrimProps wrapped uniformly, or as an array wrapped as flattened.
 */
package melvotra.scene3d.geom;

import java.io.ObjectStreamException;
import java.io.Serializable;

import melvotra.geometry.objs.node.GeomNodeLeaf;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;

public class DisplayGeom implements Serializable
{
	private static final long serialVersionUID = 1;

	public static final DisplayGeom EMPTY;

	public final IGeomNode node;
	public final IPropsSrc props;

	// keeps the shared EMPTY instance unique after deserialization
	private Object readResolve() throws ObjectStreamException
	{
		// Any other instance is returned as is, including one with empty props but a different
		// node.
		return node == GeomNodeLeaf.EMPTY_NODE && props instanceof FlattenedProps &&
				((FlattenedProps)props).getAll().length == 0 ? EMPTY : this;
	}

	public DisplayGeom(IGeomNode geom, IPropsSrc props)
	{
		this.node = geom;
		this.props = props;
	}

	public DisplayGeom(IGeomNode geom, IPrimProps props)
	{
		this(geom, new UniformProps(props));
	}
	/**
	 * Even zero or one argument goes through the flattened wrapper. A single IPrimProps, though,
	 * resolves to the uniform constructor above.
	 */
	public DisplayGeom(IGeomNode geom, IPrimProps ... props)
	{
		this(geom, new FlattenedProps(props));
	}

	public DisplayGeom transform(TransformInfo xform)
	{
		IGeomNode newNode = node.transform(xform);
		if (newNode == node)
			return this;
		else
			return new DisplayGeom(newNode, props);
	}

	public DisplayGeom quickTransform(TransformInfo xform)
	{
		IGeomNode newNode = node.quickTransform(xform);
		if (newNode == node)
			return this;
		else
			return new DisplayGeom(newNode, props);
	}

	static
	{
		EMPTY = new DisplayGeom(GeomNodeUtil.EMPTY_NODE, new FlattenedProps());
	}
}
