package eltabex.domain;

import java.util.Collection;

import melvotra.util.LinkedIdentityHashSet;

/**
 * The tree of model objects and the objects they hold.
 */
public class Hierarchy {
	/**
	 * @return the objects of the given type among the given objects and all the objects they hold, each once,
	 *         parents before their children
	 */
	public static <T> Collection<T> flatten(Collection<? extends IPyroObject> objs, Class<T> type) {
		Collection<T> result = new LinkedIdentityHashSet<>();
		flatten(objs, type, result);
		return result;
	}

	private static <T> void flatten(Collection<? extends IPyroObject> objs, Class<T> type, Collection<T> result) {
		for(IPyroObject obj : objs) {
			if(type.isInstance(obj)) {
				result.add(type.cast(obj));
			}
			flatten(obj.getChildren(), type, result);
		}
	}
}
