/*
 * Drives the mirror tool through an opened main window with mouse and key events, and checks where
 * a flow measurer ends up. A helper adds a measurer on the unit square in the plane x = 0, selects
 * it and installs the tool. click turns a world point into a window position and sends it as a
 * button-1 drag with no modifiers. max reads the measurer's bounding-box corner, which starts at
 * (0, 1, 1). Each test opens its own window, and one test checks the mouse history's undo without
 * any window.
 */
package melvotra.scene3d.tools;

import static java.awt.event.MouseEvent.*;
import static melvotra.geometry.objs.Hits.p;
import static melvotra.scene3d.navtools.ViewEvents.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.quantity.Quantity;
import eltabex.mv.ModelView;
import eltabex.mv.ToolAppHook;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AARectangle;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.navtools.SnapInfo;
import melvotra.scene3d.tools.transform.MirrorTool;

class ToolsTest
{
	@AfterEach
	void closeWindows()
	{
		// Every window is disposed after each test, so windows from one test do not linger into
		// the next.
		Arrays.stream(Window.getWindows()).forEach(Window::dispose);
	}

	/** Adds and selects a measurer through the unit square at the origin of the plane x = 0, and starts the mirror tool */
	static MirrorTool mirror(ModelView mv, FlowMeasurer fm)
	{
		PyroMod mod = EltaBex.getApp().getMediator();
		mod.add(List.of(fm));
		mod.getSelectionModel().setSelected(List.of(fm));
		// The measurer is added and selected before the tool is built on the first tool scene with
		// a plain app hook.
		MirrorTool tool = new MirrorTool(mv, mv.getTransformMgr(), mv.getToolScenes()[0], mv.getDisplayProps(), new ToolAppHook());
		mv.setTool(tool);
		return tool;
	}

	static FlowMeasurer measurer()
	{
		return new FlowMeasurer("F", Quantity.VOLUME_FLOW_X.create(), new AARectangle(), 0);
	}

	static void click(ModelView mv, Point3d p)
	{
		drag(mv, BUTTON1, 0, window(mv, p));
	}

	static Point3d max(FlowMeasurer fm)
	{
		return fm.getGeom().getBoundingBox(new AABox()).getMax();
	}

	@Test
	void ctrlZTakesBackAPointAndCtrlYPutsItBack()
	{
		ModelView mv = new EltaBex().openMainWindow();
		FlowMeasurer fm = measurer();
		mirror(mv, fm);
		click(mv, p(10, 0, 0));
		key(mv, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		click(mv, p(4, 0, 0));
		key(mv, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		key(mv, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
		click(mv, p(4, 5, 0));
		// The click at (10, 0, 0) is undone by Ctrl+Z, and the click at (4, 0, 0) is undone and
		// then redone. With (4, 5, 0) the mirror line is x = 4, so the corner (0, 1, 1) lands on
		// (8, 1, 1).
		assertTrue(p(8, 1, 1).epsilonEquals(max(fm), 0.05), max(fm).toString()); // across x = 4
	}

	@Test
	void undoTakesBackTheCommittedPointThatThePreviewLiesOn()
	{
		MouseHistory history = new MouseHistory();
		history.setDuplicatesAllowed(true);
		history.addPoint(new SnapInfo(), true);
		history.addPoint(new SnapInfo(), false); // the preview, at the same place
		// Undo drops the committed point but keeps the preview, so one point remains and redo
		// becomes available.
		history.undo();
		assertEquals(0, history.committedSize());
		assertEquals(1, history.size());
		assertTrue(history.isRedoAvailable());
	}

	@Test
	void aSideViewWorksInThePlaneThroughTheHeightAxis()
	{
		ModelView mv = new EltaBex().openMainWindow();
		// The camera sits on the negative y axis looking at the origin with z up, which gives a
		// side view.
		mv.getSnapper().getView().getCamera().lookAt(p(0, -10, 0), p(0, 0, 0), new Vector3d(0, 0, 1));
		MirrorTool tool = new MirrorTool(mv, mv.getTransformMgr(), mv.getToolScenes()[0], mv.getDisplayProps(), new ToolAppHook() {
			@Override
			public double getWorkingZLocation(AdvancedTool t)
			{
				return 2;
			}
		});
		// The hook's working z of 2 must put the working plane through (0, 0, 2).
		assertEquals(0, tool.getWorkingPlaneConstraint().plane.distance(p(0, 0, 2)), 1e-9);
	}

	@Test
	void escapeEndsTheToolAndLeavesTheObjects()
	{
		ModelView mv = new EltaBex().openMainWindow();
		Tool defaultTool = mv.getTool();
		FlowMeasurer fm = measurer();
		mirror(mv, fm);
		click(mv, p(4, 0, 0));
		// Moving the mouse after the first click shows a preview before Escape is pressed.
		mouse(mv, MOUSE_MOVED, window(mv, p(4, 5, 0)), NOBUTTON, 0);
		key(mv, KeyEvent.VK_ESCAPE, 0);
		assertSame(defaultTool, mv.getTool());
		// The default tool is back, and the measurer's corner is still at its starting point (0,
		// 1, 1).
		assertEquals(p(0, 1, 1), max(fm));
	}

	@Test
	void theMenuAndCtrlSwitchBetweenMovingAndCopying()
	{
		ModelView mv = new EltaBex().openMainWindow();
		FlowMeasurer fm = measurer();
		MirrorTool tool = mirror(mv, fm);
		// Only button components are kept, so separators and other menu parts are skipped.
		List<AbstractButton> items = Arrays.stream(tool.buildFullMenu().getComponents()).filter(c -> c instanceof AbstractButton).map(c -> (AbstractButton)c).toList();
		assertEquals(List.of("Move Mode", "Copy Mode", "Cancel"), items.stream().map(AbstractButton::getText).toList());

		items.get(1).doClick(); // copy
		// Pressing Ctrl switches from copy mode back to move mode.
		key(mv, KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK); // back to move
		click(mv, p(4, 0, 0));
		click(mv, p(4, 5, 0));
		// In move mode no copy is added: the mediator holds only the measurer, mirrored across x =
		// 4 to (8, 1, 1).
		assertEquals(List.of(fm), EltaBex.getApp().getMediator().getObjects());
		assertTrue(p(8, 1, 1).epsilonEquals(max(fm), 0.05), max(fm).toString());
	}
}
