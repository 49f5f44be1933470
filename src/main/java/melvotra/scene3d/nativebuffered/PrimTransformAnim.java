package melvotra.scene3d.nativebuffered;

import javax.vecmath.Matrix4d;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

/**
 * A transform the renderer applies to the displays it is set on.
 */
public class PrimTransformAnim extends ANativeObject
{
    private static final long serialVersionUID = -4300940530357958617L;

    private enum Methods
    {
        // must be in cpp ordinal ordering
        setTransform;
    }

    public PrimTransformAnim()
    {}

    @Override
    public Class resolveNativeClass()
    {
        return PrimTransformAnim.class;
    }

    /** Sets the transform; null for none */
    public void setTransform(Matrix4d xform)
    {
        Object[] args = (xform == null) ? new Object[] {false} : new Object[] {true, xform};
        Native.manager.execMethod(PrimTransformAnim.class, this, Methods.setTransform, args);
    }
}
