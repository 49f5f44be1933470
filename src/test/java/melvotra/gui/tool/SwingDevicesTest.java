/*
 * Checks that SwingMouse and SwingKeyboard keep a history of each button or key from Swing events
 * fed to them directly. Event times are small fixed numbers, so asserts can name which press,
 * release or drag each time came from. The mouse test goes through press, drag and release, then a
 * repeated press and a click. The keyboard test presses and releases one key.
 */
package melvotra.gui.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.stream.Stream;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class SwingDevicesTest
{
	/**
	 * The source component for every synthetic event.
	 */
	static final JPanel COMP = new JPanel();

	static MouseEvent mouse(int id, long when, int button)
	{
		// A single click at (0,0) with no modifiers, at the given time.
		return new MouseEvent(COMP, id, when, 0, 0, 0, 1, false, button);
	}

	@Test
	void mouseKeepsPressReleaseAndDragPerButton()
	{
		SwingMouse mouse = new SwingMouse();
		mouse.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 10, MouseEvent.BUTTON1));
		mouse.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 20, MouseEvent.BUTTON3));
		assertFalse(mouse.getHistory(IMouseDevc.Button.LEFT).isDragging()); // pressed, not yet moved
		// The drag carries no button, yet it counts for every held button: RIGHT later shows 30 as
		// its last drag.
		mouse.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 30, MouseEvent.NOBUTTON));
		assertTrue(mouse.getHistory(IMouseDevc.Button.LEFT).isDragging());
		assertTrue(mouse.isPressed(IMouseDevc.Button.LEFT));
		// BUTTON3 was pressed at 20, after BUTTON1 at 10.
		assertEquals(MouseEvent.BUTTON3, mouse.getMostRecentlyPressed(Stream.of(MouseEvent.BUTTON1, MouseEvent.BUTTON3)));

		mouse.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 40, MouseEvent.BUTTON3));
		IMouseDevc.MouseButtonHistory right = mouse.getHistory(IMouseDevc.Button.RIGHT);
		assertFalse(right.isPressed);
		// Released at 40 after a drag at 30: it was dragged but is not dragging now.
		assertEquals(30, right.lastDragged);
		assertTrue(right.wasDragged());
		assertFalse(right.isDragging()); // released after the drag
		// With RIGHT released, LEFT is returned though RIGHT was pressed later.
		assertEquals(IMouseDevc.Button.LEFT, mouse.getMostRecentlyPressedPredef(Stream.of(IMouseDevc.Button.values())));

		// a second press without a release counts as a release first
		mouse.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 50, MouseEvent.BUTTON1));
		// The new press at 50 also records 50 as the last release.
		assertEquals(50, mouse.getHistory(MouseEvent.BUTTON1).lastReleased);
		// a click after the drag is no drag
		mouse.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 60, MouseEvent.BUTTON3));
		mouse.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 70, MouseEvent.BUTTON3));
		// Pressed at 60 and released at 70 with no drag between, so the earlier drag no longer
		// counts.
		assertFalse(right.wasDragged());
		mouse.clearHistory();
		// LEFT was still pressed before the clear.
		assertFalse(mouse.isAnyPressed());
	}

	@Test
	void keyboardKeepsPressAndReleasePerKey()
	{
		SwingKeyboard keys = new SwingKeyboard();
		keys.keyPressed(new KeyEvent(COMP, KeyEvent.KEY_PRESSED, 5, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		assertTrue(keys.isPressed(KeyEvent.VK_SHIFT));
		keys.keyReleased(new KeyEvent(COMP, KeyEvent.KEY_RELEASED, 9, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		assertFalse(keys.isPressed(KeyEvent.VK_SHIFT));
		// The key events' times, 5 and 9, are kept as press and release times.
		assertEquals(5, keys.getHistory(KeyEvent.VK_SHIFT).lastPressed);
		assertEquals(9, keys.getHistory(KeyEvent.VK_SHIFT).lastReleased);
	}
}
