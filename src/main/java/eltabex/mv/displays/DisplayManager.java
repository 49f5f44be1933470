package eltabex.mv.displays;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;

import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.transformpreview.BasicTransformPreview;
import melvotra.scene3d.transformpreview.ITransformPreview;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventRecord;

/**
 * Shows the model in a scene: its objects with geometry and its grids, each kind through its own display
 * manager. It follows the model through {@link #addAll(PyroMod)} and {@link #processEvents(Events)}.
 */
public class DisplayManager implements IDisplayMgr<Object> {
	/** The kinds of displays hidden for a while */
	public final DisplayFilter d_dispFilter;
	private final PyroMod d_mod;
	private final GeomDisplayManager<IPyroGeomSrc> d_geomDispMgr;
	private final GridDisplayManager d_gridDispMgr;

	public DisplayManager(PyroMod mod, ModelScene scene, INativeDisplayProps props) {
		d_dispFilter = new DisplayFilter();
		d_mod = mod;
		d_geomDispMgr = new GeomDisplayManager<>(scene, props, src -> src);
		d_gridDispMgr = new GridDisplayManager(mod, scene, props);
	}

	public List<IPyroDisplayMgr<?>> getDispManagers() {
		return Arrays.asList(d_geomDispMgr, d_gridDispMgr);
	}

	public GridDisplayManager getGridDisplayManager() {
		return d_gridDispMgr;
	}

	/** Shows all objects and grids of the model */
	public void addAll(PyroMod mod) {
		addDisplays(Hierarchy.flatten(mod.getObjects(), IPyroGeomSrc.class));
		addDisplays(mod.getGridManager().flatten());
	}

	/** Follows a batch of the model's events: objects and grids added, removed and changed */
	public void processEvents(Events pmevts) {
		IEventRecord<IPyroObject> oevts = pmevts.getEvents(IPyroObject.class);
		addDisplays(Hierarchy.flatten(oevts.getAddedObjs(), IPyroGeomSrc.class));
		removeDisplays(Hierarchy.flatten(oevts.getRemovedObjs(), IPyroGeomSrc.class));

		IEventRecord<Grid> gevts = pmevts.getEvents(Grid.class);
		d_gridDispMgr.addDisplays(gevts.getAddedObjs());
		d_gridDispMgr.removeDisplays(gevts.getRemovedObjs());
		d_gridDispMgr.updateDisplays(gevts.getChangedObjs(EventChannel.EVT_GENERAL));

		/** a task may have changed the geometry of any object */
		if(pmevts.getEvents(PyroMod.class).containsChange(PyroMod.EVT_MODEL_CHANGED)) {
			d_geomDispMgr.updateDisplays(Hierarchy.flatten(d_mod.getObjects(), IPyroGeomSrc.class));
		}
	}

	@Override
	public void removeAll() {
		for(IPyroDisplayMgr<?> dm : getDispManagers()) {
			dm.removeAll();
		}
	}

	@Override
	public void addDisplays(Collection<? extends Object> addObjs) {
		dispatch(addObjs, IDisplayMgr::addDisplays);
	}

	@Override
	public void updateDisplays(Collection<? extends Object> updateObjs) {
		dispatch(updateObjs, IDisplayMgr::updateDisplays);
	}

	@Override
	public void removeDisplays(Collection<? extends Object> delObjs) {
		dispatch(delObjs, IDisplayMgr::removeDisplays);
	}

	@Override
	public void updateVisibility(Collection<? extends Object> objs) {
		dispatch(objs, IDisplayMgr::updateVisibility);
	}

	@Override
	public void removeFromScene(Collection<? extends Object> removeObjs) {
		dispatch(removeObjs, IDisplayMgr::removeFromScene);
	}

	@Override
	public void addToScene(Collection<? extends Object> objs) {
		dispatch(objs, IDisplayMgr::addToScene);
	}

	/**
	 * Copies of the objects are shown by the given display manager (e.g. the preview display manager, whose scene
	 * the transform moves); the originals are hidden unless copying.
	 */
	@Override
	public ITransformPreview getTransformPreview(IDisplayMgr<? super Object> sgd, Collection<? extends Object> cords,
			boolean bDivFrame) {
		return new BasicTransformPreview<Object>(this, sgd, cords, bDivFrame);
	}

	/** Hands the objects of each kind to the display manager of that kind */
	private void dispatch(Collection<? extends Object> objs, BiConsumer<IDisplayMgr, Collection> op) {
		op.accept(d_geomDispMgr, Hierarchy.flatten(filter(objs, IPyroObject.class), IPyroGeomSrc.class));
		op.accept(d_gridDispMgr, filter(objs, Grid.class));
	}

	private static <T> List<T> filter(Collection<? extends Object> objs, Class<T> type) {
		return objs.stream().filter(type::isInstance).map(type::cast).toList();
	}
}
