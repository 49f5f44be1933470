package melvotra.scene3d.nativebuffered;

import javax.vecmath.Matrix4d;

import melvotra.io.nativexfer.Native;

/**
 * A scene of displayed model objects, all drawn with the scene's transform.
 */
public class ModelScene extends Scene
{
    private static final long serialVersionUID = -1757920006785470870L;

    private enum Methods
    {
        // must be in cpp ordinal ordering
        add,
        remove,
        setTransform;
    }

    public ModelScene(Camera camera)
    {
        super(camera);
    }

    @Override
    public Class resolveNativeClass()
    {
        return ModelScene.class;
    }

    public void addObjects(IRenderable... objs)
    {
        Native.manager.execMethod(ModelScene.class, this, Methods.add, (Object[]) objs);
    }

    public void removeObjects(IRenderable... objs)
    {
        Native.manager.execMethod(ModelScene.class, this, Methods.remove, (Object[]) objs);
    }

    /** Sets the transform the scene's objects are drawn with; null for none */
    public void setTransform(Matrix4d xform)
    {
        Object[] args = (xform == null) ? new Object[] {false} : new Object[] {true, xform};
        Native.manager.execMethod(ModelScene.class, this, Methods.setTransform, args);
    }
}
