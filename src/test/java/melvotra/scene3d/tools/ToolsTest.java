package melvotra.scene3d.tools;

import static java.awt.event.MouseEvent.*;
import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

import javax.swing.*;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.jupiter.api.Test;

import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.gui.ValueEditor;
import melvotra.scene3d.nativebuffered.*;
import melvotra.scene3d.navtools.ToolHarness;
import melvotra.scene3d.picking.LineConstraint;
import melvotra.scene3d.tools.constraint.WorkingPlaneConstraintGen;
import melvotra.scene3d.tools.popupmenu.*;
import melvotra.scene3d.tools.transform.*;
import melvotra.units.IUnitSrc;

class ToolsTest
{
	/** Ctrl+Z undoes, Ctrl+Y redoes; working plane z = 0, in metres */
	static class Hook implements AdvancedTool.IAppHook
	{
		public void init(AdvancedTool tool) { }
		public boolean isToolUndoEvent(AdvancedTool t, KeyEvent e, MouseHistory m) { return e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z; }
		public boolean isToolRedoEvent(AdvancedTool t, KeyEvent e, MouseHistory m) { return e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Y; }
		public double getWorkingZLocation(AdvancedTool tool) { return 0; }
		public Unit getNativeLengthUnit() { return SI.METER; }
		public IUnitSrc getLengthUnitSrc() { return null; }
		public Unit getNativeAngleUnit() { return null; }
	}

	static class PointTool extends AdvancedTool implements ValueEditor.IListener
	{
		PointTool(ToolHarness h) { super(h, new Hook()); }
		public void valueEditorChanged(ValueEditor editor, boolean commit) { valueEditorChangedHelper(editor, commit); }
	}

	/** Types in the fields of the value editor on the view, then Enter */
	static void type(ToolHarness h, String... values)
	{
		var fields = Arrays.stream(((Container)h.comp.getComponent(0)).getComponents()).filter(c -> c instanceof JTextField).toList();
		for (int i = 0; i < values.length; i++)
			((JTextField)fields.get(i)).setText(values[i]);
		((JTextField)fields.get(values.length - 1)).postActionEvent();
	}

	@Test
	void clicksAndTypedValuesBecomePointsThatUndoAndRedo()
	{
		ToolHarness h = new ToolHarness();
		PointTool tool = new PointTool(h);
		tool.activate();
		MouseHistory history = tool.getMouseHistory();
		h.mouse(MOUSE_MOVED, h.window(p(1, 1, 0)), NOBUTTON, 0);
		type(h, "4", "5", "0");
		assertEquals(List.of(p(4, 5, 0)), history.getCommittedPoints());
		h.mouse(MOUSE_MOVED, h.window(p(4, 9, 0)), NOBUTTON, 0);
		type(h, "2"); // towards the cursor
		assertTrue(p(4, 7, 0).epsilonEquals(history.getLastCommitted(), 0.02));
		h.drag(BUTTON1, 0, h.window(p(-3, 2, 0)));
		assertTrue(p(-3, 2, 0).epsilonEquals(history.getLastCommitted(), 0.02));

		h.key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals(2, history.committedSize());
		h.key(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
		assertEquals(3, history.committedSize());
		h.key(KeyEvent.VK_ESCAPE, 0);
		assertEquals(List.of(tool), h.ended);
	}

	@Test
	void theMenuListsTheConstraintsAndCtrlCyclesThem()
	{
		ToolHarness h = new ToolHarness();
		PointTool tool = new PointTool(h);
		SnapConstraintMenuBuilder snaps = new SnapConstraintMenuBuilder("Plane", WorkingPlaneConstraintGen.INSTANCE,
				"Along x", new LineConstraint(p(0, 0, 0), new Vector3d(1, 0, 0)));
		tool.setMenuBuilder("Menu.Snap", new CameraMenuBuilder(snaps, null));
		tool.addToggleListener(t -> snaps.toggleCurrentConstraint(t));
		tool.activate();
		JPopupMenu menu = tool.buildFullMenu();
		assertEquals(List.of("Cancel", "Plane", "Along x"), Arrays.stream(menu.getComponents()).filter(c -> c instanceof AbstractButton).map(c -> ((AbstractButton)c).getText()).toList());
		assertTrue(((AbstractButton)menu.getComponent(2)).isSelected());

		((AbstractButton)menu.getComponent(3)).doClick();
		h.drag(BUTTON1, 0, h.window(p(3, 2, 0)));
		assertTrue(p(3, 0, 0).epsilonEquals(tool.getMouseHistory().getLastCommitted(), 0.02));
		h.key(KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK);
		assertSame(WorkingPlaneConstraintGen.INSTANCE, tool.getConstraintGen());
		((AbstractButton)menu.getComponent(0)).doClick();
		assertEquals(List.of(tool), h.ended);

		tool = new PointTool(new ToolHarness(new PerspectiveCamera(45, 0.1, 1000)));
		tool.setMenuBuilder("Menu.Snap", new CameraMenuBuilder(snaps, null));
		assertEquals(1, tool.buildFullMenu().getComponentCount()); // Cancel
	}

	static class XformMgr implements ITransformMgr
	{
		IDOF dof;
		ITransform xform;
		boolean committed;

		public boolean getCopyMode() { return false; }
		public void setCopyMode(boolean copyMode) { }
		public boolean isTransforming() { return xform != null; }
		public boolean isTransforming(Object obj) { return false; }
		public Object getProxySource(Object obj) { return obj; }
		public IDOF getDOF() { return dof; }
		public void modify(IntFunction<ITransform> xforms) { xform = xforms.apply(0); }
		public boolean isTransformValid() { return !xform.isIdentity(); }
		public void commit(Runnable finish) { committed = true; finish.run(); }
		public void cancel() { }
	}

	/** Clicks at the origin, moves to (2, 0, 0) and clicks there */
	static XformMgr mirror(IDOF dof)
	{
		ToolHarness h = new ToolHarness();
		XformMgr mgr = new XformMgr();
		mgr.dof = dof;
		MirrorTool tool = new MirrorTool(h, mgr, new ModelScene(h.camera), null, new Hook());
		tool.activate();
		h.drag(BUTTON1, 0, h.window(p(0, 0, 0)));
		h.mouse(MOUSE_MOVED, h.window(p(2, 0, 0)), NOBUTTON, 0);
		assertFalse(mgr.committed);
		h.drag(BUTTON1, 0, h.window(p(2, 0, 0)));
		assertTrue(mgr.committed);
		assertEquals(List.of(tool), h.ended);
		return mgr;
	}

	@Test
	void twoPointsMirrorAcrossTheirPlaneUnlessTheDofForbidsIt()
	{
		Point3d q = p(1, 1, 5);
		mirror(IDOF.FREE).xform.getInfo().getMatrix().transform(q);
		assertTrue(p(1, -1, 5).epsilonEquals(q, 0.05));
		assertTrue(mirror(IDOF.NONE).xform.isIdentity());
	}
}
