package eltabex.mv.displays;

import java.util.Arrays;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;

import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventRecord;

/**
 * Shows the model in a scene: its objects with geometry itself (the objects it is given are geometry sources)
 * and its grids through its {@link GridDisplayManager}. It follows the model through {@link #addAll(PyroMod)}
 * and {@link #processEvents(Events)}.
 */
public class DisplayManager extends GeomDisplayManager<Object> {
	/** The kinds of displays hidden for a while */
	public final DisplayFilter d_dispFilter;
	private final PyroMod d_mod;
	private final GridDisplayManager d_gridDispMgr;

	public DisplayManager(PyroMod mod, ModelScene scene, INativeDisplayProps props) {
		// The cast throws for any object that is not an IDisplayableGeomSrc.
		super(scene, props, IDisplayableGeomSrc.class::cast);
		d_dispFilter = new DisplayFilter();
		d_mod = mod;
		d_gridDispMgr = new GridDisplayManager(mod, scene, props);
	}

	public List<IPyroDisplayMgr<?>> getDispManagers() {
		// The list holds this manager first, then the grid manager; it cannot be resized.
		return Arrays.asList(this, d_gridDispMgr);
	}

	public GridDisplayManager getGridDisplayManager() {
		return d_gridDispMgr;
	}

	/** Shows all objects and grids of the model */
	public void addAll(PyroMod mod) {
		addDisplays(Hierarchy.flatten(mod.getObjects(), IPyroGeomSrc.class));
		d_gridDispMgr.addDisplays(mod.getGridManager().flatten());
	}

	/** Follows a batch of the model's events: objects and grids added, removed and changed */
	public void processEvents(Events pmevts) {
		IEventRecord<IPyroObject> oevts = pmevts.getEvents(IPyroObject.class);
		// Additions come before removals, so an object both added and removed in one batch ends
		// with no display.
		addDisplays(Hierarchy.flatten(oevts.getAddedObjs(), IPyroGeomSrc.class));
		removeDisplays(Hierarchy.flatten(oevts.getRemovedObjs(), IPyroGeomSrc.class));
		// Only changes on the general channel update displays.
		updateDisplays(Hierarchy.flatten(oevts.getChangedObjs(EventChannel.EVT_GENERAL), IPyroGeomSrc.class));

		IEventRecord<Grid> gevts = pmevts.getEvents(Grid.class);
		d_gridDispMgr.addDisplays(gevts.getAddedObjs());
		d_gridDispMgr.removeDisplays(gevts.getRemovedObjs());
		d_gridDispMgr.updateDisplays(gevts.getChangedObjs(EventChannel.EVT_GENERAL));

		/** a task may have changed the geometry of any object */
		if(pmevts.getEvents(PyroMod.class).containsChange(PyroMod.EVT_MODEL_CHANGED)) {
			// updateDisplays skips objects with no display, so all objects of the model can be
			// passed here.
			updateDisplays(Hierarchy.flatten(d_mod.getObjects(), IPyroGeomSrc.class));
		}
	}
}
