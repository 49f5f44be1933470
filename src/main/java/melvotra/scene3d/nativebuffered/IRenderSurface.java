package melvotra.scene3d.nativebuffered;

import java.awt.geom.AffineTransform;

/**
 * Where the renderer draws. Its width and height are in window units; the UI scale
 * turns them into the pixels of the view screen.
 */
public interface IRenderSurface
{
    public int getWidth();

    public int getHeight();

    /** Scaling from window units to view screen pixels (the screen's UI scale) */
    public AffineTransform getUiScaleTransform();

    /** Brings the layout of what is drawn on the surface up to date, before coordinates are converted */
    public void updateLayout();
}
