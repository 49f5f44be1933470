package melvotra.util;

import java.util.Set;
import java.util.function.Function;

/**
 * Event record joining the records of several channels (e.g. the channels of all
 * subclasses of a queried type).
 */
public class CompositeEvtRec<T> implements IEventRecord<T>
{
	private final Set<EventChannel<? extends T>> d_channels;

	public CompositeEvtRec(Set<EventChannel<? extends T>> channels)
	{
		d_channels = channels;
	}

	@Override
	public boolean containsChange(Object change)
	{
		for (EventChannel<? extends T> channel : d_channels)
		{
			if (channel.containsChange(change)) return true;
		}
		return false;
	}

	@Override
	public Set<T> getChangedObjs(Object change)
	{
		return union(channel -> channel.getChangedObjs(change));
	}

	@Override
	public Set<T> getAddedObjs()
	{
		return union(EventChannel::getAddedObjs);
	}

	@Override
	public Set<T> getRemovedObjs()
	{
		return union(EventChannel::getRemovedObjs);
	}

	/** Objects of different channels have different classes, so they are never the same object. */
	private Set<T> union(Function<EventChannel<? extends T>, Set<? extends T>> objs)
	{
		Set<T> result = new LinkedIdentityHashSet<>();
		for (EventChannel<? extends T> channel : d_channels) result.addAll(objs.apply(channel));
		return result;
	}
}
