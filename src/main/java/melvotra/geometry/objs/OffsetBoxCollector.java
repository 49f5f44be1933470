package melvotra.geometry.objs;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.util.Pair;

/**
 * Offsets the primitive index by a number of primitive offset from the base box collection
 * 
 * Intended to be used if adding a collection of sub-prims to be merged into the master prim list
 * e.g. if a face is added with prim index = 3, then the proxy box collector will use prim index = d_primOffset + 3
 * 
 */
public class OffsetBoxCollector extends ProxyBoxCollector {
	/**
	 * Can be changed between batches through setPrimOffset, so one collector can merge several
	 * sub-prim lists.
	 */
	private int d_primOffset;

	/**
	 * @param base
	 * @param primOffset the primitive offset added to prim indices (non-face prim index -1 is kept as -1)
	 */
	public OffsetBoxCollector(IBoxCollector base, int primOffset) {
		super(base);
		d_primOffset = primOffset;
	}
	
	public void setPrimOffset(int offset) {
		d_primOffset = offset;
	}
	
	public int getPrimOffset() {
		return d_primOffset;
	}

	@Override
	public void addFace(Object obj, int primIx, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal, IPrimElements faceElements)
			throws CancelObjectPicking {
		// Face indices are always offset.
		super.addFace(obj, d_primOffset + primIx, getPointAndNormal, faceElements);
	}

	@Override
	public void addNonFace(Object obj, int primIx, IPrimElements primElements) throws CancelObjectPicking {
		// -1 means "no primitive index" and passes through unchanged. For example, with an offset
		// of 5, index 3 becomes 8, but -1 stays -1.
		super.addNonFace(obj, (primIx != -1) ? d_primOffset + primIx : -1, primElements);
	}
}
