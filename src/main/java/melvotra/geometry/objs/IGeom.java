package melvotra.geometry.objs;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.IntUnaryOperator;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.Pair;

/**
 * Represents a geometric entity such as a collection of primitive points,
 * lines, and shapes.
 */
public interface IGeom extends Serializable {

    public static final IPrimElements NO_ELEMENTS = IPrimElements.NONE;

    /**
     * Optimize representation and calculations.
     * An optimized object is immutable.
     * Optimized objects behave identically to non-optimized objects.
     */
    public IGeom optimize(IPointOptimizer pool);

    /**
     * Grows the given box by this geometry and returns it. Callers reset the box first when they
     * need this geometry's bounds alone.
     */
    public AABox getBoundingBox(AABox aabb);

    public IDOF getDOF();

    /**
     * Get the DOF for a transform that retains the object.
     * @return DOF or null if retain is not possible.
     */
    public IDOF getRetainingDOF();

    public static final int XOPT_RETAIN_TYPE = 1;

    /**
     * Transform this geometry.
     */
    public IGeom transform(TransformInfo ti, int options);

    public boolean isAxisAlignedBlock(TransformInfo parentXform);

    /**
     * @return True if any geometry is part of the shell of this object.
     */
    public boolean isShell();

    /**
     * Get the number of primitives in this object.
     * 
     * @param types
     * @return
     */
    public int getNumPrims(int types);

    /**
     * For all primitives, iterate over their flags field.
     */
    public Iterator<Byte> iteratePrimTypes(int offset);

    /**
     * Determine if the geometry is empty.
     */
    public default boolean isEmpty(boolean accurate) {
	// The fast check only compares against EmptyGeom.INSTANCE, so it can return false for geometry
	// that has no primitives.
	if (accurate)
	    return getNumPrims(IPrimitive.ALL_PRIMTYPES) == 0;
	else
	    return this == EmptyGeom.INSTANCE;
    }

    /**
     * @return true if this object contains primitives that can be individually
     * picked.
     */
    public boolean canExplode();

    /**
     * Split this object into individually pickable primitive objects.
     * 
     * @param geoms
     * @return
     */
    public Collection<IGeom> explode(Collection<IGeom> geoms);

    /**
     * 
     * Pick points from this object.
     * 
     * @param isects Collector of pick results
     * @param filter
     * @param source Generated object, such as an image, with info about the query.
     * @param visFaceEdges Face edge visibility information, which matches the primitive indices.
     * @param rayBegin Pick ray start
     * @param rayDirN Pick ray direction, normalized.
     * @param maxDist Pick ray distance beyond which intersections will be culled.
     * @param tester Rectangular region test (in 3D space) - the pick ray is clipped to the region. For testing if the geometry overlaps with this box.
     */
    public void pickPoints(IIsectCollector isects, IIsectFilter filter, Object source,
			   IElemSource<Boolean> visFaceEdges, Point3d rayBegin, Vector3d rayDirN, double maxDist,
			   ITest<AABox> tester);

    /**
     * Calculate all edges of all elements of shapes that intersect with the region.
     * 
     * @param visFaceEdges
     * @param filter Identify point/line/face geometries.
     * @param region
     * @param isects
     * @throws melvotra.scene3d.picking.CancelObjectPicking
     */
    public void pickBox(Object source, IElemSource<Boolean> visFaceEdges, IIsectFilter filter, ConvexHull region, IBoxCollector isects) throws CancelObjectPicking;

    /**
     * Find all primitives that satisfy the given tests.
     * @param result
     */
    public void find(ITest<AABox> tester, IResult<? super FoundPrimitive> result);

    /**
     * Get all primitives.
     * @param result
     */
    public void getAll(IResult<? super IPrimitive> result);

    /**
     * primIx is -1 when no index applies. Groups shift only non-negative indices.
     */
    public static class FoundPrimitive {

	public final int primIx;
	public final IPrimitive prim;

	public FoundPrimitive(int primIx, IPrimitive prim) {
	    this.primIx = primIx;
	    this.prim = prim;
	}
    }

    public default boolean getBakeTransform() {
	return false;
    }

    public default boolean isManifold() {
	return false;
    }

    public default boolean canBeMadeManifold() {
	return isManifold();
    }

    /**
     * Already manifold gives this with an identity index map. Otherwise the result is null.
     */
    public default Pair<IGeom, IntUnaryOperator> makeManifold() {
	if (isManifold()) {
	    return new Pair<>(this, i -> i);
	} else {
	    return null;
	}
    }
}
