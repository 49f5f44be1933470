package melvotra.scene3d.geom;

/**
 * Global properties for a video rendering session.
 */
public interface IDisplayProps
{
	/**
	 * These error values apply to the whole session, while wireframe mode is decided per
	 * primitive.
	 */
	double getCurveError();
	double getFaceError();

	/**
	 * Whether to render geometry in wire frame (lines only mode)
	 * @param prim geometry
	 * @return false for face+line render mode
	 */
	boolean isWireframe(Object prim);
}
