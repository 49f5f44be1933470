package eltabex.gui.geom;

import melvotra.geometry.objs.IGeom;

/**
 * Editor of the geometry of a model object.
 *
 * @param <T> the type of geometry it edits
 */
public interface IGeomEditor<T extends IGeom> {
}
