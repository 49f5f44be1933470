/*
 * Reads an old wall record and, in readResolve, turns it into the current WallGeom, rebuilding its
 * reference curve first. getReferenceVerts flattens the stored curve into points, dropping
 * consecutive points that share x and y and flagging whether any were dropped. readResolve then
 * picks a closed curve, the stored curve, a line segment or a polyline from those points and that
 * flag.
 */
package melvotra.legacy.v14.geometry.objs;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.ClosedLinearCurve;
import melvotra.geometry.objs.ICurve;
import melvotra.geometry.objs.ILinearCurve;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.PolyLine;
import melvotra.util.Pair;

/**
 * 
 * Legacy class UPDATE TO NEW WALL GEOMETRY
 * 
 */
public class WallGeom implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Tolerance handed to getSegments when the stored curve is not linear.
     */
    private static final double NONLINEAR_CURVE_TOL = 0.001;

    private ICurve refCurve;
    private melvotra.geometry.objs.WallGeom.Alignment alignment;
    private double thickness;
    private double height;

    public Object readResolve() throws ObjectStreamException
    {
        Pair<Point3d[], Boolean> refVerts = getReferenceVerts();
        boolean wrapped = isWrapped(refVerts.v1);
        // A loop whose first and last points meet is rebuilt as closed, whatever the modified flag
        // says.
        if (wrapped)
            return new melvotra.geometry.objs.WallGeom(
                    new ClosedLinearCurve(new PolyLine(refVerts.v1)), alignment,
                    thickness, height, 0);

        ICurve resultCurve;
        // Unchanged curves, including every non-linear one since that branch never sets the flag,
        // are kept as stored. For example, linear vertices (0,0), (0,0), (1,0) lose one point,
        // leaving two, which become a LineSeg.
        if (!refVerts.v2)
            resultCurve = refCurve;
        else
            resultCurve = refVerts.v1.length == 2
                    ? new LineSeg(refVerts.v1[0], refVerts.v1[1])
                    : new PolyLine(refVerts.v1);

        return new melvotra.geometry.objs.WallGeom(resultCurve, alignment,
                thickness, height, 0);
    }

    private static boolean isWrapped(Point3d[] refVerts)
    {
        // At least three points are needed, and epsilonEquals checks every coordinate, z included,
        // to within 1e-9.
        return refVerts.length >= 3 && refVerts[0].epsilonEquals(
                refVerts[refVerts.length - 1], 1e-9);
    }

    private Pair<Point3d[], Boolean> getReferenceVerts()
    {
        boolean modified = false;
        List<Point3d> refVerts;
        if (refCurve instanceof ILinearCurve)
        {
            ILinearCurve lc = (ILinearCurve) refCurve;
            refVerts = new ArrayList<Point3d>(lc.getNumVerts());
            Point3d prev = null;
            for (int m = 0; m < lc.getNumVerts(); m++)
            {
                Point3d p = lc.getVert(m);
                // The first vertex is always kept; later ones only when x or y differs exactly
                // from the previous vertex, with z ignored.
                if (prev == null)
                    refVerts.add(p);
                else if (!equal2d(prev, p))
                    refVerts.add(p);
                else
                    modified = true;

                prev = p;
            }
        }
        else
        {
            Mesh segMesh = refCurve.getSegments(NONLINEAR_CURVE_TOL);
            // An empty mesh yields no points and no change, so readResolve keeps refCurve.
            if (segMesh.indices.length == 0)
                return new Pair<Point3d[], Boolean>(new Point3d[0], false);

            refVerts = new ArrayList<Point3d>(segMesh.indices.length / 2 - 1);
            Point3d prev = null;
            // Indices come in start/end pairs, one pair per segment; only each start is taken
            // here, so the end of the final segment is added after the loop.
            for (int m = 0; m < segMesh.indices.length; m += 2)
            {
                Point3d p = segMesh.vertices[segMesh.indices[m]];
                if (prev == null || !equal2d(prev, p))
                    refVerts.add(p);

                prev = p;
            }

            // need to connect the last point
            Point3d last = segMesh.vertices[segMesh.indices[segMesh.indices.length - 1]];
            if (prev == null || !equal2d(prev, last))
                refVerts.add(last);
        }

        Point3d[] verts = refVerts.toArray(new Point3d[refVerts.size()]);
        return new Pair<Point3d[], Boolean>(verts, modified);
    }

    private static boolean equal2d(Point3d p1, Point3d p2)
    {
        return p1.x == p2.x && p1.y == p2.y;
    }
}
