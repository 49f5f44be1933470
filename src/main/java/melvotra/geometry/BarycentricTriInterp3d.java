/*
 * Maps a point to barycentric weights of a 3D triangle and blends three per-vertex values with
 * those weights. create computes the unnormalised plane normal and its squared length once, and
 * the constructor derives the three edge vectors and a reciprocal from them. getParamsIfInside and
 * getParams then weigh P by the normal's dot product with edge cross products, and interpolate
 * consumes the pair they return. The cached fields are transient and are rebuilt from the vertices
 * on deserialisation.
 */
package melvotra.geometry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.theUtil;

/**
 * Barycentric interpolator for 3D triangles.
 */
public class BarycentricTriInterp3d implements Serializable, ITriInterpolator3d {
	private static final long serialVersionUID = 1L;

	public final Point3d v0;
	public final Point3d v1;
	public final Point3d v2;

	/**
	 * Unnormalised normal; its length is twice the triangle's area.
	 */
	private transient Vector3d d_normal;
	private transient double d_idenom;
	private transient Vector3d d_e0;
	private transient Vector3d d_e1;
	private transient Vector3d d_e2;

	private BarycentricTriInterp3d(Point3d v0, Point3d v1, Point3d v2, Vector3d N, double denom) {
		this.v0 = v0;
		this.v1 = v1;
		this.v2 = v2;

		d_normal = N;

		d_e0 = Util3D.vector(v0, v1);
		d_e1 = Util3D.vector(v1, v2);
		d_e2 = Util3D.vector(v2, v0);
		// Kept as a reciprocal so that each query multiplies instead of dividing.
		d_idenom = 1.0 / denom;
	}

	public static BarycentricTriInterp3d create(Point3d v0, Point3d v1, Point3d v2) {
		// compute the plane's normal
		Vector3d v0v1 = Util3D.vector(v0, v1);
		// no need to normalize
		Vector3d v0v2 = Util3D.vector(v0, v2);
		Vector3d N = Util3D.cross(v0v1, v0v2); // N
		// The squared length of N is zero when the vertices are collinear or coincident.
		double denom = N.dot(N);

		// check for degenerate tris
		if (denom == 0d) {
			// Degenerate triangles yield null rather than an exception, so callers must check the
			// result.
			return null;
		}

		return new BarycentricTriInterp3d(v0, v1, v2, N, denom);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The transient state is rebuilt from the vertices; for a degenerate triangle the zero
		// fallbacks make every parameter zero.
		BarycentricTriInterp3d temp = create(v0, v1, v2);
		assert temp != null;
		if (temp != null) {
			d_normal = temp.d_normal;
			d_e0 = temp.d_e0;
			d_e1 = temp.d_e1;
			d_e2 = temp.d_e2;
			d_idenom = temp.d_idenom;
		} else {
			d_normal = GeomConstants.VEC3D_ZPOS;
			d_e0 = GeomConstants.VEC3D_ZERO;
			d_e1 = GeomConstants.VEC3D_ZERO;
			d_e2 = GeomConstants.VEC3D_ZERO;
			d_idenom = 0d;
		}
	}

	public double[] getParamsIfInside(Point3d P, double kEpsilon) {
		double u, v;

		Vector3d vp = Util3D.vector(v0, P);
		Vector3d C = Util3D.cross(d_e0, vp);
		if (theUtil.lt0(d_normal.dot(C), kEpsilon))
			return null; // P is on the right side

		// edge 1
		vp.sub(P, v1);
		C.cross(d_e1, vp);
		// Edge 1 lies opposite v0, so u is v0's weight: at P = v0, u equals the squared normal
		// length, which scales to 1, and v is 0.
		if (theUtil.lt0((u = d_normal.dot(C)), kEpsilon))
			return null; // P is on the right side

		// edge 2
		vp.sub(P, v2);
		C.cross(d_e2, vp);
		if (theUtil.lt0((v = d_normal.dot(C)), kEpsilon))
			return null; // P is on the right side;

		// After scaling, inside points have u, v and 1 - u - v in [0, 1].
		u *= d_idenom;
		v *= d_idenom;
		return new double[] { u, v };
	}
	
	/** {@inheritDoc} **/
	@Override
	public double[] getParams(Point3d P) {
		double u, v;
		
		// The edge 0 test is skipped, so for outside points the weights can be negative or exceed
		// 1.
		Vector3d vp = Util3D.vector(v1, P);
		Vector3d C = Util3D.cross(d_e1, vp);
		u = d_normal.dot(C);
		
		// edge 2
        vp.sub(P, v2);
        C.cross(d_e2, vp);
        v = d_normal.dot(C);
		
		u *= d_idenom;
        v *= d_idenom;
		return new double[]{u,v};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double interpolate(double[] pparams, double v1, double v2, double v3) {
		final double bu = pparams[0], bv = pparams[1];
		// The first parameter weights the first value, and the third weight is derived so that all
		// three sum to 1.
		return v1 * bu + v2 * bv + v3 * (1d - bu - bv);
	}

}
