package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import melvotra.util.LinkedIdentityHashSet;

/**
 * The kinds of displays that are hidden for a while (e.g. the handles while objects are transformed). Display
 * managers that honour the filter are told when it changes.
 */
public class DisplayFilter {
	private final Set<Object> d_types = new LinkedIdentityHashSet<>();
	private final List<Runnable> d_listeners = new ArrayList<>();

	/** Hides all displays of the given kind */
	public void filterAllOfType(Object type) {
		if(d_types.add(type)) {
			fireChanged();
		}
	}

	/** Shows the displays of the given kind again */
	public void removeFilter(Object type) {
		if(d_types.remove(type)) {
			fireChanged();
		}
	}

	/** @return true while the displays of the given kind are hidden */
	public boolean isFiltered(Object type) {
		return d_types.contains(type);
	}

	/** @param listener run after each change of the filter */
	public void addListener(Runnable listener) {
		d_listeners.add(listener);
	}

	private void fireChanged() {
		for(Runnable listener : new ArrayList<>(d_listeners)) {
			listener.run();
		}
	}
}
