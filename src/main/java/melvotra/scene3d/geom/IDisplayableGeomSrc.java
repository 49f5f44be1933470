package melvotra.scene3d.geom;

import melvotra.geometry.AABox;

/**
 * Something with geometry that can be displayed.
 */
public interface IDisplayableGeomSrc
{
	AABox getBounds();

	/** @return the geometry to display, with its per-primitive props, for the given display properties */
	DisplayGeom getDisplayGeom(IDisplayProps props);

	boolean isVisible();

	void setVisible(boolean visible);
}
