/*
 * Records mouse and typed points into a click history and keeps a value editor showing the current
 * location or offset, with a pop-up menu assembled from keyed builders. ToolFunc routes each mouse
 * event by passing the tool's current SnapInfo from getP1 through nextMousePoint and snapPoint
 * into MouseHistory. It then calls mouseEventProcessed, which refreshes the editor and the status
 * message. Values typed in the editor come back through valueEditorChangedHelper, which constrains
 * them with nextEditorPoint and adds them to the same history. The IAppHook supplies the units,
 * the working Z and the undo/redo key tests, and its init runs last in construction. A Ctrl press
 * and release with no key typed in between fires the toggle listeners.
 */
package melvotra.scene3d.tools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.gui.MenuBuilder;
import melvotra.gui.ValueEditor;
import melvotra.scene3d.gui.IOffset;
import melvotra.scene3d.gui.ValueEditorUtil;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.navtools.AToolFunction;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.navtools.IToolFunction;
import melvotra.scene3d.navtools.NavtoolUtil;
import melvotra.scene3d.navtools.SnapInfo;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.scene3d.picking.PlanarConstraint;
import melvotra.scene3d.tools.constraint.IConstraintGen;
import melvotra.scene3d.tools.constraint.WorkingPlaneConstraintGen;
import melvotra.scene3d.tools.popupmenu.IPopupMenuBuilder;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.PropertySet;
import melvotra.util.theUtil;

public class AdvancedTool extends CursorTool implements IAdvancedTool {
	/**
	 * Key of the builder that the constructor registers to add the cancel action; the menu order
	 * places it after MENU_TOOL_ACTIONS.
	 */
	public static final String MENU_CANCEL = "Menu.Cancel";
	/**
	 * The constructor's menu order ranks this key first, ahead of MENU_CANCEL and of any unlisted
	 * keys.
	 */
	public static final String MENU_TOOL_ACTIONS = "Menu.ToolActions";
	private final IAppHook d_callback;
	private final Unit d_nativeLengthUnit;
	/**
	 * One history serves as both getMouseHistory and getClickHistory; reset clears it and the
	 * undo/redo keys step through it.
	 */
	private final MouseHistory d_history;
	private ValueEditor d_valueEditor;
	/**
	 * Iteration order of this map sets the order of the menu sections. setMenuSorter replaces the
	 * map, so a map obtained earlier from getMenuBuilders no longer reflects later changes.
	 */
	private NavigableMap<String, IPopupMenuBuilder> d_menuBuilders = new TreeMap<>();
	/**
	 * Fallback source of snap constraints when none is set explicitly; if set to null,
	 * getSnapConstraint can return null.
	 */
	private IConstraintGen d_constraintGen;
	private final List<IToggleListener> d_toggleListeners;
	private final PropertySet d_props = new PropertySet();

	public AdvancedTool(IToolController mv, IAppHook callback) {
		this(mv, callback, new ToolFunc(), true);
	}

	/**
	 * When middleClickDrag is true, func is wrapped by NavtoolUtil.newPannableDrawTool before it
	 * reaches the base tool. callback.init runs last, so the hook sees the cancel builder, the
	 * menu order and the history listener already in place.
	 */
	public AdvancedTool(IToolController mv, IAppHook callback, IToolFunction func, boolean middleClickDrag) {
		super(mv, middleClickDrag ? NavtoolUtil.newPannableDrawTool(func) : func);
		d_nativeLengthUnit = callback.getNativeLengthUnit();
		d_callback = callback;
		d_toggleListeners = new ArrayList<>(3);
		d_constraintGen = WorkingPlaneConstraintGen.INSTANCE;
		d_history = new MouseHistory();
		// Right-click no longer cancels in the base tool; popup-trigger presses and releases open
		// the context menu instead, through showContextMenu.
		setCancelOnRightClick(false);
		setMenuBuilder(MENU_CANCEL, (tool, builder) -> {
			builder.add(getCancelAction());
		});
		// A subclass that implements MouseHistory.IListener is registered on its own history
		// without any extra call.
		if (this instanceof MouseHistory.IListener) {
			getMouseHistory().addListener((MouseHistory.IListener) this);
		}
		// Runs after the cancel builder is registered; setMenuSorter copies the existing entries
		// into the re-sorted map, so that builder survives.
		setMenuOrder(Arrays.asList(new String[] { MENU_TOOL_ACTIONS, MENU_CANCEL }));
		callback.init(this);
	}

	@Override
	public IToolController getToolController() {
		return getModelView();
	}

	public IAppHook getAppHook() {
		return d_callback;
	}

	@Override
	public MouseHistory getMouseHistory() {
		return d_history;
	}

	@Override
	public void addToggleListener(IToggleListener listener) {
		// A listener that is already present is not added again, so it is notified once per
		// toggle.
		if (!d_toggleListeners.contains(listener)) {
			d_toggleListeners.add(listener);
		}
	}

	@Override
	public void removeToggleListener(IToggleListener listener) {
		d_toggleListeners.remove(listener);
	}

	@Override
	public IToggleListener[] getToggleListeners() {
		return theUtil.toArray(d_toggleListeners, IToggleListener.class);
	}

	protected void fireToggleEvent() {
		// Iterates over a copy, so a listener may add or remove listeners while it is being
		// notified.
		for (IToggleListener listener : new ArrayList<>(d_toggleListeners)) {
			listener.toolToggled(this);
		}
	}

	@Override
	public void setMenuBuilder(String key, IPopupMenuBuilder builder) {
		// Passing null removes the key, which removeMenuBuilder relies on.
		if (builder == null) {
			d_menuBuilders.remove(key);
		} else {
			d_menuBuilders.put(key, builder);
		}
	}

	@Override
	public Map<String, IPopupMenuBuilder> getMenuBuilders() {
		return d_menuBuilders;
	}

	@Override
	public void setMenuSorter(Comparator<String> comparator) {
		// Keys that the new comparator ranks as equal would merge in the TreeMap; the comparator
		// from setMenuOrder falls back to the keys' natural order, so distinct keys stay distinct.
		TreeMap<String, IPopupMenuBuilder> builders = new TreeMap<>(comparator);
		builders.putAll(d_menuBuilders);
		d_menuBuilders = builders;
	}

	@Override
	public void setConstraintGen(IConstraintGen constraintGen) {
		d_constraintGen = constraintGen;
	}

	@Override
	public IConstraintGen getConstraintGen() {
		return d_constraintGen;
	}

	@Override
	protected boolean isAltMenuAccessEnabled() {
		return false;
	}

	/**
	 * Creates the editor only once, bound to the component that getAttachedComponent returns at
	 * that first call; each later call returns at once.
	 */
	private void initValueEditor() {
		if (d_valueEditor != null) {
			return;
		}
		d_valueEditor = new ValueEditor(getAttachedComponent());
		if (this instanceof ValueEditor.IListener) {
			d_valueEditor.addListener((ValueEditor.IListener) this);
		}
		// The subclass hook runs after the listener is registered, so it sees an editor already
		// wired to this tool.
		initValueEditor(d_valueEditor);
	}

	protected Unit getNativeLengthUnit() {
		return d_nativeLengthUnit;
	}

	/**
	 * Turns an editor value into a history point. LOCATION is taken as an absolute point. A
	 * Distance offset keeps the direction from the last committed point to the newest point and
	 * rescales it: with p1=(0,0,0), p2=(3,4,0) and distance 10, dir becomes (0.6,0.8,0)*10 and the
	 * point is (6,8,0). A relative DirOffset is added to the last committed point, and an absolute
	 * one is used as given. Other value types add nothing.
	 */
	public void valueEditorChangedHelper(ValueEditor editor, boolean commit) {
		String key = editor.getCurrentValueType();
		if (key.equals("LOCATION")) {
			UnitDouble[] loc = (UnitDouble[]) editor.getValue();
			if (loc != null) {
				Point3d p = new UnitPoint3D(loc).getPoint3dValue(getNativeLengthUnit());
				getClickHistory().addPoint(nextEditorPoint(p), commit);
			}
		} else if (key.equals("OFFSET")) {
			MouseHistory history = getClickHistory();
			IOffset offset = ValueEditorUtil.getOffset(editor);
			if (offset instanceof IOffset.Distance) {
				IOffset.Distance dist = (IOffset.Distance) offset;
				// Only applies when an uncommitted point follows the last committed one; otherwise
				// there is no direction to scale.
				if (history.committedSize() < history.size()) {
					Point3d p1 = history.getLastCommitted();
					Point3d p2 = history.getHistory().getLast().p;
					Vector3d dir = Util3D.vector(p1, p2);
					// A zero-length direction is not normalized and stays zero, so the new point
					// lands on p1.
					if (dir.lengthSquared() > 0.0) {
						dir.normalize();
					}
					dir.scale(dist.dist.getValue(getNativeLengthUnit()));
					p2 = Util3D.add(p1, dir);
					getClickHistory().addPoint(nextEditorPoint(p2), commit);
				}
			} else if (offset instanceof IOffset.DirOffset) {
				IOffset.DirOffset doffset = (IOffset.DirOffset) offset;
				Point3d p = doffset.offset.getPoint3dValue(getNativeLengthUnit());
				// A relative offset needs at least one committed point; with none committed it is
				// ignored.
				if (doffset.relative && history.committedSize() >= 1) {
					Point3d prev = history.getLastCommitted();
					Point3d next = Util3D.add(prev, p);
					getClickHistory().addPoint(nextEditorPoint(next), commit);
				} else if (!doffset.relative) {
					getClickHistory().addPoint(nextEditorPoint(p), commit);
				}
			}
		}
		updateEditorState(false);
	}

	/**
	 * With points but no commits, the editor shows LOCATION, refreshed only on mouse events so
	 * typed text is not overwritten. With commits it shows OFFSET, and each of the distance,
	 * relative and absolute fields is refreshed unless the editor's current choice is that field
	 * and the call is not from a mouse event. An empty history changes nothing.
	 */
	protected void updateEditorState(boolean fromMouseEvent) {
		Unit lu = getNativeLengthUnit();
		ValueEditor editor = getValueEditor();
		MouseHistory history = getClickHistory();
		if (history.committedSize() == 0 && history.size() >= 1) {
			editor.setValueType("LOCATION");
			if (fromMouseEvent) {
				Point3d p = history.getHistory().getLast().p;
				ValueEditorUtil.setLocation(editor, p, lu);
			}
		} else if (history.committedSize() > 0) {
			editor.setValueType("OFFSET");
			int currChoice = editor.getCurrentChoiceId();
			if (fromMouseEvent || currChoice != ValueEditorUtil.DISTANCE) {
				// Distance and relative offset stay zero when the newest point is the committed
				// one.
				double dist = 0.0;
				if (history.committedSize() < history.size()) {
					Point3d p1 = history.getLastCommitted();
					Point3d p2 = history.getHistory().getLast().p;
					dist = p1.distance(p2);
				}
				ValueEditorUtil.setOffset(editor, new IOffset.Distance(new UnitDouble(dist, lu)), false);
			}
			if (fromMouseEvent || currChoice != ValueEditorUtil.RELATIVE) {
				Point3d relative = new Point3d(0.0, 0.0, 0.0);
				if (history.committedSize() < history.size()) {
					Point3d p1 = history.getLastCommitted();
					Point3d p2 = history.getHistory().getLast().p;
					relative = Util3D.sub(p2, p1);
				}
				ValueEditorUtil.setOffset(editor, new IOffset.DirOffset(new UnitPoint3D(relative, lu), true), false);
			}
			if (fromMouseEvent || currChoice != ValueEditorUtil.ABSOLUTE) {
				// The absolute field shows the newest point, committed or not.
				Point3d p = history.getHistory().getLast().p;
				ValueEditorUtil.setOffset(editor, new IOffset.DirOffset(new UnitPoint3D(p, lu), false), false);
			}
		}
	}

	public ValueEditor getValueEditor() {
		initValueEditor();
		return d_valueEditor;
	}

	@Override
	public void activate() {
		super.activate();
		initValueEditor();
		// initValueEditor runs first, so the editor exists before it is attached.
		d_valueEditor.attach();
	}

	@Override
	public void deactivate() {
		d_valueEditor.detach();
		super.deactivate();
	}

	protected MouseHistory getClickHistory() {
		return d_history;
	}

	@Override
	public void reset() {
		// The history and the editor are cleared before the base reset runs.
		d_history.reset();
		getValueEditor().clear();
		super.reset();
	}

	/**
	 * Acts only on popup-trigger events. While the menu is visible, every mouse and motion
	 * listener is taken off the component, so clicks and moves in that time reach no tool. When
	 * the menu becomes invisible they are added back in their original order.
	 */
	protected void showContextMenu(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		JPopupMenu menu = buildFullMenu();
		if (menu != null) {
			final MouseMotionListener[] motionListeners = getAttachedComponent()
					.getListeners(MouseMotionListener.class);
			for (MouseMotionListener listener : motionListeners) {
				getAttachedComponent().removeMouseMotionListener(listener);
			}
			final MouseListener[] mouseListeners = getAttachedComponent().getListeners(MouseListener.class);
			for (MouseListener listener : mouseListeners) {
				getAttachedComponent().removeMouseListener(listener);
			}
			menu.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					for (MouseMotionListener listener : motionListeners) {
						getAttachedComponent().addMouseMotionListener(listener);
					}
					for (MouseListener listener : mouseListeners) {
						getAttachedComponent().addMouseListener(listener);
					}
				}
			});
			menu.show(getAttachedComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Each builder adds its items after a separator, in the map's key order, so the menu order
	 * decides the section order.
	 */
	public JPopupMenu buildFullMenu() {
		MenuBuilder builder = new MenuBuilder();
		for (IPopupMenuBuilder pbuilder : d_menuBuilders.values()) {
			builder.addSeparator();
			pbuilder.buildMenu(this, builder);
		}
		return builder.buildPopupMenu();
	}

	/**
	 * Under a perspective camera, the working plane is horizontal (normal +Z) through the first
	 * history entry, but only when snapping to it is on and at least one point is committed;
	 * otherwise it is null. Under any other camera, the plane faces the viewer, with the normal
	 * set to the negated view vector, and passes through (0,0,z) at the hook's working Z.
	 */
	protected Plane3d getWorkingPlane() {
		double z = d_callback.getWorkingZLocation(this);
		if (getView().getCamera() instanceof PerspectiveCamera) {
			if (getSnapToWorkingPlane() && getClickHistory().committedSize() > 0) {
				return new Plane3d(new Vector3d(0.0, 0.0, 1.0), getClickHistory().getHistory().getFirst().p);
			}
			return null;
		}
		Vector3d normal = getView().getCamera().getViewVector();
		normal.normalize();
		normal.negate();
		return new Plane3d(normal, new Point3d(0, 0, z));
	}

	/**
	 * Its snap methods yield no results; getBaseConstraint rebuilds a planar constraint from the
	 * working plane at each call, or null when there is none.
	 */
	protected class WorkingPlaneConstraint implements ISnapConstraint {
		@Override
		public Collection<IsectInfo> snapPoint(Runnable validateProgress, Point3d p) {
			return Collections.emptyList();
		}

		@Override
		public Collection<IsectInfo> snapPoint(Runnable validateProgress, Collection<IsectInfo> snaps,
				Vector3d projectionDir) {
			return Collections.emptyList();
		}

		@Override
		public Pair<Point3d, Collection<IsectInfo>> snapRay(Runnable validateProgress, Point3d rayBegin,
				Vector3d rayDir) {
			return null;
		}

		@Override
		public ISnapConstraint transform(Matrix4d xform) {
			return null;
		}

		protected ISnapConstraint getBaseConstraint() {
			Plane3d plane = getWorkingPlane();
			return (plane != null) ? new PlanarConstraint(plane) : null;
		}
	}

	/**
	 * Returns only an explicitly set constraint and skips the generator fallback that
	 * getSnapConstraint applies.
	 */
	public ISnapConstraint getSetSnapConstraint() {
		return super.getSnapConstraint();
	}

	@Override
	public ISnapConstraint getSnapConstraint() {
		ISnapConstraint constraint = super.getSnapConstraint();
		if (constraint != null) {
			return constraint;
		}

		return d_constraintGen != null ? d_constraintGen.getConstraint(this) : null;
	}

	/**
	 * The plane equation 0x+0y+1z-z=0 gives a horizontal plane at the working Z; for z=5 it is the
	 * plane z=5, whatever the camera.
	 */
	@Override
	public ISnapConstraint getDefaultConstraint() {
		double z = d_callback.getWorkingZLocation(this);
		Plane3d plane = new Plane3d(0.0, 0.0, 1.0, -z);
		return new PlanarConstraint(plane);
	}

	protected void mouseEventProcessed(MouseEvent e) {
		updateEditorState(true);
		updateStatusMessage();
	}

	/**
	 * Projects a typed point through the active snap constraint and keeps the first result,
	 * returning null if constraining fails. It wraps that result as a SnapInfo with the current
	 * time, its screen position and the single snap, then passes it through the snapPoint hook.
	 */
	protected SnapInfo nextEditorPoint(Point3d p) {
		IsectInfo snap;
		try {
			snap = constrain(this, getSnapConstraint(), () -> {
			}, p).iterator().next();
		} catch (CursorTool.ConstraintException e) {
			return null;
		}
		Point2d p2d = toScreen(snap.isectPoint);
		SnapInfo si = new SnapInfo(System.currentTimeMillis(), p2d, snap.isectPoint, Collections.EMPTY_LIST,
				new Collection[] { Collections.singleton(snap) });
		return snapPoint(si);
	}

	/**
	 * Returns null when the mouse point has no constrained intersections, so the history receives
	 * null for that event.
	 */
	protected SnapInfo nextMousePoint(SnapInfo p) {
		if (p.constrained.isEmpty()) {
			return null;
		}
		return snapPoint(p);
	}

	/**
	 * Reset on each Ctrl press and set when a key is typed while Ctrl is down. Ctrl then released
	 * with the flag still false fires a toggle, so Ctrl used as part of a shortcut does not
	 * toggle.
	 */
	private boolean t_modifierConsumed = false;

	@Override
	public void keyPressed(KeyEvent e) {
		pauseRepaint();
		super.keyPressed(e);
		if (e.getKeyCode() == KeyEvent.VK_CONTROL) { // track whether modifier is
													// consumed, for ctrl-toggle
													// behavior
			t_modifierConsumed = false;
		}
		// Undo and redo are tested separately, so whether one key event triggers one, both or
		// neither is decided by the hook.
		if (d_callback.isToolUndoEvent(this, e, d_history)) {
			d_history.undo();
			repaintSurface();
		}
		if (d_callback.isToolRedoEvent(this, e, d_history)) {
			d_history.redo();
			repaintSurface();
		}
		resumeRepaint();
	}

	@Override
	public boolean consumeKeyEvent(KeyEvent e) {
		// Keys the hook treats as undo or redo count as consumed, along with whatever the base
		// tool consumes.
		return super.consumeKeyEvent(e) || d_callback.isToolUndoEvent(this, e, d_history)
				|| d_callback.isToolRedoEvent(this, e, d_history);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		super.keyTyped(e);
		int mask = 0;
		// convert a modifier keycode to a keyup/keydown mask
		int modKey = KeyEvent.VK_CONTROL;
		// With modKey set to VK_CONTROL, the switch yields CTRL_DOWN_MASK.
		switch (modKey) {
		case KeyEvent.VK_ALT:
			mask = KeyEvent.ALT_DOWN_MASK;
			break;
		case KeyEvent.VK_META:
			mask = KeyEvent.META_DOWN_MASK;
			break;
		case KeyEvent.VK_CONTROL:
			mask = KeyEvent.CTRL_DOWN_MASK;
			break;
		case KeyEvent.VK_SHIFT:
			mask = KeyEvent.SHIFT_DOWN_MASK;
			break;
		}
		// Uses OR-assignment, so once set the flag stays true until the next Ctrl press resets it.
		t_modifierConsumed |= ((mask != 0) && testBit(e.getModifiersEx(), mask));
	}

	@Override
	public void keyReleased(KeyEvent e) {
		pauseRepaint();
		super.keyReleased(e);
		if (e.getKeyCode() == KeyEvent.VK_CONTROL && !t_modifierConsumed) {
			fireToggleEvent();
		}
		updateStatusMessage();
		resumeRepaint();
	}

	/**
	 * Identity by default; both mouse points and editor points pass through this hook before they
	 * reach the history.
	 */
	protected SnapInfo snapPoint(SnapInfo si) {
		return si;
	}

	/**
	 * Returning false makes the perspective working plane always null.
	 */
	protected boolean getSnapToWorkingPlane() {
		return true;
	}

	protected void initValueEditor(ValueEditor editor) {
		// does nothing by default
	}

	/**
	 * Null when there is no working plane, for instance under a perspective camera before any
	 * point is committed.
	 */
	public PlanarConstraint getWorkingPlaneConstraint() {
		Plane3d plane = getWorkingPlane();
		return (plane != null) ? new PlanarConstraint(plane) : null;
	}

	/**
	 * Each mouse handler feeds the history with the snapped point for the event, then refreshes
	 * the editor. Press and release then try the context menu, so the history records the click
	 * before any menu opens.
	 */
	protected static class ToolFunc<T extends AdvancedTool> extends AToolFunction<T> {
		public ToolFunc() {
			// nothing to do
		}

		@Override
		public Cursor getCursor(T tool) {
			return null;
		}

		@Override
		public void mouseMoved(T tool, MouseEvent e) {
			tool.getMouseHistory().mouseMoved(tool, e, tool.nextMousePoint(tool.getP1()));
			tool.mouseEventProcessed(e);
		}

		@Override
		public void mousePressed(T tool, MouseEvent e) {
			tool.getMouseHistory().mousePressed(tool, e, tool.nextMousePoint(tool.getP1()));
			tool.mouseEventProcessed(e);
			tool.showContextMenu(e);
		}

		@Override
		public void mouseReleased(T tool, MouseEvent e) {
			tool.getMouseHistory().mouseReleased(tool, e, tool.nextMousePoint(tool.getP1()));
			tool.mouseEventProcessed(e);
			tool.showContextMenu(e);
		}

		@Override
		public void mouseDragged(T tool, MouseEvent e) {
			tool.getMouseHistory().mouseDragged(tool, e, tool.nextMousePoint(tool.getP1()));
			tool.mouseEventProcessed(e);
		}
	}

	/**
	 * Hooks into the hosting application. init runs at the end of construction. The undo and redo
	 * tests are checked on each key press and in consumeKeyEvent. The working Z feeds the working
	 * plane and the default constraint, and the native length unit is read once, in the
	 * constructor.
	 */
	public interface IAppHook {
		public void init(AdvancedTool tool);

		public boolean isToolUndoEvent(AdvancedTool tool, KeyEvent e, MouseHistory history);

		public boolean isToolRedoEvent(AdvancedTool tool, KeyEvent e, MouseHistory history);

		public double getWorkingZLocation(AdvancedTool tool);

		public Unit getNativeLengthUnit();

		public IUnitSrc getLengthUnitSrc();

		public Unit getNativeAngleUnit();
	}

	@Override
	public <ValT> void setProp(IPropertySet.Prop<ValT> prop, ValT value) {
		d_props.setIfNotDefault(prop, value);
	}

	@Override
	public <ValT> ValT getProp(IPropertySet.Prop<ValT> prop) {
		return d_props.get(prop);
	}
}
