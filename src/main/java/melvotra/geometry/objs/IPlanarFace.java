package melvotra.geometry.objs;

import melvotra.geometry.Plane3d;

/**
 * A face that lies in a plane.
 */
public interface IPlanarFace extends IFace
{
	/** @return the plane, with a zero normal when the face has none */
	public Plane3d getPlane(boolean ccw);

	/** @return the plane, or null when the face has no valid one */
	public Plane3d getPlaneIfValid(boolean ccw);
}
