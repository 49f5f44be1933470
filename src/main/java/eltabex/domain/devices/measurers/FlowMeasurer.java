package eltabex.domain.devices.measurers;

import org.jscience.physics.units.Unit;

import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.quantity.IQuantity;

import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;

/**
 * An FDS device that measures a flow (of volume, mass or enthalpy) through a plane region. The region is its
 * geometry.
 */
public class FlowMeasurer implements IPyroGeomSrc {
	private String d_name;
	/** The region; a node is not changed in place, a change gives a new one */
	private IGeomNode d_geom;
	private boolean d_visible = true;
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
		// The unit stays null here until setQuantity is called.
		d_geom = GeomNodeUtil.newNode(region);
		d_flowDir = flowDir;
	}

	public void setName(String name) {
		d_name = name;
	}

	@Override
	public IGeomNode getGeom() {
		return d_geom;
	}

	@Override
	public void setGeom(IGeomNode geom) {
		d_geom = geom;
	}

	@Override
	public boolean isVisible() {
		return d_visible;
	}

	@Override
	public void setVisible(boolean visible) {
		d_visible = visible;
	}

	@Override
	public FlowMeasurer copy() {
		// The constructor takes no unit and wraps its region in a new node, so the unit and the
		// geometry are set after it; the node made from the empty rectangle is dropped.
		FlowMeasurer copy = new FlowMeasurer(d_name, d_quantity, new AARectangle(), d_flowDir);
		copy.d_unit = d_unit;
		// The copy shares the node; since a node is not changed in place, a later edit of either
		// object gives that object a new node and leaves the other as it was.
		copy.d_geom = d_geom;
		copy.d_visible = d_visible;
		return copy;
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
		// The quantity and its unit are always set together, so a unit never outlives the quantity
		// it was given for.
		d_quantity = quantity;
		d_unit = unit;
	}
}
