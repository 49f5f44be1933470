package melvotra.scene3d.manip;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IBoxCollector;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IPickable;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * The handles of one manipulated object, as a handle display manager shows them. Each handle can also be
 * picked on its own. While a handle is dragged, the group shows the object's geometry as the drag leaves it.
 */
public class HandleGroup implements IDisplayableGeomSrc {
	private static final IPrimProps HANDLE_PROPS = new IPrimProps.Vertex(Color.YELLOW, 8);
	private static final IPrimProps PREVIEW_PROPS = new IPrimProps.GenericProps(Color.YELLOW, null, 1, -1, 8, 1);

	private final IMutableGeomSrc d_obj;
	private final List<Handle> d_handles;
	private IGeomNode d_preview;
	private boolean d_visible = true;

	/** Makes the handles of the object's present geometry. */
	public HandleGroup(IMutableGeomSrc obj) {
		d_obj = obj;
		List<Handle> handles = new ArrayList<>();
		obj.getGeom().generateManipHandles(handle -> handles.add(new Handle(this, handle)));
		d_handles = Collections.unmodifiableList(handles);
	}

	/** @return the object whose handles these are */
	public IMutableGeomSrc getManipObj() {
		return d_obj;
	}

	public List<Handle> getHandles() {
		return d_handles;
	}

	/** Shows the geometry as a drag leaves it in place of the handles; null shows the handles again. */
	void setPreview(IGeomNode node) {
		d_preview = node;
	}

	@Override
	public AABox getBounds() {
		return getDisplayGeom(null).node.getBoundingBox(new AABox());
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		if (d_preview != null) {
			return new DisplayGeom(d_preview, PREVIEW_PROPS);
		}
		List<IGeomNode> nodes = new ArrayList<>(d_handles.size());
		for (Handle handle : d_handles) {
			nodes.add(handle.getGeom());
		}
		return new DisplayGeom(GeomNodeUtil.newNode(nodes), HANDLE_PROPS);
	}

	@Override
	public boolean isVisible() {
		return d_visible;
	}

	@Override
	public void setVisible(boolean visible) {
		d_visible = visible;
	}

	/**
	 * A handle of the group: it drags as the handle of the geometry it stands for, and shows and is picked on its
	 * own.
	 */
	public static class Handle implements IHandle, IDisplayableGeomSrc, IPickable {
		private final HandleGroup d_group;
		private final IHandle d_handle;

		Handle(HandleGroup group, IHandle handle) {
			d_group = group;
			d_handle = handle;
		}

		public HandleGroup getGroup() {
			return d_group;
		}

		@Override
		public IGeomNode getGeom() {
			return d_handle.getGeom();
		}

		@Override
		public Pair<SnapMode, IIsectFilter> getPickFilter() {
			return d_handle.getPickFilter();
		}

		@Override
		public ISnapConstraint getConstraint(Point3d handleLoc) {
			return d_handle.getConstraint(handleLoc);
		}

		@Override
		public void begin(Point3d handleLoc, ISnapConstraint constraint) {
			d_handle.begin(handleLoc, constraint);
		}

		@Override
		public Object modify(Point3d newLoc) throws ManipException {
			return d_handle.modify(newLoc);
		}

		@Override
		public Object end() {
			return d_handle.end();
		}

		@Override
		public AABox getBounds() {
			return getGeom().getBoundingBox(new AABox());
		}

		@Override
		public DisplayGeom getDisplayGeom(IDisplayProps props) {
			return new DisplayGeom(getGeom(), HANDLE_PROPS);
		}

		@Override
		public boolean isVisible() {
			return d_group.isVisible();
		}

		@Override
		public void setVisible(boolean visible) {
			d_group.setVisible(visible);
		}

		@Override
		public void pickPoints(IIsectCollector isects, IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN,
				double maxDist, ITest<AABox> tester) {
			IPickable.pickPoints(this, () -> getDisplayGeom(null), isects, filter, rayBegin, rayDirN, maxDist, tester);
		}

		@Override
		public void pickBox(IBoxCollector result, IIsectFilter filter, ConvexHull region) {
			IPickable.pickBox(this, () -> getDisplayGeom(null), result, filter, region);
		}

		@Override
		public void getAll(Consumer<Object> result, IIsectFilter filter) {
			IPickable.getAll(this, result, filter);
		}
	}
}
