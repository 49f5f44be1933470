package melvotra.scene3d.navtools;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.animate.IAnimSession;
import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.tool.IDeviceManager;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.IBoxCollector;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IPickConfig;
import melvotra.scene3d.picking.IPickSession;
import melvotra.scene3d.picking.IPickable;
import melvotra.util.TypedProp;

/**
 * A view of 800x600 pixels looking down on the XY plane (20 m high), with pickable sources in it, as a tool controller
 * for tests of the mouse tools. Events go through the render component, as the program sends them.
 */
public class ToolHarness implements IToolController, IPickSession, IPickConfig, IRenderSurface {
	public final Camera camera;
	public final View view;
	public final GeomPicker picker;
	public final JPanel comp = new JPanel();
	public final guiStatusMessage status = new guiStatusMessage();
	public final List<Tool> ended = new ArrayList<>();
	/** Other pickable sources in the model, e.g. handles */
	public final List<IDisplayableGeomSrc> sources = new ArrayList<>();

	public ToolHarness() {
		this(new OrthoCamera(20, -100, 100));
	}

	public ToolHarness(Camera camera) {
		this.camera = camera;
		view = new View(this, new ModelScene(camera));
		picker = new GeomPicker(view, this);
		camera.lookAt(new Point3d(0, 0, 50), new Point3d(), new Vector3d(0, 1, 0));
		comp.setSize(800, 600);
	}

	/** @return where a world point shows on the render component */
	public java.awt.Point window(Point3d world) {
		Point3d sc = view.worldToScreen(world);
		Point2d w = view.viewScreenToWindowScreen(new Point2d(sc.x, sc.y));
		return new java.awt.Point((int)Math.round(w.x), (int)Math.round(w.y));
	}

	public void mouse(int id, java.awt.Point p, int button, int modifiers) {
		int down = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : button == MouseEvent.BUTTON2 ? InputEvent.BUTTON2_DOWN_MASK : 0;
		comp.dispatchEvent(new MouseEvent(comp, id, System.currentTimeMillis(), modifiers | (id == MouseEvent.MOUSE_RELEASED ? 0 : down),
				p.x, p.y, 1, false, button));
	}

	/** Presses at one point, drags through the others and releases at the last */
	public void drag(int button, int modifiers, java.awt.Point... points) {
		mouse(MouseEvent.MOUSE_PRESSED, points[0], button, modifiers);
		for (int i = 1; i < points.length; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, points[i], button, modifiers);
		mouse(MouseEvent.MOUSE_RELEASED, points[points.length - 1], button, modifiers);
	}

	/** Presses and releases a key on the render component, as when it has the focus */
	public void key(int code, int modifiers) {
		for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED})
			KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(comp, new KeyEvent(comp, id, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	public void wheel(java.awt.Point p, int rotation) {
		comp.dispatchEvent(new MouseWheelEvent(comp, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, p.x, p.y, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
	}

	// IRenderSurface
	@Override public int getWidth() { return 800; }
	@Override public int getHeight() { return 600; }
	@Override public AffineTransform getUiScaleTransform() { return new AffineTransform(); }
	@Override public void updateLayout() { camera.setViewportSize(800, 600); }

	// IToolController
	@Override public <T> T getPreference(TypedProp<T> prop) { return null; }
	@Override public Component getRenderComp() { return comp; }
	@Override public ModelScene[] getToolScenes() { return new ModelScene[0]; }
	@Override public ColorMgr getColors() { return null; }
	@Override public guiStatusMessage getStatusMessage() { return status; }
	@Override public GeomPicker getSnapper() { return picker; }
	@Override public Unit[] getLengthUnits() { return new Unit[] {SI.METER}; }
	@Override public IAnimSession getAnimSession() { return null; }
	@Override public IDeviceManager getDevices() { return null; }
	@Override public boolean endTool(Tool tool, boolean accept) { tool.deactivate(); return ended.add(tool); }
	@Override public void backgroundTaskStarted(Runnable taskRunnable) { }
	@Override public void backgroundTaskEnded(Runnable taskRunnable) { }

	// IPickSession and its one IPickConfig: every thing is visible
	@Override public boolean isActive() { return true; }
	@Override public void begin() { }
	@Override public void end() { }
	@Override public IPickConfig[] getPickConfigs() { return new IPickConfig[] {this}; }
	@Override public void pickPoints(IPickable pick, IIsectCollector collector, IIsectFilter filter, Point3d origin, Vector3d direction, double tolerance, ITest<AABox> limits) {
		pick.pickPoints(collector, filter, origin, direction, 1e9, limits);
	}
	@Override public void pickBox(IPickable pick, IBoxCollector collector, IIsectFilter filter, ConvexHull clip) {
		pick.pickBox(collector, filter, clip);
	}
	@Override public boolean isVisible(IPickConfig pick, Object obj) { return true; }
	@Override public boolean isWireframe(IPickConfig pick, Object obj) { return false; }
	@Override public boolean isOcclusionTarget(Object obj, boolean frontOnly) { return true; }
	@Override public boolean isOcclusionSource(Object obj) { return true; }
	@Override public int compare(Object a, Object b) { return 0; }
	@Override public ConvexHull getClippingRegion() { return view.toInfiniteFrustum(new Point2d(0, 0), new Point2d(800, 600)); }
	@Override public void find(ITest<AABox> query, IResult<IPickable> results, boolean isVisualPicking) {
		for (IDisplayableGeomSrc src : sources) {
			Containment ctmt = query.test(src.getBounds());
			if (src instanceof IPickable && ctmt.positive)
				results.mark((IPickable)src, ctmt);
		}
	}
}
