package melvotra.scene3d.nativebuffered;

import melvotra.scene3d.geom.IDisplayProps;

/**
 * Display properties with which geometry is shown in the renderer.
 */
public interface INativeDisplayProps extends IDisplayProps
{
}
