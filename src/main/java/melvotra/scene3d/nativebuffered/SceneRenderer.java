/*
 * Java handle for a native scene renderer. Each public method forwards to the native side through
 * Native.manager, naming the call by a Methods constant plus its arguments, and Mode and
 * EffectStage values also cross as ordinals. The public constructors set the camera, put the
 * renderer in RENDER mode and add each given renderable. The protected (key, cptr) constructor
 * wraps an existing native object and skips that setup.
 */
package melvotra.scene3d.nativebuffered;

import java.util.Arrays;
import java.util.Collection;

import melvotra.io.nativexfer.Native;

public class SceneRenderer extends ARenderComponent implements IRenderComponent
{
    public enum Mode
    {
        RENDER,
        Z_FIT_ONLY;
    }

    public enum EffectStage
    {
        // must be in CPP ordinal order
        BACKGROUND,
        AMBIENT_OCCLUSION,
        SKYBOX,
        ANTIALIASING,
        MOTIONBLUR;

        public EffectStage first()
        {
            // Ignores the receiver and always returns BACKGROUND; last() likewise always returns
            // MOTIONBLUR.
            return EffectStage.values()[0];
        }

        public EffectStage last()
        {
            return EffectStage.values()[EffectStage.values().length - 1];
        }
    }

    private static final long serialVersionUID = 4016403719635400512L;

    /**
     * Each constant's ordinal is the native method id (add is 0, setMode is 5, isEffectEnabled is
     * 7), so inserting or reordering constants shifts every later id.
     */
    private enum Methods
    {
        // must be in cpp ordinal ordering order
        add,
        remove,
        clear,
        setAutoZFit,
        setCamera,
        setMode,
        setEffectEnabled,
        isEffectEnabled;
    }

    public SceneRenderer()
    {
        // The cast picks the varargs constructor, so a null camera is set and no objects are
        // added.
        this((Camera) null);
    }

    public SceneRenderer(Scene scene)
    {
        // The scene supplies the camera and also serves as the collection of renderables to add.
        this(scene.getCamera(), scene);
    }

    public SceneRenderer(Camera cam, Collection<? extends IRenderable> objs)
    {
        setCamera(cam);
        setMode(Mode.RENDER);
        for (IRenderable obj : objs)
        {
            add(obj);
        }
    }

    public SceneRenderer(Collection<? extends Scene> scenes)
    {
        // Takes the camera from the first scene only; an empty collection makes next() throw
        // NoSuchElementException.
        this(scenes.iterator().next().getCamera(), scenes);
    }

    public SceneRenderer(Camera cam, IRenderable... objs)
    {
        this(cam, Arrays.asList(objs));
    }

    // constructor for nativetype
    protected SceneRenderer(Integer key, long cptr)
    {
        super(key, cptr);
    }

    @Override
    public Class resolveNativeClass()
    {
        return SceneRenderer.class;
    }

    public void add(final IRenderable obj)
    {
        Native.manager.execMethod(SceneRenderer.class, this, Methods.add.ordinal(), obj);
    }

    public void remove(final IRenderable obj)
    {
        Native.manager.execMethod(SceneRenderer.class, this, Methods.remove.ordinal(), obj);
    }

    public void clear()
    {
        Native.manager.execMethod(SceneRenderer.class, this, Methods.clear.ordinal());
    }

    public void setAutoZFit(boolean enabled)
    {
        Native.manager.execMethod(SceneRenderer.class, this, Methods.setAutoZFit.ordinal(), enabled);
    }

    public void setCamera(Camera camera)
    {
        Native.manager.execMethod(SceneRenderer.class, this, Methods.setCamera.ordinal(), camera);
    }

    public void setMode(Mode mode)
    {
        // The mode travels as its ordinal, so RENDER is 0 and Z_FIT_ONLY is 1.
        Native.manager.execMethod(SceneRenderer.class, this, Methods.setMode.ordinal(), mode.ordinal());
    }

    public void setEffectEnabled(EffectStage stage, boolean enabled)
    {
        Native.manager.execMethod(SceneRenderer.class, this, Methods.setEffectEnabled.ordinal(), stage.ordinal(), enabled);
    }

    public boolean isEffectEnabled(EffectStage stage)
    {
        // The stage is sent as its ordinal and the native answer is read back as a Boolean.
        return Native.manager.execGet(SceneRenderer.class, this, Methods.isEffectEnabled, Boolean.class, stage.ordinal());
    }
}
