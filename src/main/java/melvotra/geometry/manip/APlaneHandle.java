package melvotra.geometry.manip;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.LineConstraint;
import melvotra.util.Pair;

/**
 * A handle that pushes or pulls a plane of the geometry: the drag runs along the
 * plane normal, and the distance moved along it is the offset given to
 * {@link #modify(IGeom, double)}.
 */
public abstract class APlaneHandle<G extends IGeom> implements IHandle {
	private G d_geom;
	private G t_origGeom;
	private Point3d t_beginLoc;
	private Vector3d t_normal;

	public APlaneHandle(G geom) {
		d_geom = geom;
	}

	/** Handles of the same kind are equal; subclasses add what tells theirs apart */
	@Override
	public boolean equals(Object obj) {
		return (obj == this) || ((obj != null) && (obj.getClass() == getClass()));
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	/** @return the geometry as the drag left it so far */
	public IGeom getManipGeom() {
		return d_geom;
	}

	/** @return the normal of the plane that the handle moves */
	protected abstract Vector3d getPlaneNormal(G geom);

	/** @return the original geometry with its plane moved by offset along the unit normal */
	protected abstract G modify(G origGeom, double offset);

	@Override
	public Pair<SnapMode, IIsectFilter> getPickFilter() {
		return null;
	}

	@Override
	public ISnapConstraint getConstraint(Point3d handleLoc) {
		return new LineConstraint(new Point3d(handleLoc), getPlaneNormal(d_geom));
	}

	@Override
	public void begin(Point3d handleLoc, ISnapConstraint constraint) {
		t_origGeom = d_geom;
		t_beginLoc = new Point3d(handleLoc);
		t_normal = new Vector3d(getPlaneNormal(d_geom));
		if (!Util3D.safeNormalize(t_normal, 1e-12))
			t_normal = null;
	}

	@Override
	public Object modify(Point3d newLoc) throws ManipException {
		if (t_normal == null)
			throw new ManipException();	// no plane to move, or no drag begun
		double offset = Util3D.vector(t_beginLoc, newLoc).dot(t_normal);
		d_geom = modify(t_origGeom, offset);
		return d_geom;
	}

	@Override
	public Object end() {
		t_origGeom = null;
		t_beginLoc = null;
		t_normal = null;
		return d_geom;
	}
}
