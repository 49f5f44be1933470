/*
 * Drives the main window's model view with synthetic mouse events from ViewEvents. It checks that
 * the wheel zooms about the cursor, that a middle-button drag pans by the drag offset, and that a
 * left press shows the ground point in the status line. Each test opens a new main window, and
 * every window is disposed afterwards so the next test starts fresh.
 */
package melvotra.scene3d.navtools;

import static melvotra.geometry.objs.Hits.p;
import static melvotra.scene3d.navtools.ViewEvents.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import eltabex.EltaBex;
import eltabex.mv.ModelView;

class NavtoolsTest
{
	@AfterEach
	void closeWindows()
	{
		Arrays.stream(Window.getWindows()).forEach(Window::dispose);
	}

	@Test
	void wheelZoomsAboutTheCursor()
	{
		ModelView mv = new EltaBex().openMainWindow();
		Point cursor = window(mv, p(3, 2, 0));
		// The window distance of ten world units along x, which serves as the scale for the zoom
		// check.
		double tenMetres = window(mv, p(13, 2, 0)).distance(cursor);
		wheel(mv, cursor, -8); // in: 2^(800/width) times as large
		assertTrue(window(mv, p(3, 2, 0)).distance(cursor) < 1.5);
		// A tolerance of 2 pixels allows for window points being rounded to whole pixels.
		assertEquals(tenMetres * Math.pow(2, 800.0 / mv.getWidth()), window(mv, p(13, 2, 0)).distance(cursor), 2);
	}

	@Test
	void aMiddleButtonDragPans()
	{
		ModelView mv = new EltaBex().openMainWindow();
		Point from = window(mv, p(1, 1, 0));
		drag(mv, MouseEvent.BUTTON2, 0, from, new Point(from.x + 50, from.y + 20));
		// The grabbed point must follow the cursor to within 1.5 pixels.
		assertTrue(window(mv, p(1, 1, 0)).distance(from.x + 50, from.y + 20) < 1.5);
	}

	@Test
	void theStatusLineShowsThePointOfTheGroundUnderAPress()
	{
		ModelView mv = new EltaBex().openMainWindow();
		Point at = window(mv, p(3, 2, 0));
		mouse(mv, MouseEvent.MOUSE_PRESSED, at, MouseEvent.BUTTON1, 0);
		String status = mv.getStatusMessage().getText();
		// Removes brackets, unit letters and spaces, which leaves three comma-separated numbers.
		String[] xyz = status.replaceAll("[()m ]", "").split(","); // "(x m, y m, z m)"
		assertEquals(3, Double.parseDouble(xyz[0]), 0.02);
		assertEquals(2, Double.parseDouble(xyz[1]), 0.02);
		assertEquals(0, Double.parseDouble(xyz[2]), 1e-9);
	}
}
