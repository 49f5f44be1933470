/*
 * Stand-in for JScience 3's org.jscience.physics.units.SI, which no package registry serves.
 * Only the units the program uses, each handed on to JScience 4's javax.measure.unit.SI.
 */
package org.jscience.physics.units;

public final class SI {
	public static final Unit METER = new Unit(javax.measure.unit.SI.METER);
	public static final Unit SECOND = new Unit(javax.measure.unit.SI.SECOND);
	public static final Unit BIT = new Unit(javax.measure.unit.SI.BIT);

	private SI() {
	}
}
