/*
 * Gives model objects with geometry their bounds, display and picking, all taken from getGeom():
 * the bounds are its bounding box, the display geometry is it with default primitive properties,
 * and point and box picking pass that display geometry to IPickable's helpers. PyroMod's
 * GeomLocator keeps the bounds read when an object is added or a task has run.
 */
package eltabex.domain;

import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.picking.IBoxCollector;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IPickable;

/**
 * An object of the model with geometry. The display and the picking of the model views use its geometry.
 */
public interface IPyroGeomSrc extends IPyroObject, IMutableGeomSrc, IDisplayableGeomSrc, IPickable {
	@Override
	public default AABox getBounds() {
		// A new box each call, from the current geometry, so bounds kept elsewhere go stale after
		// setGeom until re-read.
		return getGeom().getBoundingBox(new AABox());
	}

	@Override
	public default DisplayGeom getDisplayGeom(IDisplayProps props) {
		return new DisplayGeom(getGeom(), IPrimProps.DEF);
	}

	@Override
	public default void pickPoints(IIsectCollector isects, IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN,
			double maxDist, ITest<AABox> tester) {
		// Picking passes null props, which the default getDisplayGeom ignores; an override that
		// reads props must accept null.
		IPickable.pickPoints(this, () -> getDisplayGeom(null), isects, filter, rayBegin, rayDirN, maxDist, tester);
	}

	@Override
	public default void pickBox(IBoxCollector result, IIsectFilter filter, ConvexHull region) {
		IPickable.pickBox(this, () -> getDisplayGeom(null), result, filter, region);
	}

	@Override
	public default void getAll(Consumer<Object> result, IIsectFilter filter) {
		IPickable.getAll(this, result, filter);
	}
}
