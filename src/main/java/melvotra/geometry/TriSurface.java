package melvotra.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A surface made of triangles, that gives random points spread evenly over
 * its area.
 */
public class TriSurface {
	private final List<Point3d[]> d_tris = new ArrayList<>();

	public TriSurface() {
	}

	/** Adds the triangles (3 indices into verts each) */
	public void addTris(Point3d[] verts, int[] indices) {
		for (int i = 0; i + 2 < indices.length; i += 3) {
			d_tris.add(new Point3d[] { verts[indices[i]], verts[indices[i + 1]], verts[indices[i + 2]] });
		}
	}

	/**
	 * Returns a source of random points on the surface, uniform over its area
	 * (each triangle is chosen in proportion to its area). It gives null if the
	 * surface has no area.
	 */
	public Supplier<Point3d> getPointGenerator(Random random) {
		List<Point3d[]> tris = new ArrayList<>(d_tris);
		double[] cumArea = new double[tris.size()];
		double total = 0;
		for (int i = 0; i < cumArea.length; i++) {
			Point3d[] t = tris.get(i);
			total += 0.5 * Util3D.cross(Util3D.vector(t[0], t[1]), Util3D.vector(t[0], t[2])).length();
			cumArea[i] = total;
		}
		final double area = total;
		return () -> {
			if (!(area > 0)) {
				return null;
			}
			int ix = Arrays.binarySearch(cumArea, random.nextDouble() * area);
			ix = (ix < 0) ? -ix - 1 : ix;
			Point3d[] t = tris.get(Math.min(ix, cumArea.length - 1));
			// uniform point in the triangle
			double r1 = Math.sqrt(random.nextDouble());
			double r2 = random.nextDouble();
			Vector3d e1 = Util3D.vector(t[0], t[1]);
			Vector3d e2 = Util3D.vector(t[1], t[2]);
			Point3d p = Util3D.linePoint(t[0], e1, r1);
			return Util3D.linePoint(p, e2, r1 * r2);
		};
	}
}
