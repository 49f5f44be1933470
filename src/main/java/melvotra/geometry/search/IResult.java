package melvotra.geometry.search;

/**
 * Receives the objects a search finds, with their containment.
 */
@FunctionalInterface
public interface IResult<T> {
	void mark(T obj, Containment ctmt);
}
