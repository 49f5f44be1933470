package melvotra.geometry.search;

/**
 * A search query: tells where a volume lies relative to the query.
 */
public interface ITest<T> {
	/**
	 * This is the only method, so a lambda can serve as an ITest.
	 */
	Containment test(T vol);
}
