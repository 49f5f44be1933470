/*
 * Gives one shared record in which no object was added, removed or changed, under any change key.
 */
package melvotra.util;

import java.util.Collections;
import java.util.Set;

/**
 * Event record without any event.
 */
public enum EmptyEventRec implements IEventRecord<Object>
{
	INSTANCE;

	@Override
	public boolean containsChange(Object change)
	{
		return false;
	}

	@Override
	public Set<Object> getChangedObjs(Object change)
	{
		// Collections.emptySet is immutable, so callers cannot add to the returned sets.
		return Collections.emptySet();
	}

	@Override
	public Set<Object> getAddedObjs()
	{
		return Collections.emptySet();
	}

	@Override
	public Set<Object> getRemovedObjs()
	{
		return Collections.emptySet();
	}
}
