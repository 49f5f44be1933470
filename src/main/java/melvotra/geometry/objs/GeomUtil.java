package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;

/**
 * Static helpers on geometry and on the transforms it takes.
 */
public class GeomUtil {

    /** Bit set in an entry of {@link #getAxisPermutation} when the axis is mirrored */
    static final int AXIS_NEGATED = 4;

    private GeomUtil() {
    }

    /**
     * @return true if the rotation part of the transform is a signed permutation
     * up to scale: only 90 degree steps about the X, Y or Z axis (with mirroring).
     */
    public static boolean isAxisAligned(TransformInfo ti, double tol) {
	return ti.isIdentity() || getAxisPermutation(ti.getMatrix(), tol) != null;
    }

    /**
     * @return true if the transform only translates and scales by positive
     * factors: no rotation and no mirroring.
     */
    public static boolean isTranslateScaleOnly(TransformInfo ti, double tol) {
	if (ti.isIdentity()) {
	    return true;
	}
	int[] perm = getAxisPermutation(ti.getMatrix(), tol);
	if (perm == null) {
	    return false;
	}
	for (int c = 0; c < 3; c++) {
	    if (perm[c] != c) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Where the matrix sends each axis. Entry c holds the axis (0-2) that axis c
     * becomes, plus {@link #AXIS_NEGATED} if it is reversed.
     * 
     * @return the signed permutation, or null if the matrix is not one up to
     * (non-zero) scale, or is projective.
     */
    static int[] getAxisPermutation(Matrix4d m, double tol) {
	for (int c = 0; c < 3; c++) {
	    if (Math.abs(m.getElement(3, c)) > tol) {
		return null;
	    }
	}
	if (Math.abs(m.getElement(3, 3) - 1) > tol) {
	    return null;
	}

	int[] perm = new int[3];
	boolean[] used = new boolean[3];
	for (int c = 0; c < 3; c++) {
	    // the largest element of the column is the axis it goes to
	    int row = 0;
	    for (int r = 1; r < 3; r++) {
		if (Math.abs(m.getElement(r, c)) > Math.abs(m.getElement(row, c))) {
		    row = r;
		}
	    }
	    double scale = Math.abs(m.getElement(row, c));
	    if (!(scale > 0) || used[row]) {
		return null;
	    }
	    for (int r = 0; r < 3; r++) {
		if (r != row && Math.abs(m.getElement(r, c)) > tol * scale) {
		    return null;
		}
	    }
	    used[row] = true;
	    perm[c] = row | (m.getElement(row, c) < 0 ? AXIS_NEGATED : 0);
	}
	return perm;
    }

    /**
     * @return all objects of the given type that the geometry explodes into,
     * recursively (the geometry itself if it has that type).
     */
    public static <T> Collection<T> explode(IGeom geom, Class<T> type) {
	List<T> result = new ArrayList<>();
	explode(geom, type, result);
	return result;
    }

    private static <T> void explode(IGeom geom, Class<T> type, Collection<T> result) {
	if (type.isInstance(geom)) {
	    result.add(type.cast(geom));
	} else if (geom.canExplode()) {
	    for (IGeom part : geom.explode(new ArrayList<>())) {
		if (part != geom) {
		    explode(part, type, result);
		}
	    }
	}
    }

    /**
     * @return one geometry for the list: {@link EmptyGeom} for none, the
     * geometry itself for one, else a {@link GeomGroup}.
     */
    public static IGeom group(List<IGeom> geoms) {
	if (geoms.isEmpty()) {
	    return EmptyGeom.INSTANCE;
	} else if (geoms.size() == 1) {
	    return geoms.get(0);
	} else {
	    return new GeomGroup(geoms);
	}
    }

    /**
     * Replaces proxies by the geometry they wrap, in groups too. The primitives,
     * and so their indexes, stay the same.
     * 
     * @return the same instance if nothing changed.
     */
    public static IGeom solidify(IGeom geom) {
	if (geom instanceof IProxyGeom) {
	    return solidify(((IProxyGeom) geom).getBase());
	} else if (geom instanceof GeomGroup) {
	    GeomGroup group = (GeomGroup) geom;
	    boolean modified = false;
	    List<IGeom> children = new ArrayList<>(group.children.size());
	    for (IGeom child : group.children) {
		IGeom schild = solidify(child);
		modified |= (schild != child);
		children.add(schild);
	    }
	    return modified ? group.newGroup(children) : group;
	} else {
	    return geom;
	}
    }

    /**
     * @return the members of the geometry's groups, recursively, in primitive
     * order; the geometry itself if it is not a group.
     */
    public static Iterable<IGeom> flatten(IGeom geom) {
	if (!(geom instanceof GeomGroup)) {
	    return Collections.singletonList(geom);
	}
	List<IGeom> result = new ArrayList<>();
	flatten(geom, result);
	return result;
    }

    private static void flatten(IGeom geom, List<IGeom> result) {
	if (geom instanceof GeomGroup) {
	    for (IGeom child : ((GeomGroup) geom).children) {
		flatten(child, result);
	    }
	} else {
	    result.add(geom);
	}
    }

    /**
     * @return a box that, when points or boxes are added to it, adds them
     * transformed by ti to the given box. The given box itself for the identity.
     */
    public static AABox getBoundsTransformer(TransformInfo ti, AABox bounds) {
	if (ti.isIdentity()) {
	    return bounds;
	}
	return new BoundsTransformer(ti.getMatrix(), bounds);
    }

    private static class BoundsTransformer extends AABox {
	private static final long serialVersionUID = 1L;

	private final Matrix4d d_xform;
	private final AABox d_target;

	BoundsTransformer(Matrix4d xform, AABox target) {
	    d_xform = xform;
	    d_target = target;
	}

	@Override
	public void add(Point3d p) {
	    d_target.add(Util3D.xform(d_xform, p));
	}

	@Override
	public void add(AABox box) {
	    if (box.isValid()) {
		d_target.add(new AABox(box).transformEq(d_xform));
	    }
	}
    }
}
