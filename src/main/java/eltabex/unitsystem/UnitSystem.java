package eltabex.unitsystem;

import org.jscience.physics.units.Unit;

import melvotra.units.IUnitSrc;

/**
 * The units in which the program keeps and shows values. The program works in SI: a value of a given unit type
 * is in that type's SI unit.
 */
public class UnitSystem {
	/** @return the unit of values of the given type */
	public Unit getUnit(IUnitSrc type) {
		return type.getUnit();
	}
}
