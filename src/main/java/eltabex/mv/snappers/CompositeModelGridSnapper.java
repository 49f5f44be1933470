/*
 * Stands in for one grid snapper per grid in the model, keeping them in a map keyed by grid
 * identity. The visibility flag, active floor, bounds and picking calls are passed on to, or
 * combined from, every child snapper. Newly created snappers get the current active floor, so
 * setActiveFloor also applies to grids added later. Any change to the set of snappers calls
 * update(), which re-registers this object with the geometry locator. processEvents keeps the map
 * in step with grid change, add and remove events.
 */
package eltabex.mv.snappers;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.mv.displays.GridDisplayManager;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.picking.IBoxCollector;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventRecord;

/** This composite acts like a {@link ModelGridSnapper} but represents all snappers,
 * one for each grid in the model.
 */
public class CompositeModelGridSnapper implements IGridSnapper {
	private final GridDisplayManager d_dispMgr;
	/**
	 * Keys are compared by reference, so two equal but distinct Grid objects get separate
	 * snappers.
	 */
	private final Map<Grid, ModelGridSnapper> d_snappers;
	private boolean d_visible;
	private Floor d_activeFloor;

	public CompositeModelGridSnapper(GridDisplayManager dispMgr) {
		d_dispMgr = dispMgr;
		d_snappers = new IdentityHashMap<>();
		d_visible = true;
		d_activeFloor = null;
	}
	@Override public void setVisible(boolean visible) {
		d_visible = visible;
	}
	
	/**
	 * Visible only when the own flag is set and at least one child is visible; with no grids this
	 * returns false.
	 */
	@Override public boolean isVisible() {
		if(!d_visible) return false;
		for(ModelGridSnapper snapper : d_snappers.values()) {
			if(snapper.isVisible()) return true;
		}
		return false;
	}
	public void setActiveFloor(Floor activeFloor) {
		d_activeFloor = activeFloor;
		for(ModelGridSnapper snapper : d_snappers.values()) {
			snapper.setActiveFloor(activeFloor);
		}
	}
	/**
	 * Union of the child bounds; with no snappers this returns a freshly constructed AABox.
	 */
	@Override public AABox getBounds() {
		AABox bounds = new AABox();
		for(ModelGridSnapper snapper : d_snappers.values()) {
			bounds.add(snapper.getBounds());
		}
		return bounds;
	}
	
	public void removeAll() {
		d_snappers.clear();
		update();
	}
	/**
	 * Grids already in the map get a fresh snapper that replaces the old one.
	 */
	public void addAll(PyroMod mod) {
		for(Grid grid : mod.getGridManager().flatten()) {
			d_snappers.put(grid, create(grid));
		}
		update();
	}
	
	private ModelGridSnapper create(Grid grid) {
		ModelGridSnapper snapper = new ModelGridSnapper(d_dispMgr, grid);
		snapper.setActiveFloor(d_activeFloor);
		return snapper;
	}
	protected void update() {
		d_dispMgr.getMediator().getGeomLocator().update(this);
	}
	public void processEvents(Events pmevts) {
		boolean modified = false;
		IEventRecord<Grid> gevts = pmevts.getEvents(Grid.class);

		// Each changed grid must already have a snapper here, because the map lookup is used
		// directly to reset its data.
		for(Grid grid : gevts.getChangedObjs(EventChannel.EVT_GENERAL)) {	// reset snapper data
			d_snappers.get(grid).resetData();
			modified = true;
		}
		for(Grid grid : gevts.getAddedObjs()) {
			d_snappers.put(grid, create(grid));
			modified = true;
		}
		// Removal runs after addition, so a grid both added and removed in one batch ends up with
		// no snapper.
		for(Grid grid : gevts.getRemovedObjs()) {
			d_snappers.remove(grid);
			modified = true;
		}

		// The geometry locator is updated only once per batch, and only when something changed.
		if(modified) update();
	}
	@Override public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return DisplayGeom.EMPTY;
	}
	
	// pick interface
	@Override public void pickBox(IBoxCollector result, IIsectFilter filter, ConvexHull box) {
		// If the filter rejects the snapper type, no child is picked.
		if(!filter.acceptPickObjType(ModelGridSnapper.class)) return;
		for(ModelGridSnapper snapper : d_snappers.values()) {
			snapper.pickBox(result, filter, box);
		}
	}
	@Override public void getAll(Consumer<Object> result, IIsectFilter filter) {
		if(!filter.acceptPickObjType(ModelGridSnapper.class)) return;
		for(ModelGridSnapper snapper : d_snappers.values()) {
			snapper.getAll(result, filter);
		}
	}
	/**
	 * Children that are hidden, or whose bounds fail the tester, are skipped before the ray test.
	 */
	@Override public void pickPoints(IIsectCollector isects, IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
		if(!filter.acceptPickObjType(ModelGridSnapper.class)) return;
		for(ModelGridSnapper snapper : d_snappers.values()) {
			if(!snapper.isVisible()) continue;
			AABox bounds = snapper.getBounds();
			if(tester.test(bounds).positive) {
				snapper.pickPoints(isects, filter, rayBegin, rayDirN, maxDist, tester);
			}
		}
	}
	/**
	 * This takes no filter, so the only checks are child visibility and the bounds test.
	 */
	@Override public void pickCells(IIsectCollector isects, Point3d rayBegin, Vector3d rayDir, ITest<AABox> tester) {
		for(ModelGridSnapper snapper : d_snappers.values()) {
			if(!snapper.isVisible()) continue;
			AABox bounds = snapper.getBounds();
			if(tester.test(bounds).positive) {
				snapper.pickCells(isects, rayBegin, rayDir, tester);
			}
		}
	}
}
