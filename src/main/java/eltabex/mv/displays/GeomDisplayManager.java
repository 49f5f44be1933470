package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.transformpreview.BasicTransformPreview;
import melvotra.scene3d.transformpreview.ITransformPreview;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;

/**
 * Shows objects in a scene, one {@link GeomDisplay} of the geometry source of each. A display removed from the
 * scene stays known and can be put back.
 */
public class GeomDisplayManager<T> implements IPyroDisplayMgr<T> {
	private final ModelScene d_scene;
	private final INativeDisplayProps d_props;
	private final Function<T, IDisplayableGeomSrc> d_srcOf;
	/**
	 * Keyed by identity: objects that are equal by equals() still each get their own display.
	 */
	private final Map<T, GeomDisplay> d_displays;
	/** The objects whose display is in the scene */
	private final Set<T> d_inScene;

	/** @param srcOf gives the geometry source that shows an object */
	public GeomDisplayManager(ModelScene scene, INativeDisplayProps props, Function<T, IDisplayableGeomSrc> srcOf) {
		d_scene = scene;
		d_props = props;
		d_srcOf = srcOf;
		d_displays = new LinkedIdentityHashMap<>();
		d_inScene = new LinkedIdentityHashSet<>();
	}

	/** @return the objects that have a display */
	protected Collection<T> getDisplayed() {
		// A copy, so callers may add or remove displays while going through it.
		return new ArrayList<>(d_displays.keySet());
	}

	/** @return whether the display of an object is in the scene */
	public boolean isInScene(T obj) {
		return d_inScene.contains(obj);
	}

	@Override
	public void removeAll() {
		// The displays must still be in the map while they are taken out of the scene, so the map
		// is cleared after.
		removeFromScene(d_displays.keySet());
		d_displays.clear();
	}

	@Override
	public void addDisplays(Collection<? extends T> addObjs) {
		for(T obj : addObjs) {
			// An object that already has a display keeps it; a second add only puts it back in the
			// scene.
			if(!d_displays.containsKey(obj)) {
				d_displays.put(obj, new GeomDisplay(d_props, d_srcOf.apply(obj)));
			}
		}
		addToScene(addObjs);
	}

	@Override
	public void updateDisplays(Collection<? extends T> updateObjs) {
		for(T obj : updateObjs) {
			GeomDisplay display = d_displays.get(obj);
			if(display != null) {
				display.update();
			}
		}
	}

	@Override
	public void removeDisplays(Collection<? extends T> delObjs) {
		// Taken out of the scene first, since that step looks up each display in the map.
		removeFromScene(delObjs);
		for(T obj : delObjs) {
			d_displays.remove(obj);
		}
	}

	@Override
	public void updateVisibility(Collection<? extends T> objs) {
		updateDisplays(objs);
	}

	@Override
	public void removeFromScene(Collection<? extends T> removeObjs) {
		// The copy drops duplicates by identity and lets the caller pass a view of these very
		// sets, such as the map's key set.
		for(T obj : new LinkedIdentityHashSet<T>(removeObjs)) {
			if(d_inScene.remove(obj)) {
				d_scene.removeObjects(d_displays.get(obj));
			}
		}
	}

	@Override
	public void addToScene(Collection<? extends T> objs) {
		for(T obj : objs) {
			GeomDisplay display = d_displays.get(obj);
			// An object with no display is ignored, and one already in the scene is not added a
			// second time.
			if(display != null && d_inScene.add(obj)) {
				d_scene.addObjects(display);
			}
		}
	}

	/** Copies of the objects are shown by the given display manager; the originals are hidden unless copying */
	@Override
	public ITransformPreview getTransformPreview(IDisplayMgr<? super T> copyMgr, Collection<? extends T> objs, boolean copyMode) {
		return new BasicTransformPreview<T>(this, copyMgr, objs, copyMode);
	}

	@Override
	public Function<RenderTarget, Optional<ModelScene>> getScenes() {
		// Every render target gets the one scene.
		return target -> Optional.of(d_scene);
	}
}
