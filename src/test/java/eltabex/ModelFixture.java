package eltabex;

import static melvotra.geometry.objs.Hits.p;

import javax.vecmath.Point3d;

import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.quantity.Quantity;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AARectangle;

/** The program's model objects for the tests */
class ModelFixture {
	/** @return a flow measurer through the rectangle from (x1, y1) to (x2, y2) in the plane at z */
	static FlowMeasurer measurer(double x1, double y1, double x2, double y2, double z) {
		return new FlowMeasurer("FLOW", Quantity.VOLUME_FLOW_Z.create(), new AARectangle(p(x1, y1, z), p(x2, y2, z)), 2);
	}

	/**
	 * The upper corner of the bounding box of the source's geometry, for tests that check where a
	 * shape ended up.
	 */
	static Point3d max(IPyroGeomSrc src) {
		return src.getGeom().getBoundingBox(new AABox()).getMax();
	}
}
