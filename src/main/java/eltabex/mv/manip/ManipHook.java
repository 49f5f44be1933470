/*
 * Connects a manipulation manager to the model: the constructor builds a handle display manager
 * and a ManipMgr whose app hook sends searchable objects to the model's geometry locator, spots
 * selection and model-reset events, and reads the current selection. It then registers itself as a
 * listener, so each started manipulation calls begin() and each ended one calls end(). When an
 * ended manipulation was committed, the edited object and its new geometry node go to commit(),
 * which finalizes the geometry and runs a replace task through the model's task manager.
 * Subclasses can override begin, end and commit.
 */
package eltabex.mv.manip;

import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.geom.Geometry;
import eltabex.mv.ModelView;
import eltabex.mv.displays.DisplayFilter;
import eltabex.mv.displays.DisplayManager;
import eltabex.mv.displays.HandleDispMgr;

import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.manip.HandleGroup;
import melvotra.scene3d.manip.IManipListener;
import melvotra.scene3d.manip.ManipEvent;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.util.Events;
import melvotra.util.IEventRecord;
import melvotra.util.Task;

public class ManipHook implements IManipListener {
	private final PyroMod d_domain;
	private final ManipMgr d_manipMgr;

	public ManipHook(PyroMod domain, ModelView mv, DisplayManager dispMgr, ModelScene handleScene, DisplayFilter displayFilter) {
		d_domain = domain;
		HandleDispMgr handleDispMgr = new HandleDispMgr(domain, handleScene, displayFilter);
		// The hook lets the manager query model state: add/removeSearch keep handle geometry in
		// the geometry locator, and getSelected reads the model's selection model.
		d_manipMgr = new ManipMgr(domain.getEvents(), EltaBex.getApp().getPrefs(), dispMgr, handleDispMgr, new ManipMgr.IAppHook() {
			@Override
			public void updateVisibilityIfNeeded(Events events, IDisplayMgr<HandleGroup> handleDispMgr) {
			}
			@Override
			public void addSearch(IDisplayableGeomSrc obj) {
				domain.getGeomLocator().add(obj);
			}
			@Override
			public void removeSearch(IDisplayableGeomSrc obj) {
				domain.getGeomLocator().remove(obj);
			}
			// A record counts as a selection event only when it holds a change on PyroMod.EVT_SEL.
			@Override public <T> boolean isSelectionEvent(IEventRecord<T> pevts) {
				return pevts.containsChange(PyroMod.EVT_SEL);
			}
			// Only an EVT_MODEL_CHANGED change in the PyroMod record counts as a reset.
			@Override public boolean isResetEvent(Events events) {
				return events.getEvents(PyroMod.class).containsChange(PyroMod.EVT_MODEL_CHANGED);
			}
			@Override public <T> Set<T> getSelected(Class<T> type) {
				return domain.getSelectionModel().getSelected(type);
			}
		});
		d_manipMgr.addListener(this);
	}
	
	public ManipMgr getManager() {
		return d_manipMgr;
	}
	
	@Override
	public void manipChanged(ManipEvent evt) {
		switch(evt.getType()) {
		case MANIP_STARTED:
			begin();
			break;
		case MANIP_ENDED:
			end();
			if(evt.isCommitted()) {
				// The source object is read from the manager when the end event arrives and is
				// paired with the event's new node.
				commit(d_manipMgr.getCurrentManipObj(), evt.getNewNode());
			}
			break;
		}
	}
	
	/** Called when a manipulation starts. */
	protected void begin() {
	}
	
	/** Called when a manipulation ends, before any commit. */
	protected void end() {
	}
	
	protected void commit(IMutableGeomSrc src, IGeomNode newGeom) {
		/** finalize the new geometry before replacing the old one */
		newGeom = Geometry.finalize(newGeom, true);
		
		// The task holds both the old and new geometry; its set() writes whichever one it is given
		// back through src.setGeom.
		Task t = new AReplaceRefTask<IGeomNode>(src.getGeom(), newGeom) {
			@Override protected void set(IGeomNode obj) {
				src.setGeom(obj);
			}
		};
		d_domain.getTaskManager().exec(t, Intl.intl("Edit Object"), 1);
	}

}
