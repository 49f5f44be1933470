/*
 * Mirrors the manager's geometry across a plane through the first two mouse points; its normal is
 * perpendicular to both the working-plane normal and the line between those points. Each new point
 * rebuilds red guide geometry and resets the pending transform. The guide shows the first point
 * and, once a second exists, that point plus a line through both, extended to the view frustum in
 * both directions. The tool finishes once two points are committed.
 */
package melvotra.scene3d.tools.transform;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Point;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.PropsBuilder;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.tools.AdvancedTool;
import melvotra.scene3d.tools.MouseHistory;

/**
 * This tool mirrors the selected geometry across a plane through two picked points,
 * perpendicular to the working plane.
 */
public class MirrorTool extends ATransformTool {

	public MirrorTool(IToolController mv, ITransformMgr xformMgr,
							ModelScene toolScene, INativeDisplayProps dispProps, IAppHook appHook) {
		super(mv, xformMgr, toolScene, dispProps, appHook);
	}
	
	protected Plane3d getPlane(Point3d p1, Point3d p2) {
		Plane3d workingPlane = getWorkingPlane();
		Vector3d u = workingPlane.getNormal();
		Vector3d v = Util3D.vector(p1, p2);
		// Crossing the working-plane normal with the p1-to-p2 vector yields a normal perpendicular
		// to both, so the mirror plane contains the picked line and stands upright on the working
		// plane.
		Vector3d normal = Util3D.cross(u, v);
		normal.normalize();
		return new Plane3d(normal,p1);
	}
	
	public void pointAdded(MouseHistory history, MouseHistory.Point p) {
		List<Point3d> points = history.getAllPoints();
		
		List<IGeom> geoms = new ArrayList<>();
		PropsBuilder props = new PropsBuilder();
		
		if( points.size() > 1 ) {
			// negate changes dir in place, so the forward end must be computed first; the two
			// projections give the points where the line leaves the view on each side.
			final Vector3d dir = Util3D.vector(points.get(0), points.get(1));
			Point3d p1 = projectToFrustum(points.get(0), dir);
			dir.negate();
			Point3d p2 = projectToFrustum(points.get(0), dir);
			
			geoms.add(new LineSeg(p1,p2));
			props.add(new IPrimProps.Edge(Color.RED,3,IPrimProps.DEF_STIPPLE,0));
			
			// Geometry and props are appended in step, so each shape keeps the props at its own
			// index.
			geoms.add(new Point(points.get(1)));
			props.add(new IPrimProps.Vertex(Color.RED,10));			
		}
		if( points.size() > 0 ) {
			geoms.add(new Point(points.get(0)));
			props.add(new IPrimProps.Vertex(Color.RED,10));
		}

		updateToolDisplay(GeomNodeUtil.newNode(new GeomGroup(geoms)), props.finalizeProps() );
		
		Runnable setXform = () -> {
			if( points.size() > 1 ) {
				Plane3d plane = getPlane(points.get(0),points.get(1));
				// The mirror is applied only if the manager's degrees of freedom accept it.
				// Otherwise, or with fewer than two points, every object gets the identity, which
				// replaces any earlier pending mirror.
				if( TransformUtil.mirror(plane).getInfo().isAccepted( getXformMgr().getDOF() ) ) {
					setTransform(plane);
					return;
				}
			}
			getXformMgr().modify(i -> TransformUtil.IDENTITY);
		};
		setXform.run();

		// Finishing depends on committed points, while the guide and transform use every point
		// from getAllPoints.
		if( history.committedSize() == 2 ) {
			finish();
		}
		repaintSurface();
	}
	
	protected void setTransform(Plane3d plane) {
		ITransform xform = TransformUtil.mirror(plane);
		// Every index gets the same transform, so all objects mirror across one plane.
		getXformMgr().modify( i -> xform );
	}
	
}
