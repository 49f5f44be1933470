package eltabex.domain.quantity;

import org.jscience.physics.units.Unit;

import eltabex.domain.ExSpec;

import melvotra.units.ConstantUnitSrc;
import melvotra.units.IUnitSrc;

/**
 * The quantities that FDS flow measuring devices measure over a plane region: a flow in the gas phase through a
 * plane normal to the X, Y or Z axis, or a flow at a solid boundary. SPEC_ quantities are measured for one gas
 * species, NOSPEC_ ones for all species together.
 */
public enum Quantity implements IQuantity {
	// volume flow
	VOLUME_FLOW_X(UnitTypes.VOLUME_FLOW),
	VOLUME_FLOW_Y(UnitTypes.VOLUME_FLOW),
	VOLUME_FLOW_Z(UnitTypes.VOLUME_FLOW),
	VOLUME_FLOW_BOUNDARY(UnitTypes.VOLUME_FLOW),

	// mass flow in the gas phase
	NOSPEC_MASS_FLOW_X(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_Y(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_Z(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_X(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_Y(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_Z(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_X_TOTAL(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_Y_TOTAL(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_Z_TOTAL(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_X_TOTAL(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_Y_TOTAL(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_Z_TOTAL(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_X_ADVECTIVE(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_Y_ADVECTIVE(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_Z_ADVECTIVE(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_X_ADVECTIVE(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_Y_ADVECTIVE(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_Z_ADVECTIVE(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_X_DIFFUSIVE(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_Y_DIFFUSIVE(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_Z_DIFFUSIVE(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_X_DIFFUSIVE(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_Y_DIFFUSIVE(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_Z_DIFFUSIVE(UnitTypes.MASS_FLOW),

	// mass flow at a boundary
	NOSPEC_MASS_FLOW(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW(UnitTypes.MASS_FLOW),
	NOSPEC_MASS_FLOW_WALL(UnitTypes.MASS_FLOW),
	SPEC_MASS_FLOW_WALL(UnitTypes.MASS_FLOW),
	NOSPEC_TOTAL_MASS_FLOW_WALL(UnitTypes.MASS_FLOW),
	SPEC_TOTAL_MASS_FLOW_WALL(UnitTypes.MASS_FLOW),

	// enthalpy flow
	ENTHALPY_FLOW_X(UnitTypes.ENERGY_FLOW),
	ENTHALPY_FLOW_Y(UnitTypes.ENERGY_FLOW),
	ENTHALPY_FLOW_Z(UnitTypes.ENERGY_FLOW),
	ENTHALPY_FLOW_WALL(UnitTypes.ENERGY_FLOW);

	/** The type of unit of the quantity's values */
	public final IUnitSrc unitType;

	Quantity(IUnitSrc unitType) {
		this.unitType = unitType;
	}

	@Override
	public Quantity get() {
		return this;
	}

	/** @return this quantity, measured for all species */
	public IQuantity create() {
		return this;
	}

	/** @return this quantity, measured for the given species */
	public IQuantity create(ExSpec spec) {
		return new ObjectQuantity(this, spec);
	}

	/** The types of unit, in SI units (a class of their own, as enum constants may not use the enum's statics) */
	private static class UnitTypes {
		static final IUnitSrc VOLUME_FLOW = new ConstantUnitSrc(Unit.valueOf("m³/s"));
		static final IUnitSrc MASS_FLOW = new ConstantUnitSrc(Unit.valueOf("kg/s"));
		static final IUnitSrc ENERGY_FLOW = new ConstantUnitSrc(Unit.valueOf("kW"));
	}
}
