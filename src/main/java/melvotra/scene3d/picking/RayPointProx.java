package melvotra.scene3d.picking;

/**
 * How near a hit lies to the pick ray: the distance along the ray and the distance from it.
 */
public class RayPointProx
{
	public final double rayT;
	public final double distFromRay;

	public RayPointProx(double rayT, double distFromRay)
	{
		this.rayT = rayT;
		this.distFromRay = distFromRay;
	}
}
