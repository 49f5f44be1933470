package eltabex;

import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import eltabex.ModelFixture.Obj;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.mv.ModelView;
import eltabex.mv.snappers.ModelGridSnapper;

import melvotra.geometry.objs.Quad;
import melvotra.scene3d.navtools.AToolFunction;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.Pair;

class EltaBexTest {
	@AfterEach
	void closeWindows() {
		Arrays.stream(Window.getWindows()).forEach(Window::dispose);
	}

	@Test
	void theStartEndsAtTheLicenceRefusalAndTheWindowBehindItSelects() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			EltaBex.main(new String[0]);
			SwingUtilities.invokeAndWait(() -> { });
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString().contains("not licensed"));
		assertFalse(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().equals("EltaBex")));

		ModelView mv = EltaBex.getApp().openMainWindow();
		assertTrue(SwingUtilities.getWindowAncestor(mv).isShowing());
		PyroMod mod = EltaBex.getApp().getMediator();
		Obj a = new Obj(new Quad(p(0, 0, 0), p(2, 0, 0), p(2, 2, 0), p(0, 2, 0)));
		Obj b = new Obj(new Quad(p(1, 0, 1), p(6, 0, 1), p(6, 2, 1), p(1, 2, 1)));
		mod.add(List.of(a, b));

		// a click picks the nearest of the objects under the cursor
		ModelFixture.drag(mv, MouseEvent.BUTTON1, 0, ModelFixture.window(mv, p(1.5, 1, 0)));
		assertEquals(Set.of(b), mod.getSelectionModel().getSelected(IPyroObject.class));
		ModelFixture.drag(mv, MouseEvent.BUTTON1, 0, ModelFixture.window(mv, p(0.5, 1, 0)));
		assertEquals(Set.of(a), mod.getSelectionModel().getSelected(IPyroObject.class));
		ModelFixture.drag(mv, MouseEvent.BUTTON1, 0, ModelFixture.window(mv, p(-1, -1, 0)), ModelFixture.window(mv, p(7, 3, 0)));
		assertEquals(Set.of(a, b), mod.getSelectionModel().getSelected(IPyroObject.class));
		ModelFixture.drag(mv, MouseEvent.BUTTON1, 0, ModelFixture.window(mv, p(3, 5, 0)));
		assertTrue(mod.getSelectionModel().getSelected(IPyroObject.class).isEmpty());

		// an Alt drag pans: what was under the cursor follows it
		java.awt.Point from = ModelFixture.window(mv, p(1, 1, 0));
		ModelFixture.drag(mv, MouseEvent.BUTTON1, InputEvent.ALT_DOWN_MASK, from, new java.awt.Point(from.x + 50, from.y));
		assertEquals(from.x + 50, ModelFixture.window(mv, p(1, 1, 0)).x, 1);
	}

	@Test
	void aPointNearAVertexSnapsToIt() {
		ModelView mv = new EltaBex().openMainWindow();
		EltaBex.getApp().getMediator().add(List.of(new Obj(new Quad(p(0, 0, 0), p(2, 0, 0), p(2, 2, 0), p(0, 2, 0)))));
		CursorTool tool = new CursorTool(mv, new AToolFunction<CursorTool>() {
			@Override public Cursor getCursor(CursorTool t) { return null; }
			@Override public void mousePressed(CursorTool t, MouseEvent e) { }
			@Override public void mouseReleased(CursorTool t, MouseEvent e) { }
			@Override public void mouseDragged(CursorTool t, MouseEvent e) { }
			@Override public void mouseMoved(CursorTool t, MouseEvent e) { }
			@Override public Pair<SnapMode, IIsectFilter> getSnapInfo(CursorTool t) {
				return new Pair<>(SnapMode.FILTERED_ONE_PASS, new DefaultFilter(GeomType.FACE_VERTEX));
			}
		});
		mv.setTool(tool);
		java.awt.Point near = ModelFixture.window(mv, p(2, 2, 0));
		near.translate(3, -2);
		mv.dispatchEvent(new MouseEvent(mv, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, near.x, near.y, 0, false));
		assertTrue(tool.getP1().isSnapped());
		assertTrue(tool.getP1().getFinalSnapLocation().epsilonEquals(p(2, 2, 0), 1e-9));
		java.awt.Point away = ModelFixture.window(mv, p(1, 1, 0));
		mv.dispatchEvent(new MouseEvent(mv, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, away.x, away.y, 0, false));
		assertTrue(tool.getP1().snaps.isEmpty());
	}

	/** @return the grid crossings the view snaps to near a point */
	static List<Point3d> crossingsNear(ModelView mv, Point3d p) {
		Point3d sc = mv.getSnapper().getView().worldToScreen(p);
		return mv.getSnapper().pick(() -> { }, GeomPicker.Mode.PICK, new Point2d(sc.x, sc.y), 10,
				new DefaultFilter(ModelGridSnapper.class, GeomType.VERTEX), false, false).stream().map(hit -> hit.isectPoint).toList();
	}

	@Test
	void theGridSnappersFollowTheGridsOfTheModel() {
		ModelView mv = new EltaBex().openMainWindow();
		PyroMod mod = EltaBex.getApp().getMediator();
		Grid grid = new Grid(new double[] {0, 1, 2}, new double[] {0, 1, 2});
		mod.getGridManager().add(grid);
		assertEquals(List.of(p(1, 1, 0)), crossingsNear(mv, p(1.1, 1.05, 0)));

		mod.getGridManager().setLines(grid, new double[] {0, 3}, new double[] {0, 3});
		assertEquals(List.of(), crossingsNear(mv, p(1.1, 1.05, 0)));
		assertEquals(List.of(p(3, 3, 0)), crossingsNear(mv, p(2.9, 3.1, 0)));

		mod.getGridManager().remove(grid);
		assertEquals(List.of(), crossingsNear(mv, p(2.9, 3.1, 0)));
	}
}
