package eltabex.mv.snappers;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IPickable;

/**
 * What the tools snap to on the model's grids: the crossings and lines of grids, and their cells.
 */
public interface IGridSnapper extends IDisplayableGeomSrc, IPickable {
	/** Collects the grid cell that the ray meets, as a face */
	public void pickCells(IIsectCollector isects, Point3d rayBegin, Vector3d rayDir, ITest<AABox> tester);
}
