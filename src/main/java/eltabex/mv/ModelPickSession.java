/*
 * Serves a view's geometry picker as both the pick session and its single pick configuration. It
 * counts begin and end calls to report whether picking is under way, hands ray and box picks
 * straight to each pickable, and treats every object as visible, solid and occluding. Candidates
 * come from the model's geometry locator.
 */
package eltabex.mv;

import java.awt.geom.AffineTransform;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.picking.IBoxCollector;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IPickConfig;
import melvotra.scene3d.picking.IPickSession;
import melvotra.scene3d.picking.IPickable;

/**
 * Picking in a view of the model: what the model's geometry locator holds (its objects, and the handles and
 * grid snappers the view adds), all of it seen, in the whole view.
 */
public class ModelPickSession implements IPickSession, IPickConfig {
	private final PyroMod d_mod;
	private final View d_view;
	/**
	 * Number of begin calls not yet matched by end; nested pairs keep the session active until the
	 * outermost end.
	 */
	private int d_users;

	public ModelPickSession(PyroMod mod, View view) {
		d_mod = mod;
		d_view = view;
		d_users = 0;
	}

	@Override public boolean isActive() {
		return d_users > 0;
	}

	@Override public void begin() {
		d_users++;
	}

	@Override public void end() {
		d_users--;
	}

	@Override public IPickConfig[] getPickConfigs() {
		return new IPickConfig[] {this};
	}

	/**
	 * The tolerance is not forwarded: each pickable gets Double.MAX_VALUE as its maximum distance,
	 * so only the limits test bounds the search along the ray.
	 */
	@Override public void pickPoints(IPickable pick, IIsectCollector collector, IIsectFilter filter, Point3d origin, Vector3d direction, double tolerance, ITest<AABox> limits) {
		pick.pickPoints(collector, filter, origin, direction, Double.MAX_VALUE, limits);
	}

	@Override public void pickBox(IPickable pick, IBoxCollector collector, IIsectFilter filter, ConvexHull clip) {
		pick.pickBox(collector, filter, clip);
	}

	@Override public boolean isVisible(IPickConfig pick, Object obj) {
		return true;
	}

	@Override public boolean isWireframe(IPickConfig pick, Object obj) {
		return false;
	}

	@Override public boolean isOcclusionTarget(Object obj, boolean frontOnly) {
		return true;
	}

	@Override public boolean isOcclusionSource(Object obj) {
		return true;
	}

	/**
	 * Returning 0 ranks every pair of objects equal.
	 */
	@Override public int compare(Object a, Object b) {
		return 0;
	}

	/** The whole view */
	@Override public ConvexHull getClippingRegion() {
		// The clip covers the surface in device pixels, e.g. 800 x 600 at scale 1.5 gives the far
		// corner (1200, 900), as ModelView sizes its camera viewport.
		AffineTransform scale = d_view.getSurface().getUiScaleTransform();
		return d_view.toInfiniteFrustum(new Point2d(0, 0), new Point2d(d_view.getSurface().getWidth() * scale.getScaleX(),
				d_view.getSurface().getHeight() * scale.getScaleY()));
	}

	@Override public void find(ITest<AABox> query, IResult<IPickable> results, boolean isVisualPicking) {
		d_mod.getGeomLocator().find(query, results);
	}
}
