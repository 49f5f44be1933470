package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;

/**
 * Base of the renderer's render components.
 */
public abstract class ARenderComponent extends ANativeObject
{
    private static final long serialVersionUID = 2174925880165403311L;

    public ARenderComponent()
    {}

    // constructor for nativetype
    protected ARenderComponent(Integer key, long cptr)
    {
        super(key, cptr);
    }
}
