package eltabex.domain.devices.measurers;

import org.jscience.physics.units.Unit;

import eltabex.domain.quantity.IQuantity;

import melvotra.geometry.objs.AARectangle;

/**
 * An FDS device that measures a flow (of volume, mass or enthalpy) through a plane region.
 */
public class FlowMeasurer {
	private final String d_name;
	private final AARectangle d_region;
	private IQuantity d_quantity;
	/** The unit the measured values are given in; null until a quantity is set with its unit */
	private Unit d_unit;
	/** 0: the positive direction, 1: the negative direction, 2: both directions (gas phase) or auto (boundary) */
	private int d_flowDir;

	/**
	 * @param name the name of the device
	 * @param quantity the quantity it measures
	 * @param region the plane region it measures the flow through
	 * @param flowDir the direction of the flow it measures (see {@link #getFlowDir()})
	 */
	public FlowMeasurer(String name, IQuantity quantity, AARectangle region, int flowDir) {
		d_name = name;
		d_quantity = quantity;
		d_region = region;
		d_flowDir = flowDir;
	}

	/**
	 * @return the direction of the flow it measures: 0 the positive direction, 1 the negative direction, 2 both
	 * directions (gas phase) or the automatic wall normal (boundary)
	 */
	public int getFlowDir() {
		return d_flowDir;
	}

	public void setFlowDir(int flowDir) {
		d_flowDir = flowDir;
	}

	public IQuantity getQuantity() {
		return d_quantity;
	}

	/**
	 * @param quantity the quantity it measures
	 * @param unit the unit the measured values are given in
	 */
	public void setQuantity(IQuantity quantity, Unit unit) {
		d_quantity = quantity;
		d_unit = unit;
	}
}
