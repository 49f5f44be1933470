package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Util3D;

/**
 * A wall: a solid of the given thickness that stands on a reference curve and
 * rises from it by the given height (along +Z).
 * 
 * <p>
 * The wall is a proxy of its solid: along each straight piece of the reference
 * curve a box of 6 quads (bottom, top, then the sides), mitred where the pieces
 * meet.
 */
public class WallGeom extends AProxyGeom
{
    private static final long serialVersionUID = 1L;

    /** Tolerance for the straight pieces of a curved reference */
    private static final double CURVE_TOL = 0.001;

    /** Which side of the reference curve the wall lies on, looking along the curve from above */
    public enum Alignment
    {
        LEFT, RIGHT, CENTER
    }

    public final ICurve refCurve;
    public final Alignment alignment;
    public final double thickness;
    public final double height;
    /** Sideways shift of the wall from the reference curve, positive to the left */
    public final double offset;

    public WallGeom(ICurve refCurve, Alignment alignment, double thickness, double height, double offset)
    {
        this(refCurve, alignment, thickness, height, offset,
                createSolid(refCurve, alignment, thickness, height, offset));
    }

    private WallGeom(ICurve refCurve, Alignment alignment, double thickness, double height, double offset,
            IGeom solid)
    {
        super(solid);
        this.refCurve = refCurve;
        this.alignment = alignment;
        this.thickness = thickness;
        this.height = height;
        this.offset = offset;
    }

    @Override
    protected WallGeom replace(IGeom base)
    {
        return new WallGeom(this.refCurve, this.alignment, this.thickness, this.height, this.offset, base);
    }

    @Override
    public IProxyGeom collapse()
    {
        IGeom base = this.geom;
        while(base instanceof IProxyGeom)
            base = ((IProxyGeom)base).getBase();
        return base == this.geom ? this : replace(base);
    }

    @Override
    public IProxyGeom modify(IGeom newBase)
    {
        return newBase == this.geom ? this : replace(newBase);
    }

    private static IGeom createSolid(ICurve refCurve, Alignment alignment, double thickness, double height,
            double offset)
    {
        List<Point3d> verts = getVerts(refCurve);
        boolean closed = refCurve.isClosed() && verts.size() >= 3;
        if(closed && equal2d(verts.get(0), verts.get(verts.size() - 1)))
            verts.remove(verts.size() - 1);
        int numVerts = verts.size();
        if(numVerts < 2)
            return EmptyGeom.INSTANCE;

        // the wall lies between lo and hi along the left normal of the curve
        double lo, hi;
        switch(alignment)
        {
        case LEFT:
            lo = 0;
            hi = thickness;
            break;
        case RIGHT:
            lo = -thickness;
            hi = 0;
            break;
        default:
            lo = -thickness / 2;
            hi = thickness / 2;
            break;
        }
        lo += offset;
        hi += offset;

        int numSegs = closed ? numVerts : numVerts - 1;
        Vector3d[] normals = new Vector3d[numSegs];
        for(int s = 0; s < numSegs; s++)
        {
            Vector3d dir = Util3D.vector(verts.get(s), verts.get((s + 1) % numVerts));
            normals[s] = new Vector3d(-dir.y, dir.x, 0);
            normals[s].normalize();
        }

        Vector3d[] mitres = new Vector3d[numVerts];
        for(int v = 0; v < numVerts; v++)
        {
            if(!closed && v == 0)
                mitres[v] = normals[0];
            else if(!closed && v == numVerts - 1)
                mitres[v] = normals[numSegs - 1];
            else
            {
                // the offset lines of both pieces meet at v + d * mitre
                Vector3d a = normals[(v + numSegs - 1) % numSegs];
                Vector3d b = normals[v % numSegs];
                double denom = 1 + a.dot(b);
                if(denom < 1e-6)
                    mitres[v] = b;
                else
                {
                    mitres[v] = new Vector3d(a);
                    mitres[v].add(b);
                    mitres[v].scale(1 / denom);
                }
            }
        }

        Vector3d up = new Vector3d(0, 0, height);
        List<IGeom> faces = new ArrayList<>(6 * numSegs);
        for(int s = 0; s < numSegs; s++)
        {
            int v1 = s;
            int v2 = (s + 1) % numVerts;
            Point3d[] bottom = {
                    Util3D.linePoint(verts.get(v1), mitres[v1], lo),
                    Util3D.linePoint(verts.get(v2), mitres[v2], lo),
                    Util3D.linePoint(verts.get(v2), mitres[v2], hi),
                    Util3D.linePoint(verts.get(v1), mitres[v1], hi) };
            Point3d[] top = new Point3d[4];
            for(int k = 0; k < 4; k++)
                top[k] = Util3D.add(bottom[k], up);

            // counter-clockwise seen from outside
            faces.add(new Quad(bottom[0], bottom[3], bottom[2], bottom[1]));
            faces.add(new Quad(top[0], top[1], top[2], top[3]));
            for(int k = 0; k < 4; k++)
                faces.add(new Quad(bottom[k], bottom[(k + 1) % 4], top[(k + 1) % 4], top[k]));
        }
        return new GeomGroup(faces);
    }

    /** @return the vertices of the curve, without repeats in plan */
    private static List<Point3d> getVerts(ICurve curve)
    {
        List<Point3d> verts = new ArrayList<>();
        if(curve instanceof ILinearCurve)
        {
            ILinearCurve lc = (ILinearCurve)curve;
            for(int m = 0; m < lc.getNumVerts(); m++)
                addVert(verts, lc.getVert(m));
        }
        else
        {
            Mesh segs = curve.getSegments(CURVE_TOL);
            for(int m = 0; m < segs.indices.length; m += 2)
                addVert(verts, segs.vertices[segs.indices[m]]);
            if(segs.indices.length > 0)
                addVert(verts, segs.vertices[segs.indices[segs.indices.length - 1]]);
        }
        return verts;
    }

    private static void addVert(List<Point3d> verts, Point3d p)
    {
        if(verts.isEmpty() || !equal2d(verts.get(verts.size() - 1), p))
            verts.add(p);
    }

    private static boolean equal2d(Point3d p1, Point3d p2)
    {
        return p1.x == p2.x && p1.y == p2.y;
    }
}
