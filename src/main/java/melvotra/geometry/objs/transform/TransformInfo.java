package melvotra.geometry.objs.transform;

import javax.vecmath.Matrix4d;

import melvotra.geometry.objs.IDOF;

/**
 * A transform with what geometry needs to know of it.
 */
public class TransformInfo
{
	public final ITransform xform;

	public TransformInfo(ITransform xform)
	{
		this.xform = xform;
	}

	/** @return a copy of the transform's matrix */
	public Matrix4d getMatrix()
	{
		return xform.toMatrix(false);
	}

	public boolean isIdentity()
	{
		return xform.isIdentity();
	}

	public boolean isInvertible()
	{
		return Math.abs(getMatrix().determinant()) > 1e-12;
	}

	/** @return the info of this transform applied after the given one */
	public TransformInfo concatenate(ITransform other)
	{
		ITransform result = xform.concatenate(other);
		return result == xform ? this : result.getInfo();
	}

	public boolean isAccepted(IDOF dof)
	{
		return dof.accept(this);
	}
}
