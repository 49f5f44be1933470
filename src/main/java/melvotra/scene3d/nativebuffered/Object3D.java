package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;

/**
 * An object of the renderer's 3D world.
 */
public abstract class Object3D extends ANativeObject
{
    private static final long serialVersionUID = -6502455640744460318L;

    public Object3D()
    {}

    // constructor for nativetype
    protected Object3D(Integer key, long cptr)
    {
        super(key, cptr);
    }
}
