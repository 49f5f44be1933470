package eltabex;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.mv.ModelView;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;

/** An object of the model for the tests, and the mouse on a model view */
class ModelFixture {
	static class Obj implements IPyroGeomSrc {
		IGeomNode geom;

		Obj(IGeom geom) {
			this.geom = GeomNodeUtil.newNode(geom);
		}

		@Override public IGeomNode getGeom() { return geom; }
		@Override public void setGeom(IGeomNode geom) { this.geom = geom; }
		@Override public boolean isVisible() { return true; }
		@Override public void setVisible(boolean visible) { }
		@Override public IPyroObject copy() { return new Obj(geom.flatten().getLocalGeom()); }

		Point3d max() {
			return geom.getBoundingBox(new AABox()).getMax();
		}
	}

	static class Group implements IPyroObject {
		final List<IPyroObject> kids;

		Group(IPyroObject... kids) {
			this.kids = List.of(kids);
		}

		@Override public List<IPyroObject> getChildren() { return kids; }
		@Override public IPyroObject copy() { return new Group(kids.stream().map(IPyroObject::copy).toArray(IPyroObject[]::new)); }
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
