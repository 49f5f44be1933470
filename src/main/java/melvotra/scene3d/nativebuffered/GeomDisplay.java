package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;
import melvotra.scene3d.geom.IDisplayableGeomSrc;

/**
 * The renderer's display of a geometry source.
 */
public class GeomDisplay extends Object3D implements IRenderable
{
    private static final long serialVersionUID = 8306446916797370932L;

    private enum Methods
    {
        // must be in cpp ordinal ordering
        setGeom,
        setVisible;
    }

    private final INativeDisplayProps d_props;
    private final IDisplayableGeomSrc d_src;

    public GeomDisplay(INativeDisplayProps props, IDisplayableGeomSrc src)
    {
        d_props = props;
        d_src = src;
        update();
    }

    @Override
    public Class resolveNativeClass()
    {
        return GeomDisplay.class;
    }

    public IDisplayableGeomSrc getSource()
    {
        return d_src;
    }

    /** Sends the source's display geometry and visibility to the renderer again */
    public void update()
    {
        Native.manager.execMethod(GeomDisplay.class, this, Methods.setGeom, d_src.getDisplayGeom(d_props));
        Native.manager.execMethod(GeomDisplay.class, this, Methods.setVisible, d_src.isVisible());
    }
}
