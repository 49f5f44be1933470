/*
 * Checks the observer proxy that an object uses to notify observers held strongly or weakly. It
 * covers how pausing batches notifications, and how deleting an observer copes with a weak
 * reference whose target is gone.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObservableProxyTest
{
	private static class Owner implements IObservable
	{
		/**
		 * The proxy is given its owner, which observers then receive as the source.
		 */
		final ObservableProxy proxy = new ObservableProxy(this);

		@Override
		public void addObserver(IObserver observer, boolean weakRef)
		{
			proxy.addObserver(observer, weakRef);
		}

		@Override
		public void deleteObserver(IObserver observer)
		{
			proxy.deleteObserver(observer);
		}
	}

	@Test
	void observersGetEventsAndPauseBatchesThem()
	{
		Owner owner = new Owner();
		List<Object> strong = new ArrayList<>(), weak = new ArrayList<>();
		IObserver strongObs = (o, arg) -> { assertEquals(owner, o); strong.add(arg); };
		IObserver weakObs = (o, arg) -> weak.add(arg);
		owner.addObserver(strongObs, false);
		owner.addObserver(weakObs, true);

		owner.proxy.modified("A");
		owner.proxy.setChanged();
		// modified passes its argument and setChanged notifies with null, to both observers in the
		// same order.
		assertEquals(Arrays.asList("A", null), strong);
		assertEquals(strong, weak);

		strong.clear();
		owner.proxy.pause();
		owner.proxy.modified("B");
		owner.proxy.modified("B");
		owner.proxy.modified("C");
		assertEquals(0, strong.size());
		owner.proxy.resume();
		// During the pause nothing is delivered. On resume, the repeated B arrives once, before C,
		// and only the first two entries are checked.
		assertEquals(Arrays.asList("B", "C"), strong.subList(0, 2));

		owner.deleteObserver(weakObs);
		owner.deleteObserver(strongObs);
		assertEquals(0, owner.proxy.countObservers());
	}

	@Test
	void deleteObserverRemovesItBehindAClearedWeakReference() throws Exception
	{
		Owner owner = new Owner();
		IObserver kept = (o, arg) -> { };
		owner.addObserver(kept, true);
		// a weakly held observer that has been collected comes first
		Field f = ObservableProxy.class.getDeclaredField("d_observers");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Object> observers = (List<Object>)f.get(owner.proxy);
		// A weak reference to null is placed before the live observer, as a collected observer
		// would be.
		observers.add(0, new WeakReference<IObserver>(null));

		owner.deleteObserver(kept);
		// The cleared entry must not stop the delete from finding the kept observer, and the count
		// afterwards is zero.
		assertEquals(0, owner.proxy.countObservers());
	}
}
