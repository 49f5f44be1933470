package melvotra.geometry.manip;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * A manipulator handle: the user drags it, and each step gives the changed object.
 */
public interface IHandle {
	/** @return the geometry that shows the handle */
	IGeomNode getGeom();

	/** @return how the drag snaps, or null for the default */
	Pair<SnapMode, IIsectFilter> getPickFilter();

	/** @return the constraint on a drag that starts at the handle location, or null */
	ISnapConstraint getConstraint(Point3d handleLoc);

	void begin(Point3d handleLoc, ISnapConstraint constraint);

	/** @return the changed object for the new location */
	Object modify(Point3d newLoc) throws ManipException;

	/** @return the final object */
	Object end();
}
