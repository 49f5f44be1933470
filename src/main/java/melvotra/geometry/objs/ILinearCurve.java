/*
 * Adds vertex access, closing and per-vertex editing to curves made of straight segments. Editing
 * works through one Handle per vertex. begin snapshots all vertices, each modify replaces one
 * vertex and builds a new curve with newCurve, and end drops the snapshot and returns the last
 * curve.
 */
package melvotra.geometry.objs;

import java.util.function.Consumer;

import javax.vecmath.Point3d;

import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

public interface ILinearCurve extends ICurve, IManipulatable {

    public int getNumVerts();

    public Point3d getVert(int ix);

    @Override
    public ILinearCurve transform(TransformInfo ti, int options);

    @Override
    public ILinearCurve optimize(IPointOptimizer pool);

    public ILinearCurve newCurve(Point3d... points);

    @Override
    public ILinearCurve reverse();

    /**
     * A curve is closed this way only when it has more than two vertices and the first equals the
     * last. For A,B,A the result is a ClosedLinearCurve around this curve. Curves that don't
     * qualify give null.
     */
    @Override
    default ICurve close() {
	if (isClosed()) {
	    return this;
	}

	// if first and last are equal, consider it closed
	if (getNumVerts() > 2 && getVert(0).equals(getVert(getNumVerts() - 1))) {
	    return new ClosedLinearCurve(this);
	} else {
	    return null;
	}
    }

    @Override
    default void generateManipHandles(Consumer<? super IHandle> handles) {
	for (int i = 0; i < getNumVerts(); i++) {
	    handles.accept(new Handle(this, i));
	}
    }

    static class Handle implements IHandle {

	private ILinearCurve d_geom;
	private final int d_ix;
	private Point3d[] t_verts;

	public Handle(ILinearCurve geom, int ix) {
	    d_geom = geom;
	    d_ix = ix;
	}

	/**
	 * Equality and hash use only the vertex index, so handles for the same index on different
	 * curves are equal.
	 */
	@Override
	public boolean equals(Object obj) {
	    return (obj == this) || ((obj instanceof Handle) && (((Handle) obj).d_ix == d_ix));
	}

	@Override
	public int hashCode() {
	    return d_ix;
	}

	@Override
	public IGeomNode getGeom() {
	    return GeomNodeUtil.newNode(new Point(d_geom.getVert(d_ix)));
	}

	@Override
	public Pair<SnapMode, IIsectFilter> getPickFilter() {
	    return null;
	}

	@Override
	public ISnapConstraint getConstraint(Point3d handleLoc) {
	    return null;
	}

	/**
	 * begin must precede modify, which writes into this snapshot.
	 */
	@Override
	public void begin(Point3d handleLoc, ISnapConstraint constraint) {
	    t_verts = new Point3d[d_geom.getNumVerts()];
	    for (int i = 0; i < t_verts.length; i++) {
		t_verts[i] = d_geom.getVert(i);
	    }
	}

	@Override
	public Object modify(Point3d newLoc) throws ManipException {
	    // Only vertex d_ix changes; the other vertices keep their values from begin.
	    t_verts[d_ix] = newLoc;
	    d_geom = d_geom.newCurve(t_verts);
	    return d_geom;
	}

	@Override
	public Object end() {
	    t_verts = null;
	    return d_geom;
	}
    }
}
