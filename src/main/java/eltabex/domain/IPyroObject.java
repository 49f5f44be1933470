package eltabex.domain;

import java.util.Collection;
import java.util.Collections;

/**
 * An object of the model. Objects may hold other objects (see {@link Hierarchy}).
 */
public interface IPyroObject {
	/** @return the objects this one holds */
	public default Collection<? extends IPyroObject> getChildren() {
		return Collections.emptyList();
	}

	/** @return a new object like this one, with copies of its children, not yet in any model */
	public IPyroObject copy();
}
