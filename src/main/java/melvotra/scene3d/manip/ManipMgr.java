package melvotra.scene3d.manip;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.navtools.AToolFunction;
import melvotra.scene3d.navtools.CompositeFunc;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.IToolFunction;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IEventRecord;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;

/**
 * Shows the handles of the selected object and runs their drags. While the selection is one object whose geometry
 * has handles, its {@link HandleGroup} shows through the handle display manager, and the application makes each
 * handle pickable. The function of {@link #newManipFunc(IToolFunction)} drags a handle pressed with the left
 * button: the handle begins, changes the geometry at each step of the drag, and ends; the listeners are told when
 * the drag starts and when it ends, with the new geometry, committed if the drag moved the handle.
 */
public class ManipMgr implements IEventObserver {
	/** The type of the handle displays in a display filter: a transform filters them all out while it runs */
	public static final Class<HandleGroup> FILTER_TYPE = HandleGroup.class;

	/** What the application does for the manager */
	public interface IAppHook {
		/** Updates the visibility of the handles after a batch of events, if it needs to */
		public void updateVisibilityIfNeeded(Events events, IDisplayMgr<HandleGroup> handleDispMgr);

		/** Makes a handle pickable */
		public void addSearch(IDisplayableGeomSrc obj);

		public void removeSearch(IDisplayableGeomSrc obj);

		/** @return true if the events changed the selection */
		public <T> boolean isSelectionEvent(IEventRecord<T> pevts);

		/** @return true if the events replaced the whole model */
		public boolean isResetEvent(Events events);

		public <T> Set<T> getSelected(Class<T> type);
	}

	private final IDisplayMgr<? super IMutableGeomSrc> d_dispMgr;
	private final IDisplayMgr<HandleGroup> d_handleDispMgr;
	private final IAppHook d_hook;
	private final List<IManipListener> d_listeners = new ArrayList<>();
	private final IIsectFilter d_handleFilter = new DefaultFilter(HandleGroup.Handle.class) {
		@Override
		public boolean acceptPickObject(Object obj) {
			return obj instanceof HandleGroup.Handle && ((HandleGroup.Handle) obj).getGroup() == d_group;
		}
	};
	private HandleGroup d_group;

	/** The handle hit by the last press, null if none was */
	private IsectInfo t_pressed;
	/** The handle being dragged, its constraint, and the geometry as the drag left it so far */
	private HandleGroup.Handle t_handle;
	private ISnapConstraint t_constraint;
	private IGeomNode t_node;

	/**
	 * @param events the model's events, followed for changes of the selection and of the manipulated object
	 * @param prefs the application's preferences
	 * @param dispMgr shows the model's objects; the manipulated object is taken out of its scene during a drag
	 * @param handleDispMgr shows the handles
	 */
	public ManipMgr(Events events, IPropertySet prefs, IDisplayMgr<? super IMutableGeomSrc> dispMgr,
			IDisplayMgr<HandleGroup> handleDispMgr, IAppHook hook) {
		d_dispMgr = dispMgr;
		d_handleDispMgr = handleDispMgr;
		d_hook = hook;
		events.addObserver(this);
		updateHandles();
	}

	public void addListener(IManipListener listener) {
		if (!d_listeners.contains(listener)) {
			d_listeners.add(listener);
		}
	}

	/** @return the object whose handles show, or null */
	public IMutableGeomSrc getCurrentManipObj() {
		return d_group != null ? d_group.getManipObj() : null;
	}

	/** @return the handles that show */
	public List<HandleGroup.Handle> getCurrentHandles() {
		return d_group != null ? d_group.getHandles() : Collections.emptyList();
	}

	@Override
	public void update(Events events) {
		IEventRecord<Object> evts = events.getEvents(Object.class);
		IMutableGeomSrc obj = getCurrentManipObj();
		if (d_hook.isResetEvent(events) || d_hook.isSelectionEvent(evts) || (obj != null
				&& (evts.getChangedObjs(Events.EVT_GENERAL).contains(obj) || evts.getRemovedObjs().contains(obj)))) {
			updateHandles();
		}
		d_hook.updateVisibilityIfNeeded(events, d_handleDispMgr);
	}

	/** Shows the handles of the selected object, if the selection is one object that has handles. */
	private void updateHandles() {
		Set<IMutableGeomSrc> selected = d_hook.getSelected(IMutableGeomSrc.class);
		IMutableGeomSrc obj = selected.size() == 1 ? selected.iterator().next() : null;
		if (d_group != null) {
			d_handleDispMgr.removeDisplays(Collections.singleton(d_group));
			d_group.getHandles().forEach(d_hook::removeSearch);
			d_group = null;
		}
		if (obj != null && obj.getGeom().canManipulate()) {
			d_group = new HandleGroup(obj);
			d_group.getHandles().forEach(d_hook::addSearch);
			d_handleDispMgr.addDisplays(Collections.singleton(d_group));
		}
	}

	/**
	 * @return a function that drags the handle under a press of the left button without Alt and hands all other events to
	 *         func; a press on a handle is no click of func
	 */
	public <T extends CursorTool> CompositeFunc<T> newManipFunc(IToolFunction<T> func) {
		HandleFunc<T> handleFunc = new HandleFunc<>();
		CompositeFunc<T> composite = new CompositeFunc<>();
		composite.setFuncSupplier(new CompositeFunc.IFuncSupplier<T>() {
			@Override
			public IToolFunction<T> get(T tool, CompositeFunc.EventType etype, MouseEvent mevt, KeyEvent kevt) {
				switch (etype) {
				case MOUSE_PRESS:
					// a press with Alt down is the pan's
					t_pressed = mevt.getButton() == MouseEvent.BUTTON1 && !mevt.isAltDown() ? findHandle(tool, mevt) : null;
					return t_pressed != null ? handleFunc : func;
				case MOUSE_CLICK:
					return t_pressed != null ? null : func;
				case KEY_PRESS:
				case KEY_RELEASE:
					return t_handle != null ? handleFunc : func;
				default:
					return func;
				}
			}

			@Override
			public Stream<? extends IToolFunction<T>> getAll() {
				return Stream.of(func, handleFunc);
			}
		});
		return composite;
	}

	/**
	 * @return the handle under the cursor, null if there is none: of the hits in front, vertices before edges before
	 *         faces, and of those the handle that comes first in the group
	 */
	private IsectInfo findHandle(CursorTool tool, MouseEvent e) {
		if (d_group == null) {
			return null;
		}
		List<HandleGroup.Handle> handles = d_group.getHandles();
		Point2d sc = tool.getView().windowScreenToViewScreen(e.getPoint());
		Collection<IsectInfo> hits = tool.getModelView().getSnapper().pick(() -> {
		}, GeomPicker.Mode.PICK, sc, CursorTool.SNAP_TOL_PX, d_handleFilter, true, true);
		return hits.stream().min(Comparator.comparingInt((IsectInfo hit) -> hit.searchType.fromVertex ? 0
				: hit.searchType.fromEdge ? 1 : 2).thenComparingInt(hit -> handles.indexOf(hit.obj))).orElse(null);
	}

	private void fire(ManipEvent evt) {
		for (IManipListener listener : new ArrayList<>(d_listeners)) {
			listener.manipChanged(evt);
		}
	}

	private void beginDrag(IsectInfo hit) {
		Point3d loc = hit.isectPoint;
		t_handle = (HandleGroup.Handle) hit.obj;
		t_constraint = t_handle.getConstraint(loc);
		t_handle.begin(loc, t_constraint);
		t_node = null;
		d_dispMgr.removeFromScene(Collections.singleton(getCurrentManipObj()));
		fire(new ManipEvent(ManipEvent.Type.MANIP_STARTED, false, null));
	}

	private void drag(Point3d loc) {
		if (loc == null) {
			return;
		}
		try {
			t_node = (IGeomNode) t_handle.modify(loc);
		} catch (ManipException e) {
			return; // no geometry for this location: the last one stays
		}
		d_group.setPreview(t_node);
		d_handleDispMgr.updateDisplays(Collections.singleton(d_group));
	}

	/** @param commit whether the geometry the drag gives is to be committed, if the drag changed it */
	private void endDrag(boolean commit) {
		IGeomNode node = (IGeomNode) t_handle.end();
		boolean committed = commit && t_node != null;
		t_handle = null;
		t_constraint = null;
		t_node = null;
		d_group.setPreview(null);
		d_handleDispMgr.updateDisplays(Collections.singleton(d_group));
		d_dispMgr.addToScene(Collections.singleton(getCurrentManipObj()));
		fire(new ManipEvent(ManipEvent.Type.MANIP_ENDED, committed, node));
	}

	/** Drags the handle pressed; the cursor moves on the handle's constraint. */
	private class HandleFunc<T extends CursorTool> extends AToolFunction<T> {
		@Override
		public Cursor getCursor(T tool) {
			return null;
		}

		@Override
		public Pair<SnapMode, IIsectFilter> getSnapInfo(T tool) {
			Pair<SnapMode, IIsectFilter> info = t_handle != null ? t_handle.getPickFilter() : null;
			return info != null ? info : new Pair<>(SnapMode.NONE, null);
		}

		@Override
		public ISnapConstraint getSnapConstraint(T tool) {
			return t_constraint;
		}

		@Override
		public boolean cancel(T tool) {
			if (t_handle == null) {
				return false;
			}
			endDrag(false);
			return true;
		}

		@Override
		public void mousePressed(T tool, MouseEvent e) {
			if (t_pressed != null && t_handle == null) {
				beginDrag(t_pressed);
			}
		}

		@Override
		public void mouseDragged(T tool, MouseEvent e) {
			if (t_handle != null && tool.aboveTolerance(0)) {
				drag(tool.getP1().getFinalSnapLocation());
			}
		}

		@Override
		public void mouseReleased(T tool, MouseEvent e) {
			if (t_handle != null && e.getButton() == MouseEvent.BUTTON1) {
				endDrag(tool.dragAboveTolerance(0));
			}
		}

		@Override
		public void mouseMoved(T tool, MouseEvent e) {
		}
	}
}
