/*
 * Holds the camera that a native renderable scene is drawn through; the camera is fixed at
 * construction, and the native class resolves to this class itself.
 */
package melvotra.scene3d.nativebuffered;

/**
 * Something drawn as a whole, seen through its camera.
 */
public class Scene extends Object3D implements IRenderable
{
    private static final long serialVersionUID = 5021655713484305796L;

    private final Camera d_camera;

    public Scene(Camera camera)
    {
        d_camera = camera;
    }

    @Override
    public Class resolveNativeClass()
    {
        return Scene.class;
    }

    public Camera getCamera()
    {
        return d_camera;
    }
}
