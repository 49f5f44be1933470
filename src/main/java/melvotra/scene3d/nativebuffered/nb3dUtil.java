package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;

import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;

/**
 * Helpers shared by the Java side of the renderer.
 */
public class nb3dUtil
{
    private static boolean s_registered = false;

    /** Registers the classes that mirror the renderer's native types, once */
    public static synchronized void registerTypes()
    {
        if (s_registered)
        {
            return;
        }
        s_registered = true;
        Native.manager.register(OrthoCamera.class, PerspectiveCamera.class, Scene.class, ModelScene.class,
                GeomDisplay.class, PrimTransformAnim.class, BoundsCalculator.class, SceneRenderOptions.class,
                SceneRenderer.class, TextRenderer.class, StringRenderer.class, VirtualRenderSurface.class,
                VideoCompressors.class, VideoCompressor.class);
    }

    /** Reads a width and a height sent by the renderer */
    public static Dimension readDimension(NativeManager m)
    {
        int width = m.readInt();
        int height = m.readInt();
        return new Dimension(width, height);
    }
}
