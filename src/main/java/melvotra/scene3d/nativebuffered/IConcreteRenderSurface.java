package melvotra.scene3d.nativebuffered;

/**
 * A render surface that is drawn on screen, whose depth can be read back.
 */
public interface IConcreteRenderSurface extends IRenderSurface
{
    /** @return the screen depth (0 at the near plane, 1 at the far plane) drawn at the view screen pixel (x, y) */
    public double getZValue(int x, int y);
}
