package melvotra.geometry.objs;

import java.util.Collection;
import java.util.Iterator;

import melvotra.geometry.objs.transform.TransformInfo;

/**
 * Geometric entities which are either faces, curves, points, or combinations
 */
public interface IPrimitive extends IGeom {
	// primitive types
	public static final byte
		FACE = 0x01,
		CURVE = 0x02,
		VERTEX = 0x04,
		
		ALL_PRIMTYPES = FACE | CURVE | VERTEX;

	/**
	 * Returns the number of primitives of the given prim type(s)
	 * @return
	 */
	@Override
	public int getNumPrims(int primType);
	
	/**
	 * Returns an iterator indicating the prim types of a primitive
	 * @return
	 */
	@Override
	public Iterator<Byte> iteratePrimTypes(int offset);
	
	/**
	 * Return the prim type of this prim
	 * @return
	 */
	public int getPrimType();

	/**
	 * The type constants above are single bits (1, 2, 4), so a primType argument can combine them
	 * with |. ALL_PRIMTYPES is 7.
	 */
	@Override
	public boolean canExplode();

	@Override
	public Collection<IGeom> explode(Collection<IGeom> result);
	
	/**
	 * Transforms the geometry according to the transformation information
	 * 
	 * @param ti
	 * @param options how the transformation is to be performed
	 * @return
	 */
	public IPrimitive transform(TransformInfo ti, int options);
}
