/*
 * Shared zero vector, unit axis vectors and identity matrix, held as static mutable vecmath
 * objects, so a change made through any reference reaches every user.
 */
package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * Shared constants. They are mutable vecmath objects: never change them.
 */
public class GeomConstants {
	public static final Vector3d VEC3D_ZERO = new Vector3d(0, 0, 0);
	public static final Vector3d VEC3D_XPOS = new Vector3d(1, 0, 0);
	public static final Vector3d VEC3D_YPOS = new Vector3d(0, 1, 0);
	public static final Vector3d VEC3D_ZPOS = new Vector3d(0, 0, 1);

	public static final Matrix4d IDENTITY4d = new Matrix4d(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);

	/**
	 * Private so the class cannot be instantiated.
	 */
	private GeomConstants() {
	}
}
