/*
 * Drives the program's main window with synthetic mouse events and menu clicks, then checks
 * selection, status-line text, vertex and grid snapping, and mirroring with undo. Test objects
 * come from ModelFixture.measurer, and model points become window points through
 * ViewEvents.window. The model is read through EltaBex.getApp().getMediator() after the window is
 * opened. Where work is handed to the event thread, an empty invokeAndWait or a polling loop waits
 * for it before anything is asserted.
 */
package eltabex;

import static eltabex.ModelFixture.max;
import static eltabex.ModelFixture.measurer;
import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.gui.geom.AARectangleEditor;
import eltabex.mv.ModelView;
import eltabex.mv.ToolAppHook;
import eltabex.mv.snappers.ModelGridSnapper;

import melvotra.geometry.AABox;
import melvotra.gui.ShownDialogs;
import melvotra.scene3d.navtools.ViewEvents;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.tools.transform.MirrorTool;

class EltaBexTest {
	@AfterEach
	void closeWindows() {
		// Disposes every window, dialogs included, so frames and dialogs left by one test are not
		// found by the next test's lookups.
		Arrays.stream(Window.getWindows()).forEach(Window::dispose);
	}

	@Test
	void theStartEndsAtTheLicenceRefusalAndTheWindowBehindItSelects() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// Captures standard error to read the start-up message; the finally block restores it even
		// if main throws, so later tests write to the real stream.
		System.setErr(new PrintStream(err, true));
		try {
			EltaBex.main(new String[0]);
			// The empty task waits until everything main queued on the event thread has run, so
			// the output and frames below are complete.
			SwingUtilities.invokeAndWait(() -> { });
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString().contains("not licensed"));
		// The refusal is printed, and no showing frame titled "EltaBex" is left.
		assertFalse(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().equals("EltaBex")));

		ModelView mv = EltaBex.getApp().openMainWindow();
		assertTrue(SwingUtilities.getWindowAncestor(mv).isShowing());
		PyroMod mod = EltaBex.getApp().getMediator();
		// a spans x 0..2 at z 0 and b spans x 1..6 at z 1, so both lie under any point with x
		// between 1 and 2.
		FlowMeasurer a = measurer(0, 0, 2, 2, 0);
		FlowMeasurer b = measurer(1, 0, 6, 2, 1);
		mod.add(List.of(a, b));

		// a click picks the nearest of the objects under the cursor
		ViewEvents.drag(mv, MouseEvent.BUTTON1, 0, ViewEvents.window(mv, p(1.5, 1, 0)));
		// (1.5, 1) lies over both objects, and the test expects b, the one at z 1.
		assertEquals(Set.of(b), mod.getSelectionModel().getSelected(IPyroObject.class));
		// (0.5, 1) lies outside b's x range 1..6, so only a can be picked.
		ViewEvents.drag(mv, MouseEvent.BUTTON1, 0, ViewEvents.window(mv, p(0.5, 1, 0)));
		assertEquals(Set.of(a), mod.getSelectionModel().getSelected(IPyroObject.class));
		// a box drag selects every object it reaches; the view keeps its size while the status line shows text
		java.awt.Point boxFrom = ViewEvents.window(mv, p(-1, -1, 0)), to = ViewEvents.window(mv, p(7, 3, 0));
		// Kept to show that status text during the drag does not resize the view.
		int height = mv.getHeight();
		// Press and drag are sent one at a time rather than through ViewEvents.drag, so the height
		// can be checked while the box drag is still under way.
		mv.dispatchEvent(new MouseEvent(mv, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, boxFrom.x, boxFrom.y, 1, false, 1));
		mv.dispatchEvent(new MouseEvent(mv, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, to.x, to.y, 1, false, 1));
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(height, mv.getHeight());
		// The box from (-1, -1) to (7, 3) covers a (0..2 by 0..2) and b (1..6 by 0..2), so the
		// release selects both.
		mv.dispatchEvent(new MouseEvent(mv, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false, 1));
		assertEquals(Set.of(a, b), mod.getSelectionModel().getSelected(IPyroObject.class));
		// Both objects end at y 2, so a click at (3, 5) hits nothing and clears the selection.
		ViewEvents.drag(mv, MouseEvent.BUTTON1, 0, ViewEvents.window(mv, p(3, 5, 0)));
		assertTrue(mod.getSelectionModel().getSelected(IPyroObject.class).isEmpty());

		// a plain move shows the point under the cursor
		java.awt.Point over = ViewEvents.window(mv, p(3, 4, 0));
		mv.dispatchEvent(new MouseEvent(mv, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, over.x, over.y, 0, false));
		String shown = mv.getStatusMessage().getText();
		// Three coordinates in metres are expected, with z printed as "0 m" for the plane z = 0.
		assertTrue(shown.matches("\\(.* m, .* m, 0 m\\)"), shown);
		// Removes the parentheses, spaces and the letter m; for example "(3.01 m, 4 m, 0 m)"
		// becomes "3.01,4,0", which is then split on commas.
		double[] shownPoint = Arrays.stream(shown.replaceAll("[() m]", "").split(",")).mapToDouble(Double::parseDouble).toArray();
		// The tolerance allows for the cursor sitting on a whole pixel.
		assertArrayEquals(new double[] {3, 4, 0}, shownPoint, 0.02);

		// an Alt drag pans, from a handle of the selected object too: what was under the cursor follows it
		mod.getSelectionModel().setSelected(List.of(a));
		// (2, 1) is the middle of a's right side, where a handle of the selected object lies.
		java.awt.Point from = ViewEvents.window(mv, p(2, 1, 0));
		ViewEvents.drag(mv, MouseEvent.BUTTON1, InputEvent.ALT_DOWN_MASK, from, new java.awt.Point(from.x + 50, from.y));
		// After a 50-pixel Alt drag, the same model point maps 50 pixels further right, within one
		// pixel.
		assertEquals(from.x + 50, ViewEvents.window(mv, p(2, 1, 0)).x, 1);
		// a's extent is unchanged: the drag panned the view and did not move the handle.
		assertEquals(p(2, 2, 0), max(a));
	}

	@Test
	void aPointNearAVertexSnapsToIt() {
		ModelView mv = new EltaBex().openMainWindow();
		EltaBex.getApp().getMediator().add(List.of(measurer(0, 0, 2, 2, 0)));
		// With the mirror tool active, mouse moves update its first point, and getP1 reports where
		// that point snapped.
		MirrorTool tool = new MirrorTool(mv, mv.getTransformMgr(), mv.getToolScenes()[0], mv.getDisplayProps(), new ToolAppHook());
		mv.setTool(tool);
		// The loop below tries one point just outside the corner and one just inside it. Inside,
		// the rectangle's face is also under the cursor, and the vertex must still win.
		java.awt.Point corner = ViewEvents.window(mv, p(2, 2, 0));
		// outside the corner and inside it, where the face lies under the cursor too
		for(java.awt.Point near : List.of(new java.awt.Point(corner.x + 3, corner.y - 2), new java.awt.Point(corner.x - 2, corner.y + 2))) {
			mv.dispatchEvent(new MouseEvent(mv, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, near.x, near.y, 0, false));
			// A tolerance of 1e-9 shows the location was snapped exactly onto the corner, not
			// merely placed near it.
			assertTrue(tool.getP1().getFinalSnapLocation().epsilonEquals(p(2, 2, 0), 1e-9), tool.getP1().getFinalSnapLocation().toString());
		}
		java.awt.Point away = ViewEvents.window(mv, p(1, 1, 0));
		mv.dispatchEvent(new MouseEvent(mv, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, away.x, away.y, 0, false));
		// (1, 1) is far from every vertex, so the location follows the cursor, allowing 0.05 for
		// pixel rounding.
		assertTrue(tool.getP1().getFinalSnapLocation().epsilonEquals(p(1, 1, 0), 0.05), tool.getP1().getFinalSnapLocation().toString());
	}

	/** @return the grid crossings the view snaps to near a point */
	static List<Point3d> crossingsNear(ModelView mv, Point3d p) {
		// Converts the model point to screen coordinates, picks within 10 pixels of it, and keeps
		// only vertex hits from ModelGridSnapper. The result is the list of their intersection
		// points.
		Point3d sc = mv.getSnapper().getView().worldToScreen(p);
		return mv.getSnapper().pick(() -> { }, GeomPicker.Mode.PICK, new Point2d(sc.x, sc.y), 10,
				new DefaultFilter(ModelGridSnapper.class, GeomType.VERTEX), false, false).stream().map(hit -> hit.isectPoint).toList();
	}

	@Test
	void theGridSnappersFollowTheGridsOfTheModel() {
		ModelView mv = new EltaBex().openMainWindow();
		PyroMod mod = EltaBex.getApp().getMediator();
		// Lines at 0, 1 and 2 in each direction; the nearest crossing to (1.1, 1.05) is (1, 1).
		Grid grid = new Grid(new double[] {0, 1, 2}, new double[] {0, 1, 2});
		mod.getGridManager().add(grid);
		assertEquals(List.of(p(1, 1, 0)), crossingsNear(mv, p(1.1, 1.05, 0)));

		// Replacing the lines with 0 and 3 removes the crossing at (1, 1) and adds one at (3, 3).
		// This shows the snapper follows line changes, not only added grids.
		mod.getGridManager().setLines(grid, new double[] {0, 3}, new double[] {0, 3});
		assertEquals(List.of(), crossingsNear(mv, p(1.1, 1.05, 0)));
		assertEquals(List.of(p(3, 3, 0)), crossingsNear(mv, p(2.9, 3.1, 0)));

		// After the grid is removed, no crossing remains to snap to.
		mod.getGridManager().remove(grid);
		assertEquals(List.of(), crossingsNear(mv, p(2.9, 3.1, 0)));
	}

	/** @return the item of the main window's menu */
	static JMenuItem item(ModelView mv, String menu, String item) {
		// The menu is matched by its exact text and the item by prefix, so "Undo" also finds "Undo
		// Transform Objects". When item is null, the menu itself is clicked and returned.
		JMenuBar bar = ((JFrame)SwingUtilities.getWindowAncestor(mv)).getJMenuBar();
		JMenu m = ShownDialogs.find(bar, JMenu.class).stream().filter(c -> c.getText().equals(menu)).findFirst().orElseThrow();
		if(item == null) {
			m.doClick();
			return m;
		}
		return Arrays.stream(m.getMenuComponents()).map(JMenuItem.class::cast).filter(c -> c.getText().startsWith(item)).findFirst().orElseThrow();
	}

	@Test
	void aNewMeasurerFromTheMenuIsMirroredFromTheMenuAndTheMirrorUndone() throws Exception {
		ModelView mv = new EltaBex().openMainWindow();
		PyroMod mod = EltaBex.getApp().getMediator();
		// The click is queued on the event thread so this thread stays free to wait for the dialog
		// it opens and to work it.
		SwingUtilities.invokeLater(item(mv, "Model", "New Flow Measuring Device...")::doClick);
		Dialog dlg = ShownDialogs.await("Flow Measuring Device");
		SwingUtilities.invokeAndWait(() -> ShownDialogs.find(dlg, AARectangleEditor.class).get(0).getPlaneCB().setSelectedIndex(2));
		ShownDialogs.click(dlg, "OK");
		// Polls for up to 100 times 50 ms, five seconds in all, because OK takes effect on the
		// event thread.
		for(int i = 0; i < 100 && mod.getObjects().isEmpty(); i++) {
			Thread.sleep(50);
		}
		FlowMeasurer fm = (FlowMeasurer)mod.getObjects().get(0);
		assertEquals(Set.of(fm), mod.getSelectionModel().getSelected(IPyroObject.class));
		assertEquals(List.of(p(-0.5, 0, 0.5), p(0.5, 1, 0.5)), List.of(fm.getGeom().getBoundingBox(new AABox()).getMin(), max(fm)));

		item(mv, "Tools", "Mirror").doClick();
		// The two clicks set the mirror line x = 1.5. The box x -0.5..0.5 maps to 2.5..3.5, so the
		// new maximum x is 2 × 1.5 − (−0.5) = 3.5.
		ViewEvents.drag(mv, MouseEvent.BUTTON1, 0, ViewEvents.window(mv, p(1.5, 0, 0)));
		ViewEvents.drag(mv, MouseEvent.BUTTON1, 0, ViewEvents.window(mv, p(1.5, 1, 0)));
		assertTrue(max(fm).epsilonEquals(p(3.5, 1, 0.5), 0.05), max(fm).toString());

		// Clicks the Edit menu itself before its items' enabled states are read.
		item(mv, "Edit", null);
		assertTrue(item(mv, "Edit", "Undo").isEnabled());
		assertFalse(item(mv, "Edit", "Redo").isEnabled());
		// Undo is clicked by its full text, which names the mirror's task.
		item(mv, "Edit", "Undo Transform Objects").doClick();
		assertEquals(p(0.5, 1, 0.5), max(fm));
	}
}
