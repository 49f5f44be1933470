package melvotra.scene3d.nativebuffered;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import melvotra.util.IObservable;
import melvotra.util.IPropertySet;
import melvotra.util.TypedProp;

/**
 * The options a scene is rendered with: a property set that tells its observers which
 * property changed (the {@link IPropertySet.Prop} is the event).
 */
public interface ISceneRenderOptions extends IPropertySet, IObservable
{
    /** Whether each effect stage of the renderer is on, in stage order; keyed by the stage; only the background is on by default */
    public static final List<IPropertySet.Prop<?>> ALL_PROPS = Arrays.stream(SceneRenderer.EffectStage.values())
            .<IPropertySet.Prop<?>>map(stage -> new TypedProp<>(stage, stage == SceneRenderer.EffectStage.BACKGROUND))
            .collect(Collectors.toUnmodifiableList());

    /** @return the options object handed to the renderer */
    public SceneRenderOptions getNativeProps();

    public ISceneRenderOptions clone();
}
