package melvotra.scene3d.gui;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * An offset typed for the next point: a distance along the current direction, or an offset in x, y and z.
 */
public interface IOffset {
	/** A distance from the last point, along the direction towards the cursor */
	public static class Distance implements IOffset {
		public final UnitDouble dist;

		public Distance(UnitDouble dist) {
			this.dist = dist;
		}
	}

	/** An offset from the last point (relative), or a location (not relative) */
	public static class DirOffset implements IOffset {
		public final UnitPoint3D offset;
		public final boolean relative;

		public DirOffset(UnitPoint3D offset, boolean relative) {
			this.offset = offset;
			this.relative = relative;
		}
	}
}
