/*
 * Stand-in for JScience 3's org.jscience.physics.units.NonSI, which no package registry serves.
 * Only the units the program uses, each handed on to JScience 4's javax.measure.unit.NonSI.
 */
package org.jscience.physics.units;

public final class NonSI {
	public static final Unit FOOT = new Unit(javax.measure.unit.NonSI.FOOT);
	public static final Unit DEGREE_ANGLE = new Unit(javax.measure.unit.NonSI.DEGREE_ANGLE);

	private NonSI() {
	}
}
