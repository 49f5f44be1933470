package melvotra.scene3d.navtools;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import eltabex.mv.ModelView;

/** The mouse and the keys on the program's model view, as its window sends them */
public class ViewEvents {
	/** @return where a world point shows on the view, once the window has taken its size */
	public static Point window(ModelView mv, Point3d world) {
		// Starting from null forces at least one round of waiting.
		Dimension size = null;
		// Waits until two readings 50 ms apart give the same size, for up to 40 rounds (about 2
		// s), so the projection uses the laid-out view.
		for (int i = 0; i < 40 && !mv.getSize().equals(size); i++) {
			size = mv.getSize();
			try {
				Thread.sleep(50);
				// The empty task makes pending work on the event thread finish before the size is
				// read again.
				SwingUtilities.invokeAndWait(() -> { });
			} catch (Exception e) {
				// Interruption or failure is rethrown unchecked, so callers need not declare it.
				throw new IllegalStateException(e);
			}
		}
		Point3d sc = mv.getSnapper().getView().worldToScreen(world);
		// The view's own screen coordinates differ from the window's, and events need the
		// window's.
		Point2d w = mv.getSnapper().getView().viewScreenToWindowScreen(new Point2d(sc.x, sc.y));
		return new Point((int)Math.round(w.x), (int)Math.round(w.y));
	}

	public static void mouse(ModelView mv, int id, Point p, int button, int modifiers) {
		// Only buttons 1 and 2 get a held-button mask. A release carries none, since the button is
		// no longer down.
		int down = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : button == MouseEvent.BUTTON2 ? InputEvent.BUTTON2_DOWN_MASK : 0;
		mv.dispatchEvent(new MouseEvent(mv, id, System.currentTimeMillis(), modifiers | (id == MouseEvent.MOUSE_RELEASED ? 0 : down),
				p.x, p.y, 1, false, button));
	}

	/** Presses at one point, drags through the others and releases at the last */
	public static void drag(ModelView mv, int button, int modifiers, Point... points) {
		// There must be at least one point. With exactly one, this is a click: press and release
		// at the same place.
		mouse(mv, MouseEvent.MOUSE_PRESSED, points[0], button, modifiers);
		for (int i = 1; i < points.length; i++)
			mouse(mv, MouseEvent.MOUSE_DRAGGED, points[i], button, modifiers);
		mouse(mv, MouseEvent.MOUSE_RELEASED, points[points.length - 1], button, modifiers);
	}

	/** Presses and releases a key on the view, as when it has the focus */
	public static void key(ModelView mv, int code, int modifiers) {
		// Press then release, sent through the focus manager so the view gets them without a focus
		// change.
		for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED})
			KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(mv, new KeyEvent(mv, id, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	public static void wheel(ModelView mv, Point p, int rotation) {
		// One unit per notch. The rotation is the number of notches, and negative ones zoom in.
		mv.dispatchEvent(new MouseWheelEvent(mv, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, p.x, p.y, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
	}
}
