package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.APlaneHandle;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;

/**
 * A solid box whose faces are parallel to the axes.
 * 
 * <p>
 * Its 6 primitives are quads, in the order -X, +X, -Y, +Y, -Z, +Z of the box's
 * own axes, counter-clockwise seen from outside. Axis-aligned transforms keep
 * the box: the swizzle then records where each of its own axes went, so that
 * the primitives keep their indexes (and their elements) and their vertex
 * order. For each own axis i, bits 3i..3i+1 hold (world axis - i) mod 3 and bit
 * 3i+2 is set if the axis is reversed; 0 is no change. If cw is set, all faces
 * are wound the other way round as well.
 */
public class AABoxGeom implements IGeom, IManipulatable
{
    private static final long serialVersionUID = 1L;

    private static final double TOLERANCE = 1e-6;
    private static final int NUM_FACES = 6;

    /** Face corners as (own axis + 1, own axis + 2) sides; the max side face, then the min side face */
    private static final int[][] s_maxFaceSides = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
    private static final int[][] s_minFaceSides = { { 0, 0 }, { 0, 1 }, { 1, 1 }, { 1, 0 } };

    public final Point3d min;
    public final Point3d max;
    public final short swizzle;
    public final boolean cw;

    private transient GeomGroup t_faces;

    public AABoxGeom(Point3d min, Point3d max)
    {
        this(min, max, (short)0, false);
    }

    public AABoxGeom(Point3d min, Point3d max, short swizzle, boolean cw)
    {
        this.min = min;
        this.max = max;
        this.swizzle = swizzle;
        this.cw = cw;
    }

    /**
     * @return a box of the same kind with the given state
     */
    public AABoxGeom modify(Point3d min, Point3d max, int swizzle, boolean cw)
    {
        return new AABoxGeom(min, max, (short)swizzle, cw);
    }

    /** @return the world axis that own axis i lies along */
    private int getWorldAxis(int i)
    {
        return (((swizzle >> (3 * i)) & 3) + i) % 3;
    }

    /** @return true if own axis i points the other way in the world */
    private boolean isReversed(int i)
    {
        return ((swizzle >> (3 * i + 2)) & 1) != 0;
    }

    private static short toSwizzle(int[] worldAxes, boolean[] reversed)
    {
        int s = 0;
        for (int i = 0; i < 3; i++)
            s |= (((worldAxes[i] - i + 3) % 3) | (reversed[i] ? 4 : 0)) << (3 * i);
        return (short)s;
    }

    /** @return the face with the given primitive index */
    private Quad getFace(int face)
    {
        int axis = face / 2;
        boolean maxSide = (face % 2) == 1;
        int[][] sides = maxSide ? s_maxFaceSides : s_minFaceSides;
        double[] lo = new double[3];
        double[] hi = new double[3];
        this.min.get(lo);
        this.max.get(hi);

        Point3d[] p = new Point3d[4];
        int[] side = new int[3];
        for (int v = 0; v < 4; v++)
        {
            side[axis] = maxSide ? 1 : 0;
            side[(axis + 1) % 3] = sides[v][0];
            side[(axis + 2) % 3] = sides[v][1];

            double[] c = new double[3];
            for (int i = 0; i < 3; i++)
            {
                int w = getWorldAxis(i);
                c[w] = ((side[i] == 1) != isReversed(i)) ? hi[w] : lo[w];
            }
            p[v] = new Point3d(c);
        }
        Quad quad = new Quad(p[0], p[1], p[2], p[3]);
        return this.cw ? quad.flipOrient() : quad;
    }

    /** @return the faces as a group of quads, in primitive order */
    private GeomGroup getFaces()
    {
        if (this.t_faces == null)
        {
            List<IGeom> faces = new ArrayList<>(NUM_FACES);
            for (int face = 0; face < NUM_FACES; face++)
                faces.add(getFace(face));
            this.t_faces = new GeomGroup(faces);
        }
        return this.t_faces;
    }

    /** @return true if the face lies on the max side of its world axis */
    private boolean isOnWorldMax(int face)
    {
        return ((face % 2) == 1) != isReversed(face / 2);
    }

    /** @return the unit normal of the face, pointing out of the box */
    private Vector3d getFaceNormal(int face)
    {
        double[] n = new double[3];
        n[getWorldAxis(face / 2)] = isOnWorldMax(face) ? 1 : -1;
        return new Vector3d(n);
    }

    /** @return the box with the face moved out by offset; it stops at the opposite face */
    private AABoxGeom offsetFace(int face, double offset)
    {
        int w = getWorldAxis(face / 2);
        double[] lo = new double[3];
        double[] hi = new double[3];
        this.min.get(lo);
        this.max.get(hi);
        if (isOnWorldMax(face))
            hi[w] = Math.max(hi[w] + offset, lo[w]);
        else
            lo[w] = Math.min(lo[w] - offset, hi[w]);
        return modify(new Point3d(lo), new Point3d(hi), this.swizzle, this.cw);
    }

    @Override
    public IGeom optimize(IPointOptimizer pool)
    {
        return this;
    }

    @Override
    public AABox getBoundingBox(AABox aabb)
    {
        aabb.add(this.min);
        aabb.add(this.max);
        return aabb;
    }

    @Override
    public IDOF getDOF()
    {
        return IDOF.FREE;
    }

    @Override
    public IDOF getRetainingDOF()
    {
        return IDOF.ALIGNED;
    }

    @Override
    public IGeom transform(TransformInfo ti, int options)
    {
        if (ti.isIdentity())
            return this;

        Matrix4d xform = ti.getMatrix();
        if ((options & XOPT_RETAIN_TYPE) != 0)
        {
            int[] perm = GeomUtil.getAxisPermutation(xform, TOLERANCE);
            if (perm != null)
            {
                AABox bounds = new AABox();
                bounds.add(Util3D.xform(xform, this.min));
                bounds.add(Util3D.xform(xform, this.max));

                int[] worldAxes = new int[3];
                boolean[] reversed = new boolean[3];
                for (int i = 0; i < 3; i++)
                {
                    int to = perm[getWorldAxis(i)];
                    worldAxes[i] = to & 3;
                    reversed[i] = isReversed(i) != ((to & GeomUtil.AXIS_NEGATED) != 0);
                }
                return modify(bounds.getMin(), bounds.getMax(), toSwizzle(worldAxes, reversed), this.cw);
            }
        }

        // no longer a box: general faces
        return getFaces().transform(ti, options);
    }

    @Override
    public boolean isAxisAlignedBlock(TransformInfo parentXform)
    {
        return GeomUtil.isAxisAligned(parentXform, TOLERANCE);
    }

    @Override
    public boolean isShell()
    {
        // a closed box encloses its volume
        return false;
    }

    @Override
    public boolean isManifold()
    {
        return true;
    }

    @Override
    public int getNumPrims(int types)
    {
        return (types & IPrimitive.FACE) != 0 ? NUM_FACES : 0;
    }

    @Override
    public Iterator<Byte> iteratePrimTypes(int offset)
    {
        // the offset skips that many primitives
        return Collections.nCopies(Math.max(0, NUM_FACES - offset), IPrimitive.FACE).iterator();
    }

    @Override
    public boolean canExplode()
    {
        return true;
    }

    @Override
    public Collection<IGeom> explode(Collection<IGeom> geoms)
    {
        return getFaces().explode(geoms);
    }

    @Override
    public void pickPoints(
            IIsectCollector isects,
            IIsectFilter filter,
            Object source,
            IElemSource<Boolean> visFaceEdges,
            Point3d rayBegin,
            Vector3d rayDirN,
            double maxDist,
            ITest<AABox> tester)
    {
        getFaces().pickPoints(isects, filter, source, visFaceEdges, rayBegin, rayDirN, maxDist, tester);
    }

    @Override
    public void pickBox(
            Object source,
            IElemSource<Boolean> visFaceEdges,
            IIsectFilter filter,
            ConvexHull region,
            IBoxCollector isects) throws CancelObjectPicking
    {
        getFaces().pickBox(source, visFaceEdges, filter, region, isects);
    }

    @Override
    public void find(ITest<AABox> tester, IResult<? super FoundPrimitive> result)
    {
        getFaces().find(tester, result);
    }

    @Override
    public void getAll(IResult<? super IPrimitive> result)
    {
        getFaces().getAll(result);
    }

    @Override
    public void generateManipHandles(Consumer<? super IHandle> handles)
    {
        for (int face = 0; face < NUM_FACES; face++)
            handles.accept(new FaceHandle(this, face));
    }

    /** Pushes or pulls one face along its normal */
    private static class FaceHandle extends APlaneHandle<AABoxGeom>
    {
        private final int d_face;

        public FaceHandle(AABoxGeom geom, int face)
        {
            super(geom);
            this.d_face = face;
        }

        @Override
        public boolean equals(Object obj)
        {
            return super.equals(obj) && obj instanceof FaceHandle
                    && ((FaceHandle)obj).d_face == this.d_face;
        }

        @Override
        public IGeomNode getGeom()
        {
            return GeomNodeUtil.newNode(((AABoxGeom)getManipGeom()).getFace(this.d_face));
        }

        @Override
        protected Vector3d getPlaneNormal(AABoxGeom geom)
        {
            return geom.getFaceNormal(this.d_face);
        }

        @Override
        protected AABoxGeom modify(AABoxGeom origGeom, double offset)
        {
            return origGeom.offsetFace(this.d_face, offset);
        }
    }
}
