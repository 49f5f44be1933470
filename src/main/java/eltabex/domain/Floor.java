package eltabex.domain;

/**
 * A floor of the building: the elevation the grids are snapped on while it is the active floor.
 */
public class Floor {
	private final double d_z;

	public Floor(double z) {
		d_z = z;
	}

	/** @return the elevation of the floor */
	public double getZ() {
		return d_z;
	}
}
