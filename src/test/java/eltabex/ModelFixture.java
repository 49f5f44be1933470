package eltabex;

import static melvotra.geometry.objs.Hits.p;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.quantity.Quantity;
import eltabex.mv.ModelView;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.Quad;
import melvotra.geometry.objs.node.GeomNodeUtil;

/** The program's model objects for the tests, and the mouse on a model view */
class ModelFixture {
	/** @return a flow measurer through the rectangle from (x1, y1) to (x2, y2) in the plane at z */
	static FlowMeasurer measurer(double x1, double y1, double x2, double y2, double z) {
		FlowMeasurer fm = new FlowMeasurer("FLOW", Quantity.VOLUME_FLOW_Z.create(), new AARectangle(), 2);
		fm.setGeom(GeomNodeUtil.newNode(new Quad(p(x1, y1, z), p(x2, y1, z), p(x2, y2, z), p(x1, y2, z))));
		return fm;
	}

	static Point3d max(IPyroGeomSrc src) {
		return src.getGeom().getBoundingBox(new AABox()).getMax();
	}

	/** @return where a world point shows on the view, once the window has taken its size */
	static Point window(ModelView mv, Point3d world) {
		java.awt.Dimension size = null;
		for(int i = 0; i < 40 && !mv.getSize().equals(size); i++) {
			size = mv.getSize();
			try {
				Thread.sleep(50);
				javax.swing.SwingUtilities.invokeAndWait(() -> { });
			} catch(Exception e) {
				throw new IllegalStateException(e);
			}
		}
		Point3d sc = mv.getSnapper().getView().worldToScreen(world);
		Point2d w = mv.getSnapper().getView().viewScreenToWindowScreen(new Point2d(sc.x, sc.y));
		return new Point((int)Math.round(w.x), (int)Math.round(w.y));
	}

	/** Presses the button at the first point, drags through the others and releases at the last */
	static void drag(ModelView mv, int button, int modifiers, Point... points) {
		int down = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON2_DOWN_MASK;
		for(int i = 0; i <= points.length; i++) {
			int id = i == 0 ? MouseEvent.MOUSE_PRESSED : i < points.length ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_RELEASED;
			Point p = points[Math.min(i, points.length - 1)];
			mv.dispatchEvent(new MouseEvent(mv, id, System.currentTimeMillis(), modifiers | (id == MouseEvent.MOUSE_RELEASED ? 0 : down),
					p.x, p.y, 1, false, button));
		}
	}
}
