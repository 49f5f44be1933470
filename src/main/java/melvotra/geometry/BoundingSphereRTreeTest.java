package melvotra.geometry;

/**
 * Test for a Bounding Sphere vs AABox in an RTree
 */
@Deprecated
public class BoundingSphereRTreeTest implements RTree.IRTreeTest {
	private final BoundingSphere d_sphere;

	public BoundingSphereRTreeTest(BoundingSphere sphere) {
		d_sphere = sphere;
	}

	@Override
	public int testContainment(AABox bb) {
		// Uses the int-valued BoundingSphere.contains. The sphere is held by reference, so later
		// changes to it apply here.
		return d_sphere.contains(bb);
	}

}
