/*
 * Tests how the transform manager, the mirror tool and side-handle drags change the selected flow
 * measurers. Each change is checked through bounding-box maxima and then reversed with the task
 * manager's undo and redo. The transform manager is used as begin, then modify, then commit or
 * cancel; copy mode decides whether a commit moves the selection or adds moved copies.
 */
package eltabex;

import static eltabex.ModelFixture.max;
import static eltabex.ModelFixture.measurer;
import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.mv.ModelView;
import eltabex.mv.ToolAppHook;
import eltabex.mv.manip.TransformMgr;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.navtools.ViewEvents;
import melvotra.scene3d.tools.transform.MirrorTool;

class ManipTest {
	@AfterEach
	void closeWindows() {
		// Disposes all windows after each test so no main window carries over into the next one.
		Arrays.stream(Window.getWindows()).forEach(Window::dispose);
	}

	@Test
	void aTransformMovesOrCopiesTheSelectionAsOneUndoableTaskAndACancelLeavesIt() {
		ModelView mv = new EltaBex().openMainWindow();
		PyroMod mod = EltaBex.getApp().getMediator();
		// a spans x 0..2 and b spans x 4..6, both 2 high at z 0.
		FlowMeasurer a = measurer(0, 0, 2, 2, 0), b = measurer(4, 0, 6, 2, 0);
		mod.add(List.of(a, b));
		mod.getSelectionModel().setSelected(List.of(a, b));
		TransformMgr xm = mv.getTransformMgr();

		// modify supplies the translation (+10 in x) and commit applies it to both selected
		// objects, giving maxima 12 and 16.
		xm.begin();
		xm.modify(i -> TransformUtil.translate(10, 0, 0));
		xm.commit(() -> { });
		assertEquals(List.of(p(12, 2, 0), p(16, 2, 0)), List.of(max(a), max(b)));
		// One commit gives one undo entry for the whole selection.
		assertEquals("Transform Objects", mod.getTaskManager().getUndoName());
		// the view picks a where it is now
		ViewEvents.drag(mv, MouseEvent.BUTTON1, 0, ViewEvents.window(mv, p(11, 1, 0)));
		assertEquals(Set.of(a), mod.getSelectionModel().getSelected(IPyroObject.class));
		mod.getTaskManager().undo();
		assertEquals(List.of(p(2, 2, 0), p(6, 2, 0)), List.of(max(a), max(b)));
		// The click above left only a selected, so both are selected again for the copy.
		mod.getSelectionModel().setSelected(List.of(a, b));

		// In copy mode, a commit adds translated copies after the originals and leaves the
		// originals where they are.
		xm.setCopyMode(true);
		xm.begin();
		xm.modify(i -> TransformUtil.translate(0, 10, 0));
		xm.commit(() -> { });
		List<IPyroObject> copied = List.copyOf(mod.getObjects());
		// The copies are the originals' maxima moved by +10 in y: 2 becomes 12 for both.
		assertEquals(List.of(p(2, 2, 0), p(6, 2, 0), p(2, 12, 0), p(6, 12, 0)), copied.stream().map(o -> max((IPyroGeomSrc)o)).toList());
		// The copy keeps the flow direction 2 that the fixture gave the original.
		assertEquals(2, ((FlowMeasurer)copied.get(2)).getFlowDir());
		mod.getTaskManager().undo();
		// Undo removes the copies, leaving exactly the two originals.
		assertEquals(List.of(a, b), mod.getObjects());
		mod.getTaskManager().redo();
		// Redo restores the same list that held the copies.
		assertEquals(copied, mod.getObjects());

		xm.begin();
		xm.modify(i -> TransformUtil.translate(5, 5, 5));
		// Cancel after modify applies nothing; even in copy mode, no copies are added and no
		// object moves.
		xm.cancel();
		assertEquals(List.of(p(2, 2, 0), p(6, 2, 0), p(2, 12, 0), p(6, 12, 0)),
				mod.getObjects().stream().map(o -> max((IPyroGeomSrc)o)).toList());
		assertFalse(xm.isTransforming());
	}

	/** Mirrors the selection across the line through the two points, with the program's MirrorTool */
	static void mirror(ModelView mv, Point3d from, Point3d to) {
		// A fresh tool is set for each call, so the first click below always starts a new mirror
		// line.
		mv.setTool(new MirrorTool(mv, mv.getTransformMgr(), mv.getToolScenes()[0], mv.getDisplayProps(), new ToolAppHook()));
		// The first click gives the first point of the mirror line.
		ViewEvents.drag(mv, MouseEvent.BUTTON1, 0, ViewEvents.window(mv, from));
		// it takes no typed distance, so it offers none
		assertFalse(mv.getStatusMessage().getText().contains("Tab"), mv.getStatusMessage().getText());
		// the second click gives the second point of the mirror line
		ViewEvents.drag(mv, MouseEvent.BUTTON1, 0, ViewEvents.window(mv, to));
	}

	@Test
	void theMirrorToolMirrorsTheSelectionAlongTheAxesOnly() {
		ModelView mv = new EltaBex().openMainWindow();
		PyroMod mod = EltaBex.getApp().getMediator();
		// A unit square spanning x 0..1 and y 0..1.
		FlowMeasurer a = measurer(0, 0, 1, 1, 0);
		mod.add(List.of(a));
		mod.getSelectionModel().setSelected(List.of(a));
		Tool defaultTool = mv.getTool();
		// Mirroring across x = 2 maps x 0..1 to 4..3, giving the box x 3..4.
		mirror(mv, p(2, 0, 0), p(2, 5, 0));
		assertTrue(max(a).epsilonEquals(p(4, 1, 0), 0.05), max(a).toString());
		assertTrue(a.getGeom().getBoundingBox(new AABox()).getMin().epsilonEquals(p(3, 0, 0), 0.05));
		// A mirror along an axis keeps the region an axis-aligned rectangle.
		assertTrue(a.getGeom().getLocalGeom() instanceof AARectangle);
		// After the commit, the view returns to its default tool.
		assertSame(defaultTool, mv.getTool());
		// the release of the committing click does not reach the default tool
		assertEquals(Set.of(a), mod.getSelectionModel().getSelected(IPyroObject.class));

		// a slanted line would turn the region askew: refused
		IGeomNode mirrored = a.getGeom();
		// The line from (5, 0) to (8, 1) is slanted.
		mirror(mv, p(5, 0, 0), p(8, 1, 0));
		// The very same local geometry object remains, so the refused mirror changed nothing.
		assertSame(mirrored.getLocalGeom(), a.getGeom().getLocalGeom());
	}

	@Test
	void aCommittedHandleDragMovesASideAsAnUndoableTask() {
		ModelView mv = new EltaBex().openMainWindow();
		PyroMod mod = EltaBex.getApp().getMediator();
		FlowMeasurer a = measurer(0, 0, 1, 1, 0);
		mod.add(List.of(a));
		mod.getSelectionModel().setSelected(List.of(a));
		// The selected object has handles to drag.
		assertFalse(mv.getManipMgr().getCurrentHandles().isEmpty());

		// the right side moves along x only, and the region stays a rectangle
		ViewEvents.drag(mv, MouseEvent.BUTTON1, 0, ViewEvents.window(mv, p(1, 0.5, 0)), ViewEvents.window(mv, p(2, 0.7, 0)),
				ViewEvents.window(mv, p(3, 1.2, 0)));
		// The drag starts at the middle of the right side (1, 0.5) and passes (2, 0.7) to (3,
		// 1.2). Only the x movement counts, so the box becomes (0, 0, 0)..(3, 1, 0).
		assertTrue(a.getGeom().getLocalGeom() instanceof AARectangle);
		AABox bounds = a.getGeom().getBoundingBox(new AABox());
		assertEquals(p(0, 0, 0), bounds.getMin());
		assertTrue(bounds.getMax().epsilonEquals(p(3, 1, 0), 0.05), bounds.getMax().toString());
		// The handle drag is recorded as one task named "Edit Object".
		assertEquals("Edit Object", mod.getTaskManager().getUndoName());
		// the handles follow the moved side
		assertEquals(bounds.getMax().x, mv.getManipMgr().getCurrentHandles().get(1).getBounds().getMin().x, 1e-9);
		// Undo restores the original side at x 1.
		mod.getTaskManager().undo();
		assertEquals(p(1, 1, 0), max(a));
	}
}
