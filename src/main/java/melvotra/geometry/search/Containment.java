package melvotra.geometry.search;

/**
 * Result of testing a volume against a search query: the volume lies inside the
 * query, outside of it, or crosses its boundary.
 */
public enum Containment {
	INSIDE(true),
	OUTSIDE(false),
	INTERSECTS(true);

	/** True if the volume shares any space with the query */
	public final boolean positive;

	private Containment(boolean positive) {
		this.positive = positive;
	}
}
