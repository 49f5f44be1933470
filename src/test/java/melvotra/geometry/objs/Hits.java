/*
 * Records the hits that pick calls report so tests can compare them. Each hit appends its point
 * and primitive index to two parallel lists, whether it arrives through the ray collector, the box
 * collector or the picking-layer collector that picking() returns. Box hits carry no point and are
 * recorded as null, and infinite hits get index -1. The static helpers build inputs for such
 * picks.
 */
package melvotra.geometry.objs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.elem.ElementUniform;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.picking.GeomType;

/** Shapes and regions for tests, and a record of the hits of ray and box picks, in the order they come. */
public class Hits implements IIsectCollector, IBoxCollector
{
	/**
	 * Holds the single value true for every element.
	 */
	public static final ElementUniform<Boolean> ALL_EDGES = new ElementUniform<>(true);

	public static Point3d p(double x, double y, double z)
	{
		return new Point3d(x, y, z);
	}

	/** a box region whose planes face outward */
	public static ConvexHull region(Point3d min, Point3d max)
	{
		// The planes through min face -x, -y and -z, and the planes through max face +x, +y and
		// +z, so each normal points out of the box.
		return new ConvexHull(new Plane3d(new Vector3d(-1, 0, 0), min), new Plane3d(new Vector3d(0, -1, 0), min),
				new Plane3d(new Vector3d(0, 0, -1), min), new Plane3d(new Vector3d(1, 0, 0), max),
				new Plane3d(new Vector3d(0, 1, 0), max), new Plane3d(new Vector3d(0, 0, 1), max));
	}

	/** @return the object written and read back */
	public static Object roundTrip(Object obj) throws Exception
	{
		// Uses standard Java serialization, so obj and everything it holds must be Serializable.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(obj);
		}
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/**
	 * points and primIxs always grow together through add, so index i of one matches index i of
	 * the other.
	 */
	public final List<Point3d> points = new ArrayList<>();
	public final List<Integer> primIxs = new ArrayList<>();
	/**
	 * Filled only by the picking collector's addFace, so its indices line up with points only when
	 * every hit is a face.
	 */
	public final List<IPrimProps> props = new ArrayList<>();
	/** what box picks give for faces, to be read after the pick */
	public final List<Supplier<melvotra.util.Pair<Point3d, Vector3d>>> pointNorms = new ArrayList<>();

	@Override
	public void addNonFace(Object source, Point3d pnt, GeomType type, int ix, IPrimElements elems)
	{
		add(pnt, ix);
	}

	@Override
	public void addFace(Object source, Point3d pnt, int ix, Supplier<IFace> getPrim, Supplier<Vector3d> getNormal, IPrimElements elems)
	{
		add(pnt, ix);
	}

	@Override
	public void addInfinite(Object source, Point3d pnt, GeomType type, IPrimitive prim)
	{
		// An infinite primitive has no index, so -1 marks it.
		add(pnt, -1);
	}

	@Override
	public void validate()
	{
	}

	@Override
	public void addNonFace(Object geomObj, int primIx, IPrimElements primElems)
	{
		// Box picks report no point, so null is recorded.
		add(null, primIx);
	}

	@Override
	public void addFace(Object geomObj, int primIx, Supplier<melvotra.util.Pair<Point3d, Vector3d>> pointNorm, IPrimElements elems)
	{
		add(null, primIx);
		// The supplier is kept unevaluated; tests call get on it after the pick.
		pointNorms.add(pointNorm);
	}

	private void add(Point3d p, int ix)
	{
		points.add(p);
		primIxs.add(ix);
	}

	/** @return the same record as a collector of the picking layer, which also keeps the display properties */
	public melvotra.scene3d.picking.IIsectCollector picking()
	{
		// The anonymous collector writes into this record's lists, so hits from both layers land
		// in one sequence.
		return new melvotra.scene3d.picking.IIsectCollector()
		{
			@Override
			public void addNonFace(Object obj, Point3d p, GeomType type, int ix, IPrimElements elems)
			{
				add(p, ix);
			}

			@Override
			public void addFace(Object obj, Point3d p, int ix, Supplier<IFace> prim, Supplier<Vector3d> normal, IPrimElements elems, IPrimProps primProps)
			{
				add(p, ix);
				// Only face hits carry display properties.
				props.add(primProps);
			}

			@Override
			public void addInfinite(Object obj, Point3d p, GeomType type, IPrimitive prim)
			{
				add(p, -1);
			}

			@Override
			public void validate()
			{
			}
		};
	}
}
