/*
 * Keeps render options in a Java property set and mirrors each change to the native object. Every
 * set or remove updates the local set first, then sends the property's key and current value to
 * the renderer, then notifies observers through the proxy.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.util.IObserver;
import melvotra.util.ObservableProxy;
import melvotra.util.PropertySet;

/**
 * Render options kept in Java and handed on to the renderer as they change.
 */
public class SceneRenderOptions extends ANativeObject implements ISceneRenderOptions
{
    private static final long serialVersionUID = 3306251813815062766L;

    private enum Methods
    {
        // must be in cpp ordinal ordering
        set;
    }

    private final PropertySet d_props = new PropertySet();
    private final ObservableProxy d_proxy = new ObservableProxy(this);

    public SceneRenderOptions()
    {}

    @Override
    public Class resolveNativeClass()
    {
        return SceneRenderOptions.class;
    }

    @Override
    public SceneRenderOptions clone()
    {
        SceneRenderOptions copy = new SceneRenderOptions();
        // Only the properties listed in ALL_PROPS are copied, so any other property set on this
        // object is not carried over.
        copy.merge(this, ALL_PROPS);
        return copy;
    }

    @Override
    public <T> void set(Prop<T> prop, T val)
    {
        d_props.set(prop, val);
        // Runs after the store is updated, so changed reads and sends the new value.
        changed(prop);
    }

    @Override
    public <T> boolean isDefined(Prop<T> prop)
    {
        return d_props.isDefined(prop);
    }

    @Override
    public <T> void remove(Prop<T> prop)
    {
        d_props.remove(prop);
        // After removal, the value sent is whatever get returns for the now-undefined property.
        changed(prop);
    }

    @Override
    public <T> T get(Prop<T> prop)
    {
        return d_props.get(prop);
    }

    @Override
    public void addObserver(IObserver observer, boolean weakRef)
    {
        d_proxy.addObserver(observer, weakRef);
    }

    @Override
    public void deleteObserver(IObserver observer)
    {
        d_proxy.deleteObserver(observer);
    }

    @Override
    public SceneRenderOptions getNativeProps()
    {
        // This object is already the native options object, so it returns itself.
        return this;
    }

    /** Hands the property's value on to the renderer and tells the observers */
    private void changed(Prop<?> prop)
    {
        // The renderer is updated before observers are told.
        Native.manager.execMethod(SceneRenderOptions.class, this, Methods.set, prop.key, get(prop));
        d_proxy.modified(prop);
    }
}
