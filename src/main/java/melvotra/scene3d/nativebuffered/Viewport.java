package melvotra.scene3d.nativebuffered;

/**
 * A rectangle of a render surface to which rendering is clipped.
 */
public class Viewport
{
}
