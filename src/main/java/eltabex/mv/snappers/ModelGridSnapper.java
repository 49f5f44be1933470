/*
 * Lets picks snap to one grid at a working elevation, which is the active floor's z or 0 without
 * one. Ray and box picks test cached geometry: the grid lines plus a point at each crossing. That
 * geometry is rebuilt after setActiveFloor or resetData. pickCells intersects a ray with the grid
 * plane and reports the cell hit as a face.
 */
package eltabex.mv.snappers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.mv.displays.GridDisplayManager;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Point;
import melvotra.geometry.objs.Quad;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.picking.IBoxCollector;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IPickable;

/**
 * Snapping to one grid of the model: its lines and their crossings, and its cells, at the elevation of the
 * active floor (0 without one). It snaps while the grid is shown.
 */
public class ModelGridSnapper implements IGridSnapper {
	private final GridDisplayManager d_dispMgr;
	private final Grid d_grid;
	private Floor d_activeFloor;
	private boolean d_visible;
	/** The lines and crossings, made when first needed after a change */
	private DisplayGeom d_snapGeom;

	public ModelGridSnapper(GridDisplayManager dispMgr, Grid grid) {
		d_dispMgr = dispMgr;
		d_grid = grid;
		d_activeFloor = null;
		d_visible = true;
	}

	public Grid getGrid() {
		return d_grid;
	}

	public void setActiveFloor(Floor activeFloor) {
		d_activeFloor = activeFloor;
		// Lines and crossings sit at the floor's elevation, so the cache is dropped and rebuilt at
		// the new z on next use.
		resetData();
	}

	/** Forgets what was made from the grid, after the grid changed */
	public void resetData() {
		d_snapGeom = null;
	}

	private double getZ() {
		return d_activeFloor == null ? 0 : d_activeFloor.getZ();
	}

	private DisplayGeom getSnapGeom() {
		if(d_snapGeom == null) {
			double z = getZ();
			// One point is added per pair of an x line and a y line, e.g. 3 x lines and 4 y lines
			// give 12 crossings.
			List<IGeom> geoms = new ArrayList<>(d_grid.getLines(z));
			for(double x : d_grid.getXLines()) {
				for(double y : d_grid.getYLines()) {
					geoms.add(new Point(new Point3d(x, y, z)));
				}
			}
			d_snapGeom = new DisplayGeom(GeomNodeUtil.newNode(new GeomGroup(geoms)), IPrimProps.DEF);
		}
		return d_snapGeom;
	}

	@Override public void setVisible(boolean visible) {
		d_visible = visible;
	}

	@Override public boolean isVisible() {
		// Snapping needs both the flag set by setVisible and the grid being in its display
		// manager's scene.
		return d_visible && d_dispMgr.isInScene(d_grid);
	}

	@Override public AABox getBounds() {
		return getSnapGeom().node.getBoundingBox(new AABox());
	}

	/** The grid is drawn by its display manager */
	@Override public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return DisplayGeom.EMPTY;
	}

	@Override public void pickPoints(IIsectCollector isects, IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
		// Picks test the cached snap geometry, not the display geometry, which is empty.
		IPickable.pickPoints(this, this::getSnapGeom, isects, filter, rayBegin, rayDirN, maxDist, tester);
	}

	@Override public void pickBox(IBoxCollector result, IIsectFilter filter, ConvexHull box) {
		IPickable.pickBox(this, this::getSnapGeom, result, filter, box);
	}

	@Override public void getAll(Consumer<Object> result, IIsectFilter filter) {
		IPickable.getAll(this, result, filter);
	}

	@Override public void pickCells(IIsectCollector isects, Point3d rayBegin, Vector3d rayDir, ITest<AABox> tester) {
		double[] xs = d_grid.getXLines();
		double[] ys = d_grid.getYLines();
		double z = getZ();
		// A ray parallel to the plane never meets it; returning here also keeps the next line from
		// dividing by zero.
		if(rayDir.z == 0) return;
		double t = (z - rayBegin.z) / rayDir.z;
		// A negative t means the plane lies behind the ray start.
		if(t < 0) return;
		// Example: a ray from (2, 3, 10) in direction (0, 0, -1) with z = 0 gives t = 10 and p =
		// (2, 3, 0).
		Point3d p = new Point3d(rayBegin.x + t * rayDir.x, rayBegin.y + t * rayDir.y, z);
		int i = cellIndex(xs, p.x);
		int j = cellIndex(ys, p.y);
		if(i < 0 || j < 0) return;
		Quad cell = new Quad(new Point3d(xs[i], ys[j], z), new Point3d(xs[i + 1], ys[j], z),
				new Point3d(xs[i + 1], ys[j + 1], z), new Point3d(xs[i], ys[j + 1], z));
		// Cell ids run along y first: with 4 y lines there are 3 cells per column, so cell i = 1,
		// j = 2 gets 1 * 3 + 2 = 5; the face normal is +z.
		isects.addFace(this, p, i * (ys.length - 1) + j, () -> cell, () -> new Vector3d(0, 0, 1), null, IPrimProps.DEF);
	}

	/** @return the index of the cell between two lines that holds the coordinate; -1 outside the grid */
	private static int cellIndex(double[] lines, double c) {
		// With ascending lines, a coordinate on a shared line falls in the lower cell; fewer than
		// two lines give -1.
		for(int i = 0; i + 1 < lines.length; i++) {
			if(lines[i] <= c && c <= lines[i + 1]) return i;
		}
		return -1;
	}
}
