/*
 * Maps the enum containment values to the old int codes; any value other than INSIDE or
 * INTERSECTS, OUTSIDE included, gives 0.
 */
package melvotra.geometry;

/**
 * Old integer containment codes.
 * 
 * @deprecated use {@link melvotra.geometry.search.Containment}
 */
@Deprecated
public class Containment {
	public static final int OUTSIDE = 0;
	public static final int INSIDE = 1;
	public static final int INTERSECTS = 2;

	private Containment() {
	}

	public static int convert(melvotra.geometry.search.Containment c) {
		switch (c) {
		case INSIDE:
			return INSIDE;
		case INTERSECTS:
			return INTERSECTS;
		default:
			return OUTSIDE;
		}
	}
}
