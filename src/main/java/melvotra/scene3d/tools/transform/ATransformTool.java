/*
 * Shared base for tools that reposition the manager's geometry by sending pending transforms to an
 * ITransformMgr and drawing guide geometry in a separate tool scene. The constructor sets up three
 * things: snapping that skips objects being transformed, a toggle and menu that switch the manager
 * between copy and move mode, and a GeomDisplay fed by one mutable GeomSrc. Subclasses call
 * updateToolDisplay to show guides, which sit in the tool scene only between activate and
 * deactivate. finish commits through the manager and passes the end-of-tool steps as a callback,
 * while cancel discards pending data and then resets.
 */
package melvotra.scene3d.tools.transform;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;
import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.gui.BooleanAction;
import melvotra.gui.MenuBuilder;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.tools.AdvancedTool;
import melvotra.scene3d.tools.IAdvancedTool;
import melvotra.scene3d.tools.IToggleListener;
import melvotra.scene3d.tools.MouseHistory;
import melvotra.util.theUtil;

/**
 * Common parent class for several tools which involve graphically manipulating the position/orientation
 * of drawable objects.
 * 
 * ATransformTool handles sharing transform-related objects and communication with the containing UI.
 */
public abstract class ATransformTool extends AdvancedTool implements MouseHistory.IListener {

	private final ITransformMgr d_xformMgr;
	
	private final ModelScene d_toolScene;
	private final GeomDisplay d_geomDisp;

	public ATransformTool(IToolController mv, ITransformMgr xformMgr,
							ModelScene toolScene, INativeDisplayProps dispProps, IAppHook appHook) {
		super(mv, appHook);

		d_xformMgr = xformMgr;
		d_toolScene = toolScene;
		
		// updateToolDisplay casts getSource() back to GeomSrc, so the source given here must stay
		// a GeomSrc.
		d_geomDisp = new GeomDisplay(dispProps, new GeomSrc());
		
		//Don't let the active tool snap to a geometry currently being worked on.
		setSnapInfo(SnapMode.FILTERED_ONE_PASS, new DefaultFilter() {
			public boolean acceptPickObject(Object obj) {
				return !isTransforming(obj);
			}
			// An object counts as being transformed if the manager says so directly, or if it is a
			// proxy whose source is being transformed; the src != obj test skips the second query
			// for non-proxies.
			private boolean isTransforming(Object obj) {
				if( xformMgr.isTransforming(obj) )
					return true;
				Object src = xformMgr.getProxySource(obj);
				return (src != obj) && xformMgr.isTransforming(src);
			}
		});
		
		addToggleListener(new IToggleListener() {
			public void toolToggled(IAdvancedTool tool) {
				// Each toggle inverts the current mode rather than setting a fixed one, so two
				// toggles return to the starting mode.
				d_xformMgr.setCopyMode( !d_xformMgr.getCopyMode() );
				repaintSurface(); //update status message
			}
		});
		
		setMenuBuilder(MENU_TOOL_ACTIONS, (tool,builder) ->
			builder.addMutuallyExclusive(new ModeAction(false),new ModeAction(true))
		);		
	}
		
	public ITransformMgr getXformMgr() {
		return d_xformMgr;
	}
	
	protected void updateToolDisplay(IGeomNode geom, IPropsSrc props) {
		GeomSrc src = (GeomSrc)d_geomDisp.getSource();
		src.display = new DisplayGeom(geom.bakeIfRecommended(),props);
		d_geomDisp.update();
		repaintSurface();
	}
	
	protected class ModeAction extends BooleanAction {
		private static final long serialVersionUID = -2264843991704589282L;
		private final boolean d_copyMode;
		
		public ModeAction(boolean copyMode) {
			super( copyMode ? Intl.intl("Copy Mode") : Intl.intl("Move Mode"),
					copyMode == d_xformMgr.getCopyMode() );
			d_copyMode = copyMode;
		}
		
		protected void stateChanged() {
			d_xformMgr.setCopyMode(d_copyMode);
		}		
	}

	@Override
	public void reset() {
		super.reset();
		// Resetting clears the guide geometry by showing the empty display.
		updateToolDisplay(DisplayGeom.EMPTY.node,DisplayGeom.EMPTY.props);
	}
	
	@Override
	public void activate() {
		pauseRepaint();
		super.activate();
		d_toolScene.addObjects(d_geomDisp);
		resumeRepaint(true);
	}
	
	@Override
	public void deactivate() {
		pauseRepaint();
		// The display leaves the scene before super.deactivate, the reverse of the order in
		// activate.
		d_toolScene.removeObjects(d_geomDisp);
		super.deactivate();
		resumeRepaint(true);
	}	
	
	/**
	 * If the manager reports an invalid transform, the tool simply stays active.
	 */
	public void finishIfValid() {
		if( getXformMgr().isTransformValid() )
			finish();
	}
	
	/**
	 * Commits any pending transformation; the tool is only finished
	 * once the transform manager has applied the commit.
	 */
	@Override
	public void finish() {
		// The manager decides when this runs after applying the commit, so it pauses repaint
		// itself rather than relying on the surrounding pause.
		Runnable finishTool = () -> {
			pauseRepaint();
			reset();
			super.finish();
			resumeRepaint();
		};
		
		pauseRepaint();
		if( d_xformMgr.isTransforming() ) {
			d_xformMgr.commit(finishTool);
		} else { //nothing to do except end this tool.
			finishTool.run();
		}
		resumeRepaint();
	}
	
	@Override
	public boolean cancel() {
		pauseRepaint();
		if( d_xformMgr.isTransforming() )
			d_xformMgr.cancel();
		// Reset runs whether or not anything was pending, so the guide geometry is always cleared
		// before the base cancel.
		reset();
		boolean canceled = super.cancel();
		resumeRepaint();
		return canceled;
	}
	
	/**
	 * Projects p1 along dir onto the nearest plane of the view frustum
	 * lying in front of it.
	 */
	protected Point3d projectToFrustum(Point3d p1, Vector3d dir) {
		View v = getView();
		Box3d frustum = v.getFrustum();
		// If no plane lies ahead of p1, the point is taken at parameter 1e20 along dir.
		double mint = 1e20;
		for (int m=0; m < 6; ++m) {
			double t = Inter3D.linePlaneIntersectionT(p1, dir, frustum.getPlanes()[m], 1e-06);
			// NaN results and t values that le0 treats as at or below zero within 1e-06 are
			// skipped, so only planes ahead of p1 count; for t values 3, -2 and 7, mint ends at 3.
			if (!Double.isNaN(t) && !theUtil.le0(t, 1e-06)) {
				if(t < mint)
					mint = t;
			}
		}
		return Util3D.linePoint(p1, dir, mint);
	}
	
	@Override
	protected String getStatusMessage() {
		String mode;
		if( d_xformMgr.getCopyMode() ) {
			mode = "[" + Intl.intl("Copy Mode") + "] ";
		} else {
			mode = "[" + Intl.intl("Move Mode") + "] ";
		}
		mode += Intl.intl("Press CTRL to change mode ");
		String status = getValueEditor().getStatusMessage();
		// For an HTML editor message starting with an escaped '<', substring(6) drops its
		// six-character "<html>" prefix and the tag moves to the front of the combined string, so
		// the whole text renders as HTML.
		if( status.startsWith("<html>&lt;") ) {
			mode = "<html>" + mode;
			status = status.substring(6);
		}
		return mode + status;
	}

	
	/**
	 * Simple hardcoded geometry source for the tools display geometry.
	 */
	public static class GeomSrc implements IDisplayableGeomSrc {
		/**
		 * updateToolDisplay replaces this field, and getDisplayGeom returns it whatever props are
		 * passed.
		 */
		public DisplayGeom display = DisplayGeom.EMPTY;

		public GeomSrc() {
		}
	
		public AABox getBounds() {
			// Bounds are recomputed from the current node into a fresh box on each call.
			return display.node.getBoundingBox(new AABox());
		}
		
		public DisplayGeom getDisplayGeom(IDisplayProps props) {
			return display;
		}
		/**
		 * The guide is always reported visible, and setVisible has no effect.
		 */
		public boolean isVisible() {
			return true;
		}public void setVisible(boolean visible) {
		}
	}
	
}
