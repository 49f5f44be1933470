package melvotra.geometry;

import melvotra.geometry.objs.node.IGeomNode;

/**
 * An object whose geometry can be read and replaced, e.g. by a handle drag.
 */
public interface IMutableGeomSrc {
	public IGeomNode getGeom();

	public void setGeom(IGeomNode geom);
}
