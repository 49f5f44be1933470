package eltabex.gui.geom;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.node.IGeomNode;

/**
 * Editor of the geometry of a model object.
 *
 * @param <T> the type of geometry it edits
 */
public interface IGeomEditor<T extends IGeom> {
	/** Shows the geometry of an object */
	public void load(IGeomNode geom);

	/** @return the geometry of an object as edited: the given geometry, changed as the editor shows */
	public IGeomNode save(IGeomNode geom);
}
