package melvotra.scene3d.transformpreview;

import java.util.Collection;

import javax.vecmath.Matrix4d;

import melvotra.scene3d.IDisplayMgr;

/** Shows a basic transform preview by adding copies of the objects
 * and hiding the originals unless copy mode is on.
 * @see CompositeTransformPreview to run this preview together with others.
 * @param <T> Element displayed in the 3D scene.
 */
public class BasicTransformPreview<T> implements ITransformPreview {
	/** Display manager for the base elements. */
	private final IDisplayMgr d_mgr;

	/** Display manager for the preview copies. */
	private final IDisplayMgr<? super T> d_xformDispMgr;

	/** The collection of objects to transform. Each object must be displayable
	 * by the passed-in display managers.
	 */
	private final Collection<? extends T> d_objs;

	/** Whether copy mode is turned on (originals stay visible). */
	private boolean d_copyMode;

	/**
	 * Copies are always added through copyMgr, and originals are then hidden unless copy mode is
	 * on.
	 */
	public BasicTransformPreview(IDisplayMgr<T> mgr, IDisplayMgr<? super T> copyMgr, Collection<? extends T> objs,
		boolean copyMode) {
		d_mgr = mgr;
		d_xformDispMgr = copyMgr;
		d_objs = objs;
		d_copyMode = copyMode;
		d_xformDispMgr.addDisplays(objs);

		setOriginalsVisible(d_copyMode);
	}

	@Override
	public void setTransform(Matrix4d xform) {
	}

	@Override
	public void setCopyMode(boolean copyMode) {
		// Returns early so that repeated calls do not add or remove the originals again.
		if(copyMode == d_copyMode)
			return;
		d_copyMode = copyMode;
		setOriginalsVisible(d_copyMode);
	}

	@Override
	public void end() {
		// Originals are shown again whatever the copy mode was.
		setOriginalsVisible(true);
	}

	/**
	 * The originals are removed from the scene or added back as a whole collection.
	 */
	private void setOriginalsVisible(boolean visible) {
		if(!visible) {
			d_mgr.removeFromScene(d_objs);
		} else {
			d_mgr.addToScene(d_objs);
		}
	}
}
