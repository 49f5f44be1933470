/*
 * Manages observers and change notifications for an owning IObservable, which is passed as the
 * source of every update call. Observers are held directly or through weak references. modified
 * and setChanged mark a change and record an event, and the collected events go out to every live
 * observer once no pause is open. pause and resume nest through a counter, and resume sends
 * whatever was held back.
 */
package melvotra.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ObservableProxy implements IObservable {
	private final IObservable d_owner;
	private boolean d_changed;
	/**
	 * Count of open pauses; notification waits until it returns to 0.
	 */
	private int d_pauseCounter;
	/**
	 * Null while there are no observers; it is created on the first add and cleared again when the
	 * list empties.
	 */
	private List<Object> d_observers;
	/**
	 * Events gathered since the last notification. This starts as the shared empty set, becomes a
	 * singleton on the first event, and becomes an insertion-ordered LinkedHashSet once a second,
	 * distinct event arrives.
	 */
	private Set<Object> d_events;

	public ObservableProxy(final IObservable owner) {
		this.d_owner = owner;
		this.d_pauseCounter = 0;
		this.d_changed = false;
		this.d_observers = null;
		this.d_events = Collections.emptySet();
	}

	@Override
	public synchronized void addObserver(final IObserver observer, final boolean weakRef) {
		final Object ref = weakRef ? new WeakReference<IObserver>(observer) : observer;
		if (this.d_observers == null) {
			this.d_observers = new ArrayList<>(5);
		}
		this.d_observers.add(ref);
	}

	@Override
	public synchronized void deleteObserver(final IObserver observer) {
		if (this.d_observers == null) {
			return;
		}
		// Removes the first entry that matches the observer by identity, together with any cleared
		// weak references found before it.
		final Iterator<Object> it = this.d_observers.iterator();
		while (it.hasNext()) {
			final Object next = it.next();
			if (next instanceof WeakReference) {
				final WeakReference<?> ref = (WeakReference<?>) next;
				final Object refobj = ref.get();
				// a cleared weak reference is removed as well
				if ((refobj == null) || (refobj == observer)) {
					it.remove();
					if (refobj == observer) break;
				}
			} else if (next == observer) {
				it.remove();
				break;
			}
		}
		if (this.d_observers.isEmpty()) {
			this.d_observers = null;
		}
	}

	public synchronized void deleteObservers() {
		this.d_observers = null;
	}

	public synchronized int countObservers() {
		return this.d_observers == null ? 0 : this.d_observers.size();
	}

	private synchronized void fireNotification(final Set<Object> events) {
		if (this.d_observers == null) {
			return;
		}
		// Works from a copy, so an observer can add or delete observers from inside update without
		// disturbing this loop.
		final Object[] observers = this.d_observers.toArray(new Object[this.d_observers.size()]);
		for (final Object obj : observers) {
			final IObserver observer;
			if (obj instanceof WeakReference) {
				@SuppressWarnings("unchecked")
				final WeakReference<IObserver> ref = (WeakReference<IObserver>) obj;
				final IObserver obs = ref.get();
				// Cleared references are skipped here but stay in the list.
				if (obs == null) {
					continue;
				}
				observer = obs;
			} else {
				observer = (IObserver) obj;
			}
			if (events.isEmpty()) {
				observer.update(this.d_owner, null);
			} else {
				for (final Object arg : events) {
					observer.update(this.d_owner, arg);
				}
			}
		}
	}

	public void pause() {
		++this.d_pauseCounter;
	}

	/**
	 * Each pause needs a matching resume. Returns true only if resume itself sent a notification.
	 */
	public boolean resume() {
		--this.d_pauseCounter;
		assert this.d_pauseCounter >= 0;
		return this.tryFireNotification(null);
	}

	protected boolean tryFireNotification() {
		return this.tryFireNotification(null);
	}

	protected boolean tryFireNotification(final Object event) {
		// Records the event even when nothing has changed or a pause is open, so events accumulate
		// until a notification goes out. For example, while paused, modified(a), modified(a) and
		// then modified(b) leave {a, b}. resume then adds null, giving {a, b, null}, and each
		// observer receives three update calls.
		if (this.d_events.isEmpty()) {
			this.d_events = Collections.singleton(event);
		} else if ((this.d_events.size() > 1) || !Objects.equals(event, this.d_events.iterator().next())) {
			if (this.d_events.size() == 1) {
				this.d_events = new LinkedHashSet<>(this.d_events);
			}
			this.d_events.add(event);
		}
		// The changed flag and the event set are reset only after firing; a call that does not
		// fire leaves both for a later call.
		if ((this.d_pauseCounter == 0) && this.d_changed) {
			this.fireNotification(this.d_events);
			this.d_changed = false;
			this.d_events = Collections.emptySet();
			return true;
		}
		return false;
	}

	public void setChanged() {
		this.setChanged(true);
	}

	public void setChanged(final boolean changed) {
		this.d_changed = changed;
		this.tryFireNotification();
	}

	public void modified(final Object event) {
		this.d_changed = true;
		this.tryFireNotification(event);
	}
}
