package melvotra.scene3d.picking;

/**
 * Where a hit lies along the pick ray: the distance from the ray's beginning.
 */
public class RayPointProx {
    public final double rayT;

    public RayPointProx(double rayT) {
        this.rayT = rayT;
    }
}
