package melvotra.scene3d.navtools;

import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.Inter3D;
import melvotra.geometry.objs.Quad;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.util.Pair;

class NavtoolsTest
{
	/** Records which events reach it */
	static class Recorder extends AToolFunction<CursorTool>
	{
		final String name;
		final List<String> log;
		boolean zoomAboutPoint = true;
		Pair<SnapMode, IIsectFilter> snapInfo = new Pair<>(SnapMode.NONE, null);

		Recorder(String name, List<String> log)
		{
			this.name = name;
			this.log = log;
		}

		@Override public Cursor getCursor(CursorTool tool) { return null; }
		@Override public void mousePressed(CursorTool tool, MouseEvent e) { log.add(name + " press"); }
		@Override public void mouseReleased(CursorTool tool, MouseEvent e) { log.add(name + " release"); }
		@Override public void mouseDragged(CursorTool tool, MouseEvent e) { }
		@Override public void mouseMoved(CursorTool tool, MouseEvent e) { }
		@Override public boolean enableZoomAboutPoint(CursorTool tool) { return zoomAboutPoint; }
		@Override public Pair<SnapMode, IIsectFilter> getSnapInfo(CursorTool tool) { return snapInfo; }
	}

	static CursorTool start(ToolHarness h, IToolFunction<CursorTool> func)
	{
		CursorTool tool = new CursorTool(h, func);
		tool.activate();
		return tool;
	}

	/** the point of the ground seen at a window point */
	static Point3d ground(ToolHarness h, Point p)
	{
		Point2d sc = h.view.windowScreenToViewScreen(p);
		Point3d a = h.view.screenToWorld(sc, 0);
		return Inter3D.linePlaneIntersection(a, melvotra.geometry.Util3D.vector(a, h.view.screenToWorld(sc, 1)),
				h.camera.getRefPlane(), 1e-9);
	}

	@Test
	void panKeepsThePointUnderTheCursor()
	{
		ToolHarness h = new ToolHarness();
		start(h, new DragFunc<>());
		Point3d grabbed = ground(h, new Point(100, 100));
		h.drag(MouseEvent.BUTTON1, 0, new Point(100, 100), new Point(160, 130), new Point(300, 250));
		assertTrue(grabbed.epsilonEquals(ground(h, new Point(300, 250)), 1e-9));
		assertTrue(h.window(grabbed).distance(300, 250) < 1);
	}

	@Test
	void wheelZoomsAboutTheCursorWhenEnabled()
	{
		ToolHarness h = new ToolHarness();
		Recorder func = new Recorder("f", new ArrayList<>());
		start(h, func);
		Point cursor = new Point(200, 150);
		Point3d under = ground(h, cursor);
		double width = h.view.screenToWorld(100, under);
		h.wheel(cursor, -8); // in: 2^(800/800) = twice as large
		assertEquals(width / 2, h.view.screenToWorld(100, under), 1e-9);
		assertTrue(under.epsilonEquals(ground(h, cursor), 1e-9));

		func.zoomAboutPoint = false;
		Point3d centre = ground(h, new Point(400, 299));
		h.wheel(cursor, 8); // out again, about the centre
		assertEquals(width, h.view.screenToWorld(100, under), 1e-9);
		assertTrue(centre.epsilonEquals(ground(h, new Point(400, 299)), 1e-9));
	}

	@Test
	void compositeChoosesTheFunctionOfTheModifiers()
	{
		ToolHarness h = new ToolHarness();
		List<String> log = new ArrayList<>();
		CompositeFunc<CursorTool> composite = new CompositeFunc<>();
		composite.setEventTool(CompositeFunc.NULL_EVENT_GESTURE, new Recorder("drag", log));
		composite.setEventTool(CompositeFunc.ALT_EVENT_GESTURE, new Recorder("altDrag", log));
		composite.setEventTool(CompositeFunc.SHIFT_EVENT_GESTURE, new Recorder("shiftDrag", log));
		composite.setEventTool(CompositeFunc.NULL_EVENT_CLICK, new Recorder("click", log));
		start(h, composite);

		h.drag(MouseEvent.BUTTON1, 0, new Point(10, 10), new Point(50, 50));
		h.drag(MouseEvent.BUTTON1, InputEvent.ALT_DOWN_MASK, new Point(10, 10), new Point(50, 50));
		h.drag(MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK, new Point(10, 10), new Point(50, 50));
		assertEquals(List.of("drag press", "drag release", "altDrag press", "altDrag release", "shiftDrag press", "shiftDrag release"), log);

		// a press and release in place is also a click
		log.clear();
		h.drag(MouseEvent.BUTTON1, 0, new Point(10, 10));
		assertEquals(List.of("drag press", "drag release", "click press", "click release"), log);
	}

	@Test
	void selectionPicksTheNearestOrTheBox()
	{
		ToolHarness h = new ToolHarness();
		ToolHarness.Thing low = new ToolHarness.Thing("low", new Quad(p(0, 0, 0), p(2, 0, 0), p(2, 2, 0), p(0, 2, 0)));
		ToolHarness.Thing high = new ToolHarness.Thing("high", new Quad(p(1, 1, 1), p(3, 1, 1), p(3, 3, 1), p(1, 3, 1)));
		h.things.addAll(List.of(low, high));
		List<Object> selected = new ArrayList<>();
		ISelectionLogic logic = new ISelectionLogic()
		{
			@Override
			public void selectSingle(CursorTool tool, MouseEvent e, Point2d viewPoint, GeomPicker picker)
			{
				Collection<IsectInfo> hits = ISelectionLogic.find(tool, picker, viewPoint, new DefaultFilter(GeomType.FACE));
				selected.add(hits.isEmpty() ? null : hits.iterator().next().obj);
			}

			@Override
			public void selectMultiple(CursorTool tool, MouseEvent e, Point2d start, Point2d end, GeomPicker picker)
			{
				selected.add(ISelectionLogic.find(tool, picker, start, end, new DefaultFilter()));
			}
		};
		start(h, new SelectionFunc(h.picker, logic));

		h.drag(MouseEvent.BUTTON1, 0, h.window(p(1.5, 1.5, 0)));
		h.drag(MouseEvent.BUTTON1, 0, h.window(p(0.5, 0.5, 0)));
		h.drag(MouseEvent.BUTTON1, 0, h.window(p(5, 5, 0)));
		// a box over the corner of the low quad only
		h.drag(MouseEvent.BUTTON1, 0, h.window(p(-1, -1, 0)), h.window(p(0.5, 0.5, 0)));
		// a box over both
		h.drag(MouseEvent.BUTTON1, 0, h.window(p(-1, -1, 0)), h.window(p(4, 4, 0)));
		assertEquals(List.of(high, low, "none", List.of(low), List.of(low, high)),
				selected.stream().map(o -> o == null ? "none" : o instanceof Collection ? new ArrayList<>((Collection<?>)o) : o).toList());
	}

	@Test
	void pointsNearAVertexSnapToIt()
	{
		ToolHarness h = new ToolHarness();
		h.things.add(new ToolHarness.Thing("quad", new Quad(p(0, 0, 0), p(2, 0, 0), p(2, 2, 0), p(0, 2, 0))));
		Recorder func = new Recorder("f", new ArrayList<>());
		func.snapInfo = new Pair<>(SnapMode.FILTERED_ONE_PASS, new DefaultFilter(GeomType.FACE_VERTEX));
		CursorTool tool = start(h, func);

		Point nearCorner = h.window(p(2, 2, 0));
		nearCorner.translate(3, -2);
		h.mouse(MouseEvent.MOUSE_MOVED, nearCorner, MouseEvent.NOBUTTON, 0);
		assertTrue(tool.getP1().isSnapped());
		assertTrue(tool.getP1().getFinalSnapLocation().epsilonEquals(p(2, 2, 0), 1e-9));

		// away from the vertices nothing snaps
		h.mouse(MouseEvent.MOUSE_MOVED, h.window(p(1, 1, 0)), MouseEvent.NOBUTTON, 0);
		assertTrue(tool.getP1().snaps.isEmpty());
	}
}
