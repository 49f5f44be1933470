/*
 * Exposes its own SceneRenderOptions holding only those properties of a source that pass a filter,
 * and keeps that copy current by observing the source. The constructor first merges the filtered
 * properties into the target, then registers this object as an observer of both the source and the
 * target. Filtered source changes are written into the target. Every change to the target is then
 * passed on through the proxy to this object's own observers. All property reads, writes and
 * observer registrations go to the target or the proxy, not to the source.
 */
package melvotra.scene3d.nativebuffered;

import java.util.function.Predicate;

import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.IPropertySet;
import melvotra.util.ObservableProxy;

/*
 * provides its own SceneRenderOptions object holding the filtered properties of the source,
 * kept up to date with changes of the source
 */
public class SceneRenderOptionsCopier implements ISceneRenderOptions, IObserver
{
    private SceneRenderOptions d_target;
    private final ISceneRenderOptions d_source;
    private final Predicate<IPropertySet.Prop<?>> d_propFilter;
    private ObservableProxy d_proxy = new ObservableProxy(this);

    public SceneRenderOptionsCopier(ISceneRenderOptions source, Predicate<IPropertySet.Prop<?>> propFilter)
    {
        d_target = new SceneRenderOptions();
        d_source = source;
        d_propFilter = propFilter;
        // The initial copy runs before this object observes the target, so this merge is not
        // rebroadcast through the proxy.
        d_target.merge(d_source, ALL_PROPS.stream().filter(d_propFilter));
        d_source.addObserver(this, true);
        d_target.addObserver(this, true);
    }

    @Override
    public SceneRenderOptionsCopier clone()
    {
        // The clone is a fresh copier built from the same source and filter, so values set
        // directly on this copier are not carried over.
        return new SceneRenderOptionsCopier(d_source, d_propFilter);
    }

    @Override
    public void update(IObservable o, Object arg)
    {
        // Source notifications count only when the argument is a Prop that passes the filter;
        // anything else from the source is ignored.
        if (o == d_source && arg instanceof IPropertySet.Prop && d_propFilter.test((IPropertySet.Prop) arg))
        {
            d_target.setIfNotDefault((IPropertySet.Prop) arg, d_source.get((IPropertySet.Prop) arg));
        }
        else if (o == d_target)
        {
            // Any target change, whether forwarded from the source or set directly, reaches this
            // object's observers with the same argument.
            d_proxy.modified(arg);
        }
    }

    @Override
    public <T> void set(IPropertySet.Prop<T> prop, T val)
    {
        // Writes touch only the target copy; a later change of the same filtered property in the
        // source may replace this value.
        d_target.set(prop, val);
    }

    @Override
    public <T> boolean isDefined(IPropertySet.Prop<T> prop)
    {
        return d_target.isDefined(prop);
    }

    @Override
    public <T> void remove(IPropertySet.Prop<T> prop)
    {
        d_target.remove(prop);
    }

    @Override
    public <T> T get(IPropertySet.Prop<T> prop)
    {
        return d_target.get(prop);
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
        return d_target;
    }
}
