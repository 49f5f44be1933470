package melvotra.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Record of the objects of one class that were added, removed or changed since the
 * last dispatch. Records coalesce: an object added and then removed within one batch
 * leaves no trace, a change to an added or removed object is not recorded apart, and
 * an object removed and then added back counts as changed.
 */
public class EventChannel<T> implements IEventRecord<T>
{
	/** Change key for "any change"; changes given without a key are recorded under it. */
	static public final Object EVT_GENERAL = Events.EVT_GENERAL;

	private final Class<T> d_type;
	private final boolean d_identityHashes;
	private final Set<T> d_added;
	private final Set<T> d_removed;
	private final Set<T> d_changed;
	private final Map<Object, Set<T>> d_changesByKey = new LinkedHashMap<>();

	/**
	 * @param type Class of the recorded objects
	 * @param identityHashes True to tell objects apart by reference, false to use
	 * "equals"
	 */
	public EventChannel(Class<T> type, boolean identityHashes)
	{
		d_type = type;
		d_identityHashes = identityHashes;
		d_added = newSet();
		d_removed = newSet();
		d_changed = newSet();
	}

	private Set<T> newSet()
	{
		return d_identityHashes ? new LinkedIdentityHashSet<>() : new LinkedHashSet<>();
	}

	public Class<T> getObjectType()
	{
		return d_type;
	}

	/** @return True if anything was recorded since the last dispatch */
	public boolean isModified()
	{
		return !d_added.isEmpty() || !d_removed.isEmpty() || !d_changed.isEmpty();
	}

	/** @return True if the record was updated */
	public boolean added(Object obj)
	{
		T o = d_type.cast(obj);
		if (d_removed.remove(o))
		{
			d_changed.add(o);
			return true;
		}
		return d_added.add(o);
	}

	/** @return True if the record was updated */
	public boolean removed(Object obj)
	{
		T o = d_type.cast(obj);
		if (d_added.remove(o)) return true;
		if (d_changed.remove(o))
		{
			for (Set<T> objs : d_changesByKey.values()) objs.remove(o);
		}
		return d_removed.add(o);
	}

	/**
	 * @param changes Keys of the changes that occurred; none for a general change
	 * @return True if the record was updated
	 */
	public boolean changed(Object obj, Object... changes)
	{
		T o = d_type.cast(obj);
		if (d_added.contains(o) || d_removed.contains(o)) return false;

		boolean modified = d_changed.add(o);
		for (Object change : changes)
		{
			if (change == EVT_GENERAL) continue;
			Set<T> objs = d_changesByKey.get(change);
			if (objs == null)
			{
				objs = newSet();
				d_changesByKey.put(change, objs);
			}
			modified |= objs.add(o);
		}
		return modified;
	}

	/** Forgets all recorded events; called once observers were notified. */
	public void eventDispatched()
	{
		d_added.clear();
		d_removed.clear();
		d_changed.clear();
		d_changesByKey.clear();
	}

	@Override
	public boolean containsChange(Object change)
	{
		return !getChangedObjs(change).isEmpty();
	}

	@Override
	public Set<T> getChangedObjs(Object change)
	{
		Set<T> objs = change == EVT_GENERAL ? d_changed : d_changesByKey.get(change);
		return objs == null ? Collections.emptySet() : Collections.unmodifiableSet(objs);
	}

	@Override
	public Set<T> getAddedObjs()
	{
		return Collections.unmodifiableSet(d_added);
	}

	@Override
	public Set<T> getRemovedObjs()
	{
		return Collections.unmodifiableSet(d_removed);
	}

	/** @return Printable summary of the recorded events */
	public String getChanges()
	{
		StringBuilder sb = new StringBuilder("{");
		if (!d_added.isEmpty()) sb.append(" added=").append(d_added);
		if (!d_removed.isEmpty()) sb.append(" removed=").append(d_removed);
		if (!d_changed.isEmpty()) sb.append(" changed=").append(d_changed);
		for (Map.Entry<Object, Set<T>> e : d_changesByKey.entrySet())
		{
			if (!e.getValue().isEmpty()) sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.append(" }").toString();
	}
}
