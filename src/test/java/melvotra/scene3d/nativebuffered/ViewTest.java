/*
 * Checks View's coordinate conversions, zooming, frustum picking and camera moves, once with an
 * orthographic camera and once with a perspective camera aimed the same way. Surface gives a 400
 * by 300 window at UI scale 2, so the camera works in 800 by 600 view pixels, with view y running
 * opposite to window y. Points on the reference plane under a screen point are found as drag tools
 * find them. Each move is then checked by projecting such a point back to the screen.
 */
package melvotra.scene3d.nativebuffered;

import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.geom.AffineTransform;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.Inter3D;

class ViewTest
{
	/** A 400x300 window at UI scale 2 whose layout gives the camera its 800x600 pixels */
	static class Surface implements IConcreteRenderSurface
	{
		final Camera cam;
		Surface(Camera cam) { this.cam = cam; }
		public int getWidth() { return 400; }
		public int getHeight() { return 300; }
		public AffineTransform getUiScaleTransform() { return AffineTransform.getScaleInstance(2, 2); }
		/**
		 * Sets the camera viewport to twice the window size, 800 by 600.
		 */
		public void updateLayout() { cam.setViewportSize(800, 600); }
		public double getZValue(int x, int y) { return 0.5; }
	}

	static Camera[] cameras()
	{
		// Both cameras look from (5, -30, 20) at (5, 0, 0) with z up, so that target projects to
		// the centre of the view.
		Camera[] cams = {new OrthoCamera(20, -100, 100), new PerspectiveCamera(Math.toRadians(60), 1, 1000)};
		for (Camera c : cams)
		{
			c.lookAt(p(5, -30, 20), p(5, 0, 0), new Vector3d(0, 0, 1));
		}
		return cams;
	}

	static void near(Tuple3d a, Tuple3d b)
	{
		assertTrue(a.epsilonEquals(b, 1e-6), a + " != " + b);
	}

	/** The point of the reference plane seen at a view screen point, as DragFunc picks it */
	static Point3d onRefPlane(View v, Point2d s)
	{
		// Depths 0 and 1 give two points on the ray through s; their difference is the ray's
		// direction, which is then met with the camera's reference plane.
		Point3d a = v.screenToWorld(s, 0);
		Vector3d dir = new Vector3d();
		dir.sub(v.screenToWorld(s, 1), a);
		return Inter3D.linePlaneIntersection(a, dir, v.getCamera().getRefPlane(), 1e-9);
	}

	@Test
	void convertsZoomsAndPicks()
	{
		for (Camera cam : cameras())
		{
			View v = new View(new Surface(cam), new ModelScene(cam));
			Point2d vs = v.windowScreenToViewScreen(new Point(100, 50));
			// x doubles from 100 to 200, while y is scaled and counted from the other edge of the
			// 600-pixel view, which gives 498.
			assertEquals(new Point2d(200, 498), vs);
			assertEquals(new Point2d(100, 50), v.viewScreenToWindowScreen(vs));

			// The look-at target lands at the view centre, (400, 300), whatever its depth.
			near(p(400, 300, v.worldToScreen(p(5, 0, 0)).z), v.worldToScreen(p(5, 0, 0)));
			Point3d x = p(7, 2, 3);
			Point3d s = v.worldToScreen(x);
			// A point inside the clip range gets a screen depth strictly between 0 and 1.
			assertTrue(s.z > 0 && s.z < 1);
			near(x, v.screenToWorld(s));
			near(x, v.viewToWorld(v.worldToView(x)));

			// A frustum built with size 3 around the point's projection contains the point;
			// shifted 10 pixels sideways, it does not.
			assertTrue(v.toFrustum(new Point2d(s.x, s.y), 3).contains(x, 1e-9));
			assertFalse(v.toFrustum(new Point2d(s.x + 10, s.y), 3).contains(x, 1e-9));

			Point2d cursor = new Point2d(600, 150);
			Point3d under = onRefPlane(v, cursor);
			// The world length of 10 screen pixels at that point; after a zoom by 2 it must be
			// half as long.
			double before = v.screenToWorld(10, under);
			// Zooming about the cursor must keep the plane point under it at the same screen
			// position.
			v.zoomAboutPoint(2, cursor);
			Point3d after = v.worldToScreen(under);
			assertEquals(cursor.x, after.x, 1e-6);
			assertEquals(cursor.y, after.y, 1e-6);
			assertEquals(before / 2, v.screenToWorld(10, under), 1e-9);
		}
	}

	@Test
	void cameraPansCentresAndConstrainsAsToolsUseIt()
	{
		for (Camera cam : cameras())
		{
			View v = new View(new Surface(cam), new ModelScene(cam));
			Point3d grabbed = onRefPlane(v, new Point2d(100, 100));
			Vector3d move = new Vector3d();
			// Moving the camera by the world offset between the two plane points carries the
			// grabbed point onto screen (300, 250).
			move.sub(grabbed, onRefPlane(v, new Point2d(300, 250)));
			cam.translateWorld(move, true);
			near(p(300, 250, 0), withZ0(v.worldToScreen(grabbed)));

			Point3d centred = onRefPlane(v, new Point2d(700, 500));
			// A zoom with a point centres it: the point under (700, 500) ends at (400, 300).
			v.zoom(3, new Point2d(700, 500));
			near(p(400, 300, 0), withZ0(v.worldToScreen(centred)));

			Point3d inside = v.screenToWorld(p(400, 300, 0.5));
			// A target far to the right is pulled back to the view edge at x = 800, while a point
			// already inside is kept as it is.
			Point3d edge = v.worldToScreen(v.constrainPointToView(inside, v.screenToWorld(p(5000, 300, 0.5))));
			assertEquals(800, edge.x, 1e-6);
			near(inside, v.constrainPointToView(inside, inside));
		}
	}

	static Point3d withZ0(Point3d s)
	{
		return p(s.x, s.y, 0);
	}
}
