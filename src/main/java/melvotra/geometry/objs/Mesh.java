package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * Primitives that share vertices: points (primtype 0), segments (1), triangles (2) or quads (3),
 * each given by primtype + 1 indices.
 */
public class Mesh
{
	public final Point3d[] vertices;
	public final int[] indices;
	public final byte primtype;

	public Mesh(Point3d[] vertices, int[] indices, byte primtype)
	{
		this.vertices = vertices;
		this.indices = indices;
		this.primtype = primtype;
	}

	public int getNumVertsPerPrim()
	{
		return primtype + 1;
	}

	/** @return the same primitives with the opposite winding */
	public Mesh flip()
	{
		int n = getNumVertsPerPrim();
		int[] flipped = new int[indices.length];
		for (int i = 0; i < indices.length; i += n)
			for (int j = 0; j < n; j++)
				flipped[i + j] = indices[i + n - 1 - j];
		return new Mesh(vertices, flipped, primtype);
	}

	/** @return each primitive as geometry */
	public List<IPrimitive> getPrimitives()
	{
		int n = getNumVertsPerPrim();
		List<IPrimitive> prims = new ArrayList<>(indices.length / n);
		for (int i = 0; i + n <= indices.length; i += n)
		{
			Point3d[] p = new Point3d[n];
			for (int j = 0; j < n; j++)
				p[j] = vertices[indices[i + j]];
			prims.add(n == 1 ? new Point(p[0]) : n == 2 ? new LineSeg(p[0], p[1])
					: n == 3 ? new Triangle(p[0], p[1], p[2]) : new NGon(p));
		}
		return prims;
	}
}
