package eltabex.mv.manip;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import javax.vecmath.Matrix4d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.TransformTask;
import eltabex.gui.actions.Actions;
import eltabex.mv.ModelView;
import eltabex.mv.displays.DisplayManager;
import eltabex.mv.displays.IPyroDisplayMgr;
import eltabex.mv.displays.RenderTarget;
import eltabex.mv.snappers.ModelGridSnapper;
import eltabex.util.GeomUtil;

import melvotra.geometry.manip.IHandle;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.tools.transform.ITransformMgr;
import melvotra.scene3d.transformpreview.ITransformPreview;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Task;

/**
 * Holds the state of one transform preview. An empty d_xformObjs means idle, and reset() returns
 * every field to that idle state.
 */
public class TransformMgr implements ITransformMgr {
	private final PyroMod d_domain;
	private final DisplayManager d_dispMgr;
	/** This is a display mgr for managing preview items in transform mode. */
	private final DisplayManager d_xformDispMgr;
	private final ModelView d_mv;
	/** List of directly-selected items we're transforming */
	private Collection<IPyroObject> d_xformObjs;
	/** Set of IPyroGeomSrc included in <code>d_xformObjs</code> (hierarchy flattened).  We
	 * use this set in isTransforming(Object) to tell whether a given object is being transformed.
	 */
	private Set<IPyroGeomSrc> d_objSet;
	private ITransform d_xform;
	private boolean d_copyMode;
	private ITransformPreview d_xformer;
	private IDOF d_dof;

	public TransformMgr(PyroMod domain, ModelView mv, DisplayManager dispMgr, DisplayManager xformDispMgr) {
		d_domain = domain;
		d_dispMgr = dispMgr;
		d_mv = mv;
		d_xformDispMgr = xformDispMgr;
		
		d_xformObjs = Collections.emptyList();
		d_objSet = Collections.emptySet();
		d_xform = null;
		d_copyMode = false;
	}

	public PyroMod getDomain() {
		return d_domain;
	}
	
	public Collection<IPyroObject> getXformObjects() {
		return d_xformObjs;
	}
	
	public boolean canTransform() {
		return !d_domain.getSelectionModel().flatten(IPyroGeomSrc.class).isEmpty();
	}

	@Override
	public boolean isTransforming() {
		return !d_xformObjs.isEmpty();
	}

	/**
	 * In copy mode the originals are reported as not transforming, so they stay in place.
	 */
	@Override public boolean isTransforming(Object o) {
		/** If we're copying, we need to let stuff pass through */
		return isTransforming() && !getCopyMode() && d_objSet.contains(o);
	}
	
	/**
	 * Maps a picked object to what the transform should treat as its source; anything else is
	 * returned unchanged.
	 */
	@Override public Object getProxySource(Object obj) {
		/** Convert from snappers to the underlying Grids */
		if(obj instanceof ModelGridSnapper) {
			return ((ModelGridSnapper)obj).getGrid();
		}
		/** If we have a handle associated with our manip obj, use the manip obj */
		if(obj instanceof IHandle) {
			ManipMgr manipMgr = d_mv.getManipMgr();
			if(manipMgr.getCurrentHandles().contains(obj)) {
				return manipMgr.getCurrentManipObj();
			}
		}
		return obj;
	}

	@Override
	public boolean isTransformValid() {
		return isTransforming() && d_xform != null && !d_xform.isIdentity();
	}
	
	@Override
	public IDOF getDOF() {
		// Built once per transform and cleared in reset(). Asking for it while idle starts a
		// transform.
		if(d_dof == null) {
			begin();
			// build the model coord DOF object based on the flattened out list of all
			// IPyroGeomSrc in our transform list
			d_dof = GeomUtil.getDOF(Hierarchy.flatten(getXformObjects(), IPyroGeomSrc.class));
		}
		return d_dof;
	}

	@Override
	public void setCopyMode(boolean copyMode) {
		if(d_copyMode == copyMode) return;
		d_copyMode = copyMode;
		// While idle, only the flag is stored; begin() passes it to the preview it creates.
		if(!isTransforming()) return;	// we'll get hit the next time
		
		d_xformer.setCopyMode(copyMode);
	}
	
	@Override
	public boolean getCopyMode() {
		return d_copyMode;
	}
	
	public void begin() {
		// A second call while already transforming does nothing, so the object set stays fixed for
		// the whole transform.
		if(isTransforming()) {
			return;
		}

		EltaBex app = EltaBex.getApp();
		Collection<IPyroObject> objs = Actions.getTransformObjs(app, app.getMediator(), new ArrayList<>(d_domain.getSelectionModel().getSelected(IPyroObject.class)));
	
		// Hides objects of ManipMgr.FILTER_TYPE for the duration of the transform; reset() removes
		// this filter.
		d_dispMgr.d_dispFilter.filterAllOfType(ManipMgr.FILTER_TYPE);
	
		// We have the set of objects that we're going to transform.
		d_xformObjs = objs;
	
		// Flatten them.  This is the set used in isTransforming() to determine
		// whether a particular object is part of the transform set.
		Collection<IPyroGeomSrc> flattened = Hierarchy.flatten(d_xformObjs, IPyroGeomSrc.class);
		// An identity set makes contains() compare by reference rather than equals().
		d_objSet = new LinkedIdentityHashSet<>(flattened);
		
		// Start the transform preview.
		d_xformer = d_dispMgr.getTransformPreview(d_xformDispMgr, d_objSet, d_copyMode);
		
	}
	
	@Override
	public void modify(IntFunction<ITransform> generator) {
		// Only the first transform from the generator is used.
		final ITransform xform = generator.apply(0);
		try {
			// If invert() throws, the previous d_xform and preview stay unchanged.
			xform.invert();
		} catch(Throwable err) {
			System.err.println("Cannot invert matrix.  Skipping transform.");
			return;
		}
	
		d_xform = xform;
		
		// An identity transform never starts a transform, but it does update one that is already
		// running.
		if(!d_xform.isIdentity() && !isTransforming()) {
			begin();
		}
		
		// Until begin() has created the preview, the transform is only stored.
		if(d_xformer != null) {
			Matrix4d mat = d_xform.toMatrix(false);
			d_xformer.setTransform(mat);
			applyToScenes(scene -> scene.setTransform(mat));
		}
	}
	
	/**
	 * Ends the preview and clears all transform state.
	 */
	private void reset() {
		// Preview items and scene transforms are cleared before the preview ends, and the hide
		// filter is removed last.
		for(IPyroDisplayMgr dm : d_xformDispMgr.getDispManagers()) {
			dm.removeAll();
		}

		applyToScenes(scene -> scene.setTransform(null));
	
		/** end preview */
		if(d_xformer != null) {
			d_xformer.end();
			d_xformer = null;
		}
		
		d_xform = null;
		d_xformObjs = Collections.emptyList();
		d_objSet = Collections.emptySet();
		// Copy mode does not carry over to the next transform.
		d_copyMode = false;
		d_dof = null;
		
		/** unhide the original objects */
		d_dispMgr.d_dispFilter.removeFilter(ManipMgr.FILTER_TYPE);
	}
	
	@Override
	public void cancel() {
		reset();
	}
	
	@Override
	public void commit(final Runnable postOp) {
		Task task = null;
		
		/** Only a non-identity transform produces a task. */
		if(d_xform != null && !d_xform.isIdentity()) {
			// Captured in a local because reset() clears d_xform before the task runs.
			final ITransform xform = d_xform;
			// One copy in copy mode; zero means the selected objects themselves are transformed.
			final int numCopies = d_copyMode ? 1 : 0;
			task = new TransformTask(d_domain, d_xformObjs, numCopies) {
				@Override
				public ITransform getXFormForIteration(int i) {
					return xform;
				}
			};
		}
	
		/** Clear the transform state before running the task. */
		reset();
	
		if(task != null) {
			d_domain.getTaskManager().exec(task, Intl.intl("Transform Objects"), 1);
		}
		
		// Runs even when there was nothing to commit.
		postOp.run();
	}
	
	private void applyToScenes(Consumer<ModelScene> function) {
		/** Apply to every scene of the preview display managers */
		for(IPyroDisplayMgr<?> dm : d_xformDispMgr.getDispManagers()) {
			for(RenderTarget target : RenderTarget.values()) {
				// Render targets that have no scene are skipped.
				dm.getScenes().apply(target).ifPresent(function);
			}
		}
	}
}
