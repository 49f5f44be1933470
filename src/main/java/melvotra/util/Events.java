package melvotra.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Event detection and notification system. Objects are registered as added,
 * removed or changed on channels keyed by their class; observers are notified
 * when a change occurs while no pause is active.
 *
 * When adding/removing/changing many objects, clients should pause and resume
 * around the batch so that notifications are fired once.
 *
 * Old classes are NOT automatically removed from the map. If a channel
 * potentially goes stale, the map should be pruned manually.
 *
 * Note: this class is not thread-safe. Macro operations are not atomic.
 */
public class Events
{
	static public final Object EVT_GENERAL = "Events.EVT_GENERAL";
	static public final Comparator<EventChannel> classNameComparator =
			(channel1, channel2) -> channel1.getObjectType().getName().compareTo(channel2.getObjectType().getName());
	static private final IEventRecord EMPTY_EVENT_REC = EmptyEventRec.INSTANCE;

	private final Set<IEventObserver> d_observers;
	private final Map<Class, EventChannel> d_typeChannelMap;
	private final Map<Class, Set<EventChannel>> d_superclassChannelMap;

	/**
	 * Nesting depth of pause calls.
	 */
	private int d_pauseCounter = 0;
	private boolean d_listening = true;
	/**
	 * Depth of the last pause taken while listening; deeper pauses are inside a non-listening
	 * section.
	 */
	private int d_lastListeningPos = 0;
	private boolean d_changed = false;
	private boolean d_identityObjHashes = false;

	public Events()
	{
		this(true);
	}

	/**
	 *
	 * @param identityObjHashes True to use reference-level hashing, false to
	 * use consistent, standard "equals" with objects
	 */
	public Events(boolean identityObjHashes)
	{
		d_observers = new WeakHashSet<>();
		// Channels are kept in class-name order, which is the order in which clearEvents and
		// getChannels visit them.
		d_typeChannelMap = new SortedMap<>((clazz1, clazz2) -> clazz1.getName().compareTo(clazz2.getName()));
		// Maps each class and interface to the channels of every registered runtime type that is
		// it or extends or implements it.
		d_superclassChannelMap = new HashMap<>();
		d_identityObjHashes = identityObjHashes;
	}

	public boolean isListening()
	{
		return d_listening;
	}

	public void addObserver(IEventObserver o)
	{
		d_observers.add(o);
	}

	public void removeObserver(IEventObserver o)
	{
		d_observers.remove(o);
	}

	public void clearObservers()
	{
		d_observers.clear();
	}

	public Set<IEventObserver> getObservers()
	{
		return d_observers;
	}

	public void resetEvents()
	{
		d_typeChannelMap.clear();
		d_superclassChannelMap.clear();
	}

	@Deprecated
	public boolean isChannelAffected(Class type)
	{
		return isAffected(type);
	}

	public boolean isAffected(Class type)
	{
		return !getAffectedChannels(type).isEmpty();
	}

	/**
	 * Collects the modified channels of all registered types that are the
	 * queried class or one of its subtypes. Channels that also belong to one of
	 * the excluded classes are left out.
	 *
	 * @param <T> Type of class to query
	 * @param type Class to query
	 * @param exclusions Excluded subclasses
	 * @return Set of event channels that are related to the supplied class and
	 * modified
	 */
	public <T> Set<EventChannel<? extends T>> getAffectedChannels(Class<T> type, Class... exclusions)
	{
		Set<EventChannel<? extends T>> affectedChannels = new LinkedIdentityHashSet<>();

		// A single lookup covers subtypes because each new channel is filed under all of its
		// supertypes.
		Set<EventChannel> channels = d_superclassChannelMap.get(type);

		if (channels != null)
		for (EventChannel channel : channels)
		{
			if (channel.isModified()) affectedChannels.add(channel);
		}

		for (Class exclusion : exclusions)
		{
			Set<EventChannel> exlChannels = d_superclassChannelMap.get(exclusion);
			// An exclusion removes the excluded class's channels and those of its subtypes.
			if (exlChannels != null) affectedChannels.removeAll(exlChannels);
		}

		return affectedChannels;
	}

	/**
	 * Gets a coalesced event record that contains all events that relate to the
	 * queried class (i.e. subclasses of the queried type).
	 *
	 * @param <T> Type of class queried
	 * @param type Class to query
	 * @param exclusions Classes to exclude as a subclass of the queried type
	 * @return Events related to the queried class
	 */
	public <T> IEventRecord<T> getEvents(Class<T> type, Class... exclusions)
	{
		Set<EventChannel<? extends T>> channels = getAffectedChannels(type, exclusions);

		// A lone channel serves as the record itself; no change gives a shared empty record.
		if (channels.isEmpty()) return EMPTY_EVENT_REC;
		else if (channels.size() == 1) return (IEventRecord) channels.iterator().next();
		else return new CompositeEvtRec<>(channels);
	}

	/**
	 * Pauses notifications while still recording events. Equivalent to
	 * pause(true).
	 */
	public void pause()
	{
		pause(true);
	}

	public void pause(boolean listenToEvents)
	{
		d_pauseCounter++;
		// Inside a non-listening pause, nested pauses only add depth and cannot turn listening
		// back on.
		if (!d_listening) return;

		d_listening = listenToEvents;
		// Example: pause(true), pause(false), pause(true) gives depth 3, last listening depth 1,
		// not listening. Two resumes restore listening at depth 1, and the third tries to fire.
		if (d_listening) d_lastListeningPos = d_pauseCounter;
	}

	/**
	 * Resume and possibly fire notifications.
	 *
	 * @return True if notifications fired
	 */
	public boolean resume()
	{
		// Each resume must match an earlier pause.
		assert d_pauseCounter > 0;
		// don't listen if we are inside a non-listening chunk
		if (d_pauseCounter > d_lastListeningPos)
		{
			d_pauseCounter--;

			// Leaving the non-listening section turns listening back on.
			if (d_pauseCounter == d_lastListeningPos) d_listening = true;

			return false;
		}

		d_pauseCounter--;
		d_lastListeningPos--;
		// Both counters drop together while listening, keeping last listening depth equal to
		// depth.
		return tryFireNotification();
	}

	/**
	 * Returns true if the next invocation of "resume" will cause a firing of the
	 * observers; false if no firing will occur.
	 *
	 * @return True if firing will occur
	 */
	public boolean willFireOnResume()
	{
		return d_pauseCounter == 1 && d_changed;
	}

	private boolean d_tryFireLock = false;

	private boolean tryFireNotification()
	{
		// fire only if outer loop
		if (d_pauseCounter == 0 && d_changed)
		{
			// Stops an observer that records changes during update from firing a nested
			// notification.
			if (d_tryFireLock) return false;

			d_tryFireLock = true;
			fireAndClearEvents();
			d_tryFireLock = false;

			return true;
		}
		return false;
	}

	/**
	 * Calls the fire notification method and event clear method.
	 */
	protected void fireAndClearEvents()
	{
		// Observers are notified before clearing so they can still read the events through
		// getEvents.
		fireNotification();
		clearEvents();
	}

	/**
	 * Notifies all registered observers of an update in events.
	 *
	 * This method should not be called directly, but instead through the event
	 * firing protocol.
	 *
	 * Override to provide custom events.
	 */
	protected void fireNotification()
	{
		for (IEventObserver observer : d_observers) observer.update(this);
	}

	/**
	 * Clears all events from the record. Useful after firing.
	 */
	protected void clearEvents()
	{
		for (EventChannel channel : d_typeChannelMap.values()) channel.eventDispatched();
		d_changed = false;
	}

	/**
	 * Returns the channels for this event store.
	 *
	 * @return Collection view of the registered channels
	 */
	public Collection<EventChannel> getChannels()
	{
		return d_typeChannelMap.values();
	}

	/**
	 * Adds a single object that is considered new, and will thus trigger an add
	 * event.
	 *
	 * @param obj Object to add (note: must not have been previously added)
	 * @return True if add occurred (i.e. channel was updated), false if nothing
	 * changed
	 */
	public boolean added(Object obj)
	{
		// While not listening, changes are discarded rather than recorded, and false is returned.
		if (!d_listening) return false;

		return tryChange(getSpecificChannel(obj).added(obj));
	}

	/**
	 * Registers one or more objects that are considered new and will trigger an
	 * ADD event.
	 *
	 * @param objs List of objects (note: must not have previously been added)
	 * @return True if any channels were modified, false otherwise
	 */
	public boolean added(Object... objs)
	{
		if (!d_listening) return false;

		boolean changed = false;
		// All objects are recorded before a single fire attempt, so observers are notified at most
		// once per call.
		for (Object obj : objs)
		{
			if (getSpecificChannel(obj).added(obj)) changed = true;
		}

		return tryChange(changed);
	}

	/**
	 * Registers objects that have been added, triggering one event per object.
	 *
	 * @param objs Collection of objects to add (note: must not have previously
	 * been added)
	 * @return True if any channels were modified, false otherwise
	 */
	public boolean added(Collection<?> objs)
	{
		if (!d_listening) return false;

		boolean changed = false;
		for (Object obj : objs)
		{
			changed |= getSpecificChannel(obj).added(obj);
		}

		return tryChange(changed);
	}

	/**
	 * Registers a single object as removed and possibly triggers a REM event.
	 *
	 * @param obj Object to register
	 * @return True if removal was recorded (i.e. channel was updated), false if
	 * nothing changed
	 */
	public boolean removed(Object obj)
	{
		if (!d_listening) return false;

		return tryChange(getSpecificChannel(obj).removed(obj));
	}

	/**
	 * Registers one or more objects that are considered to be removed and will
	 * trigger an REM event.
	 *
	 * @param objs List of objects to Register
	 * @return True if any channels were modified, false otherwise
	 */
	public boolean removed(Object... objs)
	{
		if (!d_listening) return false;

		boolean changed = false;
		for (Object obj : objs)
		{
			if (getSpecificChannel(obj).removed(obj)) changed = true;
		}

		return tryChange(changed);
	}

	/**
	 * Records one or more objects that are considered to be removed and will
	 * trigger an REM event.
	 *
	 * @param objs Collection of objects to register
	 * @return True if any channels were modified, false otherwise
	 */
	public boolean removed(Collection<?> objs)
	{
		if (!d_listening) return false;

		boolean changed = false;
		for (Object obj : objs)
		{
			if (getSpecificChannel(obj).removed(obj)) changed = true;
		}

		return tryChange(changed);
	}

	/**
	 * Marks a single object as changed to trigger a CHG event.
	 *
	 * @param obj Object whose change to register
	 * @param changes (Optional) List of changes that occurred (if event data is
	 * needed)
	 * @return True if any channels were modified, false otherwise
	 */
	public boolean changed(Object obj, Object... changes)
	{
		if (!d_listening) return false;

		return tryChange(getSpecificChannel(obj).changed(obj, changes));
	}

	/**
	 * Registers changes for a collection of objects. This will trigger a CHG
	 * event for each object.
	 *
	 * @param objs Collection of objects whose changes should be registered
	 * @param changes (Optional) List of changes that occurred (if event data is
	 * needed)
	 * @return True if any channels were modified, false otherwise
	 */
	public boolean changed(Collection<?> objs, Object... changes)
	{
		if (!d_listening) return false;

		boolean changed = false;
		for (Object obj : objs)
		{
			changed |= getSpecificChannel(obj).changed(obj, changes);
		}

		return tryChange(changed);
	}

	/**
	 * Helper method for dealing with record creation, ownership, etc.
	 *
	 * @param o Object whose type should be used to compute the channel
	 * @return Corresponding channel for this object
	 */
	private EventChannel getSpecificChannel(final Object o)
	{
		Class type = o.getClass();
		// Channels are keyed by the exact runtime class, so each subclass gets its own channel. A
		// null object is not accepted.
		EventChannel ec = d_typeChannelMap.get(type);
		if (ec == null)
		{
			ec = new EventChannel<>(type, d_identityObjHashes);
			d_typeChannelMap.put(type, ec);
			// Filing the channel under every supertype lets getAffectedChannels answer with one
			// lookup by the queried type.
			associateSuperclassesWithChannel(type, ec);
		}
		return ec;
	}

	private void associateSuperclassesWithChannel(Class clazz, EventChannel channel)
	{
		// Recursion ends past Object and at interfaces, whose superclass is null.
		if (clazz == null) return;

		Set<EventChannel> channelSet = d_superclassChannelMap.get(clazz);
		if (channelSet == null)
		{
			channelSet = new TreeSet<>(classNameComparator);
			d_superclassChannelMap.put(clazz, channelSet);
		}
		channelSet.add(channel);

		associateSuperclassesWithChannel(clazz.getSuperclass(), channel);
		// Covers superinterfaces as well; a channel reached twice is stored only once by the set.
		for (Class iface : clazz.getInterfaces()) associateSuperclassesWithChannel(iface, channel);
	}

	private boolean tryChange(boolean changed)
	{
		if (changed)
		{
			d_changed = true;
			// Fires at once when not paused; otherwise the change waits for the outermost resume.
			return tryFireNotification();
		}
		return false;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(this.getClass().getSimpleName());
		sb.append(" [");

		// Collected into a set, so the order of channels in the output is not fixed.
		Collection<EventChannel> modified = getChannels().stream().filter(EventChannel::isModified).collect(Collectors.toSet());

		for (EventChannel ec : modified)
		{
			sb.append(ec.getObjectType().getSimpleName());
			sb.append(ec.getChanges());
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();
	}
}
