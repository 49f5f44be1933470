package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.transform.TransformInfo;

public interface ICurve extends IPrimitive {

    @Override
    public ICurve transform(TransformInfo ti, int options);

    @Override
    public ICurve optimize(IPointOptimizer pool);

    /**
     * Get line segments that estimate the shape of the curve with the given tolerance.
     */
    public Mesh getSegments(double tolerance);

    public Point3d project(Point3d pt, double maxDist);

    /**
     * The direction of a curve, relative to its start and end vertices.
     */
    public enum Orient {
	POSITIVE, NEGATIVE
    };

    public ICurve reverse();

    /**
     * Curves are open unless a subtype says otherwise.
     */
    default boolean isClosed() {
	return false;
    }

    /**
     * Null means the curve cannot be closed.
     */
    default ICurve close() {
	return null;
    }
}
