package eltabex.mv.displays;

import java.util.Collection;

import eltabex.PyroMod;

import melvotra.scene3d.manip.HandleGroup;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.scene3d.nativebuffered.ModelScene;

/**
 * Shows the handles of the manipulated object in the handle scene. While the display filter filters out
 * {@link ManipMgr#FILTER_TYPE} (e.g. during a transform) the handles are taken out of the scene.
 */
public class HandleDispMgr extends GeomDisplayManager<HandleGroup> {
	private final DisplayFilter d_filter;

	public HandleDispMgr(PyroMod mod, ModelScene scene, DisplayFilter filter) {
		super(scene, null, group -> group);
		d_filter = filter;
		filter.addListener(this::filterChanged);
	}

	private void filterChanged() {
		if(d_filter.isFiltered(ManipMgr.FILTER_TYPE)) {
			removeFromScene(getDisplayed());
		} else {
			addToScene(getDisplayed());
		}
	}

	@Override
	public void addDisplays(Collection<? extends HandleGroup> addObjs) {
		super.addDisplays(addObjs);
		filterChanged();
	}
}
