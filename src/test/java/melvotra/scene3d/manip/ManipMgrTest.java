package melvotra.scene3d.manip;

import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.PolyUtil;
import melvotra.geometry.objs.node.*;
import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.navtools.*;
import melvotra.scene3d.transformpreview.TransformPreviewTest.Disp;
import melvotra.util.Events;
import melvotra.util.IEventRecord;

class ManipMgrTest
{
	/** An object of the model; a change of its geometry is an event */
	static class Obj implements IMutableGeomSrc
	{
		final Events events;
		IGeomNode geom;

		Obj(Events events, IGeomNode geom) { this.events = events; this.geom = geom; }
		public IGeomNode getGeom() { return geom; }
		public void setGeom(IGeomNode geom) { this.geom = geom; events.changed(this); }
	}

	@Test
	void aSelectedPolygonShowsHandlesAndAVertexDragCommitsTheMovedPolygon()
	{
		ToolHarness h = new ToolHarness();
		Events events = new Events();
		Set<Object> selected = new HashSet<>();
		Obj quad = new Obj(events, GeomNodeUtil.newNode(PolyUtil.newPoly(p(0, 0, 0), p(2, 0, 0), p(2, 2, 0), p(0, 2, 0))));
		Disp<Object> disp = new Disp<>();
		Disp<HandleGroup> handleDisp = new Disp<>();
		disp.addDisplays(List.of(quad));
		ManipMgr mgr = new ManipMgr(events, null, disp, handleDisp, new ManipMgr.IAppHook()
		{
			public void updateVisibilityIfNeeded(Events evts, IDisplayMgr<HandleGroup> m) { }
			public void addSearch(IDisplayableGeomSrc obj) { h.sources.add(obj); }
			public void removeSearch(IDisplayableGeomSrc obj) { h.sources.remove(obj); }
			public <T> boolean isSelectionEvent(IEventRecord<T> evts) { return evts.containsChange("selection"); }
			public boolean isResetEvent(Events evts) { return false; }
			public <T> Set<T> getSelected(Class<T> type) { return selected.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toSet()); }
		});
		// the program commits the geometry of a drag to the object
		List<ManipEvent> manips = new ArrayList<>();
		mgr.addListener(evt -> {
			manips.add(evt);
			if (evt.isCommitted())
				mgr.getCurrentManipObj().setGeom(evt.getNewNode());
		});
		selected.add(quad);
		events.changed(h, "selection");
		assertSame(quad, mgr.getCurrentManipObj());
		assertEquals(5, mgr.getCurrentHandles().size()); // four vertices and the face
		assertEquals(Set.of(mgr.getCurrentHandles().get(0).getGroup()), handleDisp.inScene);

		new CursorTool(h, mgr.newManipFunc(new DragFunc<>())).activate();
		h.drag(MouseEvent.BUTTON1, 0, h.window(p(2, 2, 0)), h.window(p(2.5, 3, 0)), h.window(p(3, 4, 0)));
		assertEquals(List.of(ManipEvent.Type.MANIP_STARTED, ManipEvent.Type.MANIP_ENDED), manips.stream().map(ManipEvent::getType).toList());
		assertTrue(manips.get(1).isCommitted());
		IPolygon moved = (IPolygon)quad.getGeom().getLocalGeom();
		assertTrue(p(3, 4, 0).epsilonEquals(moved.getPoint(0, 2), 0.02));
		assertEquals(p(2, 0, 0), moved.getPoint(0, 1));
		// the quad shows again, with the handles of its new geometry
		assertEquals(Set.of(quad), disp.inScene);
		assertTrue(p(3, 4, 0).epsilonEquals(mgr.getCurrentHandles().get(2).getBounds().getMin(), 0.02));

		selected.clear();
		events.changed(h, "selection");
		assertEquals(Set.of(), handleDisp.displays);
		assertEquals(List.of(), h.sources);
	}
}
