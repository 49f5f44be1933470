package eltabex.mv;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.mv.displays.DisplayManager;
import eltabex.mv.manip.ManipHook;
import eltabex.mv.manip.TransformMgr;
import eltabex.mv.snappers.CompositeModelGridSnapper;

import melvotra.animate.IAnimSession;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.tool.IDeviceManager;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.tools.IAdvancedTool;
import melvotra.util.IEventObserver;
import melvotra.util.TypedProp;

/**
 * A 3D view of the model, looking down on it. It is the render surface of its scenes and the tool controller
 * of the mouse tools run in it: the model scene with the model's objects and grids, the preview scene with the
 * copies a transform moves, the handle scene and the tool scene. It follows the model's events.
 */
public class ModelView extends JPanel implements IToolController, IRenderSurface {
	private static final long serialVersionUID = 1L;

	private final Camera d_camera;
	private final ModelScene d_modelScene;
	private final ModelScene d_previewScene;
	private final ModelScene d_handleScene;
	private final ModelScene d_toolScene;
	private final GeomPicker d_picker;
	private final guiStatusMessage d_status;
	private final INativeDisplayProps d_dispProps;
	private final DisplayManager d_dispMgr;
	private final DisplayManager d_xformDispMgr;
	private final CompositeModelGridSnapper d_gridSnapper;
	private final ManipHook d_manipHook;
	private final TransformMgr d_xformMgr;
	/** Kept here: the model's events hold their observers weakly */
	private final IEventObserver d_observer;
	private Tool d_defaultTool;
	private Tool d_tool;

	public ModelView(PyroMod mod) {
		/** no layout: the value editor of a tool places its box itself */
		super(null);
		setFocusable(true);
		d_camera = new OrthoCamera(20, -1000, 1000);
		d_camera.lookAt(new Point3d(0, 0, 100), new Point3d(), new Vector3d(0, 1, 0));
		d_modelScene = new ModelScene(d_camera);
		d_previewScene = new ModelScene(d_camera);
		d_handleScene = new ModelScene(d_camera);
		d_toolScene = new ModelScene(d_camera);
		View view = new View(this, d_modelScene);
		d_picker = new GeomPicker(view, new ModelPickSession(mod, view));
		d_picker.setAngleSnapBasis(() -> d_tool instanceof IAdvancedTool ? ((IAdvancedTool)d_tool).getAngledSnapBasis() : null);
		d_status = new guiStatusMessage();
		d_dispProps = new INativeDisplayProps() {
			@Override public double getCurveError() { return 0.01; }
			@Override public double getFaceError() { return 0.01; }
			@Override public boolean isWireframe(Object prim) { return false; }
		};

		d_dispMgr = new DisplayManager(mod, d_modelScene, d_dispProps);
		d_xformDispMgr = new DisplayManager(mod, d_previewScene, d_dispProps);
		d_dispMgr.addAll(mod);

		d_gridSnapper = new CompositeModelGridSnapper(d_dispMgr.getGridDisplayManager());
		mod.getGeomLocator().add(d_gridSnapper);
		d_gridSnapper.addAll(mod);

		d_manipHook = new ManipHook(mod, this, d_dispMgr, d_handleScene, d_dispMgr.d_dispFilter);
		d_xformMgr = new TransformMgr(mod, this, d_dispMgr, d_xformDispMgr);

		d_observer = events -> {
			d_dispMgr.processEvents(events);
			d_gridSnapper.processEvents(events);
			repaint();
		};
		mod.getEvents().addObserver(d_observer);
	}

	public INativeDisplayProps getDisplayProps() {
		return d_dispProps;
	}

	public ManipMgr getManipMgr() {
		return d_manipHook.getManager();
	}

	/** @return the manager of the transforms (move, rotate, mirror) of the selected objects */
	public TransformMgr getTransformMgr() {
		return d_xformMgr;
	}

	/** Sets the tool the view goes back to when a tool ends, and runs it */
	public void setDefaultTool(Tool tool) {
		d_defaultTool = tool;
		setTool(tool);
	}

	/** Runs a tool in the view: the current tool is deactivated; null runs the default tool */
	public void setTool(Tool tool) {
		if(d_tool != null) {
			d_tool.deactivate();
		}
		d_tool = (tool != null) ? tool : d_defaultTool;
		if(d_tool != null) {
			d_tool.activate();
		}
		repaint();
	}

	public Tool getTool() {
		return d_tool;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(d_tool != null) {
			d_tool.paint(g);
		}
	}

	//==================================================================
	//      IRenderSurface
	//==================================================================

	@Override
	public AffineTransform getUiScaleTransform() {
		GraphicsConfiguration gc = getGraphicsConfiguration();
		return (gc != null) ? gc.getDefaultTransform() : new AffineTransform();
	}

	@Override
	public void updateLayout() {
		AffineTransform scale = getUiScaleTransform();
		d_camera.setViewportSize(Math.max(1, (int)Math.round(getWidth() * scale.getScaleX())),
				Math.max(1, (int)Math.round(getHeight() * scale.getScaleY())));
	}

	//==================================================================
	//      IToolController
	//==================================================================

	@Override
	public <T> T getPreference(TypedProp<T> prop) {
		return EltaBex.getApp().getPrefs().get(prop);
	}

	@Override
	public Component getRenderComp() {
		return this;
	}

	@Override
	public ModelScene[] getToolScenes() {
		return new ModelScene[] {d_toolScene};
	}

	@Override
	public ColorMgr getColors() {
		return EltaBex.getApp().getColors();
	}

	@Override
	public guiStatusMessage getStatusMessage() {
		return d_status;
	}

	@Override
	public GeomPicker getSnapper() {
		return d_picker;
	}

	@Override
	public Unit[] getLengthUnits() {
		return new Unit[] {SI.METER};
	}

	@Override
	public IAnimSession getAnimSession() {
		return null;
	}

	@Override
	public IDeviceManager getDevices() {
		return null;
	}

	/** Ends a tool: the view goes back to its default tool */
	@Override
	public boolean endTool(Tool tool, boolean accept) {
		if(tool != d_tool) {
			return false;
		}
		setTool(null);
		return true;
	}

	@Override
	public void backgroundTaskStarted(Runnable taskRunnable) {
	}

	@Override
	public void backgroundTaskEnded(Runnable taskRunnable) {
	}
}
