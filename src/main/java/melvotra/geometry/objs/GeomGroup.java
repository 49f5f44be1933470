/*
 * Combines a list of child geometries into one geometry by passing each query to every child and
 * joining the results. Primitive indices run across the whole group: each child's indices are
 * shifted by the total primitive count of the children before it, so pickBox, pickPoints, find and
 * iteratePrimTypes all report positions in one continuous range. Transforming or optimizing builds
 * a new group through newGroup and leaves this instance unchanged. Manipulation handles come only
 * from a group with at most one child, and each Handle puts the edited child into a copy of the
 * child list to make a new group.
 */
package melvotra.geometry.objs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.CachedValue;
import melvotra.util.MutableInt;
import melvotra.util.Pair;
import melvotra.util.theUtil;

/**
 * Simple group of geometry.
 */
public class GeomGroup implements IGeom, IManipulatable {
    private static final long serialVersionUID = 1L;

    public final List<IGeom> children;
    /**
     * Start index of each child's primitives, computed once per instance, so it assumes the
     * children and their primitive counts don't change after first use. It is transient and is
     * rebuilt lazily after deserialization.
     */
    private transient CachedValue<int[]> d_primOffsets = new CachedValue<>();

    public GeomGroup(Collection<? extends IGeom> children) {
	this.children = new ArrayList<>(children);
    }

    /**
     * Deserialization runs no field initializers for this class, so the transient cache would be
     * null without this reassignment.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	d_primOffsets = new CachedValue<>();
    }

    /**
     * Children are compared by identity, so the original group is returned unless at least one
     * child's optimize gave back a different object.
     */
    @Override
    public GeomGroup optimize(IPointOptimizer pool) {
	boolean modified = false;
	List<IGeom> nchildren = new ArrayList<>(children.size());
	for (int i = 0; i < children.size(); i++) {
	    IGeom child = children.get(i);
	    IGeom nchild = child.optimize(pool);
	    nchildren.add(nchild);
	    modified |= (child != nchild);
	}

	return (modified ? newGroup(nchildren) : this);
    }

    /**
     * Passing this group's own list returns this instance. Any other collection is copied into a
     * new group.
     */
    public GeomGroup newGroup(Collection<? extends IGeom> children) {
	if (children == this.children)
	    return this;
	return new GeomGroup(children);
    }

    @Override
    public AABox getBoundingBox(AABox aabb) {
	for (int i = 0; i < children.size(); i++) {
	    children.get(i).getBoundingBox(aabb);
	}
	return aabb;
    }

    /**
     * The LinkedHashSet drops duplicate child DOFs, so children that share one DOF object let
     * IDOF.group return that single DOF instead of a composite.
     */
    @Override
    public IDOF getDOF() {
	Set<IDOF> dofs = new LinkedHashSet<>();
	for (IGeom child : children) {
	    dofs.add(child.getDOF());
	}
	return IDOF.group(dofs);
    }

    @Override
    public IDOF getRetainingDOF() {
	Set<IDOF> dofs = new LinkedHashSet<>();
	for (IGeom child : children) {
	    dofs.add(child.getRetainingDOF());
	}
	return IDOF.group(dofs);
    }

    @Override
    public IGeom transform(TransformInfo ti, int options) {
	if (ti.isIdentity()) {
	    return this;
	}

	List<IGeom> newList = new ArrayList<>(children.size());
	for (IGeom child : children)
	    newList.add(child.transform(ti, options));
	return newGroup(newList);
    }

    /**
     * Only a group with exactly one child can be manifold, and then only when that child is; empty
     * and multi-child groups never are.
     */
    @Override
    public boolean isManifold() {
	return ((children.size() == 1) && children.get(0).isManifold());
    }

    @Override
    public boolean canBeMadeManifold() {
	return isManifold() || ((children.size() == 1) && children.get(0).canBeMadeManifold());
    }

    /**
     * canBeMadeManifold guarantees exactly one child here, so the group is replaced by that
     * child's result.
     */
    @Override
    public Pair<IGeom, IntUnaryOperator> makeManifold() {
	if (!canBeMadeManifold()) {
	    return null;
	}
	return children.get(0).makeManifold();
    }

    @Override
    public boolean canExplode() {
	return !children.isEmpty();
    }

    @Override
    public int getNumPrims(int types) {
	int count = 0;
	for (int i = 0; i < children.size(); i++) {
	    count += children.get(i).getNumPrims(types);
	}
	return count;
    }

    /**
     * Returns the primitive types starting at the global index offset. A single child needs no
     * translation and gets offset as it is. With several children, the start child is located in
     * the offset table, followed by the iterators of the later children.
     */
    @Override
    public Iterator<Byte> iteratePrimTypes(int offset) {
	if (children.isEmpty()) {
	    return Collections.emptyIterator();
	}

	if (children.size() == 1) {
	    return children.get(0).iteratePrimTypes(offset);
	}

	int[] offsets = getOffsets();
	int ix;
	if (offset == 0) {
	    ix = 0;
	} else {
	    // For offsets [0,3,3] (child counts 3,0,2) and offset 4, the search misses with insertion
	    // point 3. The steps below turn that into child 2, which gets local offset 4-3=1.
	    ix = Arrays.binarySearch(offsets, offset);
	    if (ix < 0) {
		ix = (-ix - 1);
		if (ix > 0) {
		    ix--;
		}
	    }
	}

	assert ix < offsets.length;
	final int end = offsets.length - 1;
	// Moves past children with no primitives. For offset 3 the search may land on the empty child
	// 1; because offsets[1]==offsets[2] it advances to child 2.
	while (ix < end && offsets[ix] == offsets[ix + 1]) {
	    ix++;
	}

	// The start child is asked for offset - offsets[ix], and every later child from ix+1 starts at
	// 0.
	return new FlattenIterator<>(theUtil.map(children, c -> c.iteratePrimTypes(0)).listIterator(ix + 1),
		children.get(ix).iteratePrimTypes(offset - offsets[ix]));
    }

    /**
     * Prefix sums of all-type primitive counts. For counts 3,0,2 the result is [0,3,3], and an
     * empty group gives an empty array.
     */
    private int[] getOffsets() {
	return d_primOffsets.get(() -> {
	    int[] offsets = new int[children.size()];

	    if (children.isEmpty()) {
		return offsets;
	    }

	    // fill offsets array
	    int offset = 0;
	    for (int i = 0; i < children.size(); i++) {
		offsets[i] = offset;
		offset += children.get(i).getNumPrims(IPrimitive.ALL_PRIMTYPES);
	    }

	    return offsets;
	});
    }

    @Override
    public boolean isEmpty(boolean accurate) {
	return (children.isEmpty())
		|| children.stream().allMatch(c -> c.isEmpty(accurate));
    }

    @Override
    public Collection<IGeom> explode(Collection<IGeom> prims) {
	prims.addAll(children);
	return prims;
    }

    @Override
    public boolean isAxisAlignedBlock(TransformInfo parentXform) {
	return false;
    }

    /**
     * An empty group counts as a shell. Otherwise one shell child is enough.
     */
    @Override
    public boolean isShell() {
	if (children.isEmpty()) {
	    return true;
	} else {
	    for (int i = 0; i < children.size(); i++) {
		if (children.get(i).isShell()) {
		    return true;
		}
	    }
	    return false;
	}
    }

    /**
     * A single OffsetBoxCollector is reused for all children, with its offset reset before each
     * child, so the indices it collects become global. The visibility source is cut to the child's
     * index range, so each child sees its own primitives from 0.
     */
    @Override
    public void pickBox(Object source, IElemSource<Boolean> visFaceEdges, IIsectFilter filter,
	    ConvexHull region, IBoxCollector isects) throws CancelObjectPicking {
	int poffset = 0;
	OffsetBoxCollector childIsects = new OffsetBoxCollector(isects, 0);
	for (IGeom geom : children) {
	    childIsects.setPrimOffset(poffset);
	    int numChildPrims = geom.getNumPrims(IPrimitive.ALL_PRIMTYPES);
	    IElemSource<Boolean> childVisEdges = visFaceEdges.subset(poffset, numChildPrims);
	    geom.pickBox(source, childVisEdges, filter, region, childIsects);

	    poffset += numChildPrims;
	}
    }

    /**
     * Each child gets a wrapping collector that adds the child's start offset to the indices it
     * reports. With counts 3 and 2, the second child's primitive 1 is reported as 4.
     */
    @Override
    public void pickPoints(IIsectCollector isects, IIsectFilter filter, Object source,
	    IElemSource<Boolean> visFaceEdges, Point3d rayBegin, Vector3d rayDirN, double maxDist,
	    ITest<AABox> tester) {
	int poffset = 0;
	AABox testBox = new AABox();
	for (IGeom geom : children) {
	    // Checks for cancellation before each child so a long pick can stop between children.
	    isects.validate();

	    final int primOffset = poffset;
	    IIsectCollector childIsects = new IIsectCollector() {
		@Override
		public void addNonFace(Object obj, Point3d p, GeomType type, int primIx,
			IPrimElements primElements) {
		    // -1 means no primitive index and is passed on unshifted. Face indices are always
		    // shifted.
		    isects.addNonFace(obj, p, type, (primIx == -1) ? -1 : (primOffset + primIx),
			    primElements);
		}

		@Override
		public void addFace(Object obj, Point3d p, int primIx, Supplier<IFace> getPrim,
			Supplier<Vector3d> getNormal, IPrimElements faceElements) {
		    isects.addFace(obj, p, (primOffset + primIx), getPrim, getNormal, faceElements);
		}

		@Override
		public void addInfinite(Object obj, Point3d p, GeomType type, IPrimitive prim) {
		    isects.addInfinite(obj, p, type, prim);
		}

		@Override
		public void validate() throws CancellationException {
		    isects.validate();
		}
	    };

	    int numChildPrims = geom.getNumPrims(IPrimitive.ALL_PRIMTYPES);
	    testBox.reset();
	    geom.getBoundingBox(testBox);
	    // Children whose bounding box fails the region test are skipped. poffset still advances
	    // afterwards so later children keep correct indices.
	    if (tester.test(testBox).positive) {
		IElemSource<Boolean> childVisEdges = visFaceEdges.subset(poffset, numChildPrims);
		geom.pickPoints(childIsects, filter, source, childVisEdges, rayBegin, rayDirN,
			maxDist, tester);
	    }

	    poffset += numChildPrims;
	}
    }

    /**
     * The running offset is held in a MutableInt because the lambda cannot capture a changing
     * local. The lambda reads it when it marks each found primitive, and a primIx of -1 stays -1.
     */
    @Override
    public void find(ITest<AABox> tester, IResult<? super FoundPrimitive> result) {
	MutableInt ixOffset = new MutableInt(0);
	for (IGeom geom : children) {
	    IResult<FoundPrimitive> childResult = (foundPrim, ctmt) -> result.mark(
		    new FoundPrimitive((foundPrim.primIx == -1) ? -1 : ixOffset.val + foundPrim.primIx, foundPrim.prim), ctmt);

	    geom.find(tester, childResult);

	    ixOffset.val += geom.getNumPrims(IPrimitive.ALL_PRIMTYPES);
	}
    }

    @Override
    public void getAll(IResult<? super IPrimitive> result) {
	for (IGeom geom : children) {
	    geom.getAll(result);
	}
    }

    /**
     * A group with zero children produces no handles. A group with one child wraps that child's
     * handles.
     */
    @Override
    public void generateManipHandles(Consumer<? super IHandle> handles) {
	if (children.size() > 1) {
	    // no handles when there is more than one child
	    return;
	}

	for (int i = 0; i < children.size(); i++) {
	    generateManipHandles(i, handles);
	}
    }

    protected void generateManipHandles(final int childIx, Consumer<? super IHandle> handles) {
	IGeom child = children.get(childIx);
	if (child instanceof IManipulatable) {
	    ((IManipulatable) child)
		    .generateManipHandles(
			    (handle) -> handles.accept(new Handle(GeomGroup.this, childIx, handle)));
	}
    }

    /**
     * Wraps a child's handle so each edit of the child yields a new group with only that child
     * replaced. begin must run before modify or end, because those use the child-list copy it
     * creates. Equality compares the child index and the wrapped handle, not the owning group.
     */
    protected static class Handle implements IHandle {
	private GeomGroup d_geom;
	private final int d_ix;
	private final IHandle d_handle;
	private List<IGeom> t_children;

	public Handle(GeomGroup geom, int childIx, IHandle handle) {
	    d_geom = geom;
	    d_ix = childIx;
	    d_handle = handle;
	}

	@Override
	public boolean equals(Object obj) {
	    return (obj == this)
		    || ((obj instanceof Handle) && (((Handle) obj).d_ix == d_ix)
			    && ((Handle) obj).d_handle.equals(d_handle));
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
	    // Snapshots the current children. Each modify writes into this copy, and the GeomGroup
	    // constructor copies it again, so groups already returned are not changed later.
	    t_children = new ArrayList<>(d_geom.children);
	    d_handle.begin(handleLoc, constraint);
	}

	@Override
	public Object modify(Point3d newLoc) throws ManipException {
	    Object mod = d_handle.modify(newLoc);
	    // d_geom always holds the latest group, so the next step and end build on it.
	    d_geom = modify(mod);
	    return d_geom;
	}

	@Override
	public Object end() {
	    d_geom = modify(d_handle.end());
	    t_children = null;
	    return d_geom;
	}

	/**
	 * Only an IGeom result replaces the child. Any other result keeps the current group.
	 */
	private GeomGroup modify(Object mod) {
	    if (mod instanceof IGeom) {
		t_children.set(d_ix, (IGeom) mod);
		return d_geom.newGroup(t_children);
	    } else {
		return d_geom;
	    }
	}
    }
}
