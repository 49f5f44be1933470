package melvotra.scene3d.navtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.Inter3D;

class NavtoolsTest
{
	/** Records which events reach it */
	static class Recorder extends AToolFunction<CursorTool>
	{
		final String name;
		final List<String> log;
		boolean zoomAboutPoint = true;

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
}
