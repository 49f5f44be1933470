/*
 * Checks that wall objects from older formats turn into the current WallGeom. The v5 case goes
 * through Hits.roundTrip. The v14 case sets private fields by reflection and then calls
 * readResolve directly to get the replacement object.
 */
package melvotra.legacy;

import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.ClosedLinearCurve;
import melvotra.geometry.objs.Hits;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.PolyLine;
import melvotra.geometry.objs.WallGeom;

class LegacyWallGeomTest
{
	@Test
	void v5WallReadsBackAsAWall() throws Exception
	{
		melvotra.legacy.v5.geometry.objs.WallGeom old = new melvotra.legacy.v5.geometry.objs.WallGeom();
		old.a = new Point2d(0, 0);
		old.b = new Point2d(4, 0);
		// v5 stored bottom and top elevations: the height comes out as 3 - 1 = 2, and the
		// reference segment is lifted to z = 1.
		old.bottom = 1;
		old.top = 3;
		old.thickness = -0.5; // on the right
		WallGeom wall = (WallGeom)Hits.roundTrip(old);
		// The sign of the old thickness chooses the alignment, and the stored thickness is its
		// magnitude, 0.5.
		assertEquals(WallGeom.Alignment.RIGHT, wall.alignment);
		assertEquals(0.5, wall.thickness);
		assertEquals(2, wall.height);
		assertEquals(new LineSeg(p(0, 0, 1), p(4, 0, 1)), wall.refCurve);
		AABox bounds = wall.getBoundingBox(new AABox());
		// A right-aligned wall on the x axis reaches to y = -0.5, and it spans z from 1 to 3.
		assertTrue(bounds.getMin().epsilonEquals(p(0, -0.5, 1), 1e-12));
		assertTrue(bounds.getMax().epsilonEquals(p(4, 0, 3), 1e-12));
	}

	/**
	 * Fields are set by name, so a field renamed in the v14 class fails here with
	 * NoSuchFieldException.
	 */
	static WallGeom v14(Object refCurve) throws Exception
	{
		melvotra.legacy.v14.geometry.objs.WallGeom old = new melvotra.legacy.v14.geometry.objs.WallGeom();
		for (Object[] field : new Object[][] {{"refCurve", refCurve}, {"alignment", WallGeom.Alignment.LEFT},
				{"thickness", 0.2}, {"height", 3.0}})
		{
			Field f = old.getClass().getDeclaredField((String)field[0]);
			f.setAccessible(true);
			f.set(old, field[1]);
		}
		return (WallGeom)old.readResolve();
	}

	@Test
	void v14CleansItsReferenceCurve() throws Exception
	{
		// repeated points in plan are dropped: what is left of the polyline is a line segment
		WallGeom straight = v14(new PolyLine(new Point3d[] {p(0, 0, 0), p(0, 0, 1), p(5, 0, 0)}));
		assertEquals(new LineSeg(p(0, 0, 0), p(5, 0, 0)), straight.refCurve);
		// a polyline that ends where it starts becomes a closed curve
		WallGeom ring = v14(new PolyLine(new Point3d[] {p(0, 0, 0), p(4, 0, 0), p(4, 4, 0), p(0, 0, 0)}));
		assertTrue(ring.refCurve instanceof ClosedLinearCurve);
		// a clean curve is kept as it is
		LineSeg seg = new LineSeg(p(0, 0, 0), p(1, 0, 0));
		assertEquals(seg, v14(seg).refCurve);
	}
}
