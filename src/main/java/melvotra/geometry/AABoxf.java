package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3f;

import melvotra.geometry.search.ITest;
import melvotra.util.theUtil;

/**
 * A 3D axis aligned box with float point precision. Internally the point is
 * stored as three floats (minx, miny, minz, maxx, maxy, maxz) to avoid
 * duplication of data. Points are returned as Point3f if needed.
 */
public class AABoxf implements Serializable, Cloneable, ISearchVol, ITest<AABoxf> {
	static final long serialVersionUID = 1L;
	
	/**
	 * Added to each extent by volumeEps so a flat box still has a non-zero volume, e.g. 2 x 3 x 0
	 * gives about 7.2e-7 instead of 0.
	 */
	public static final float VOL_EPS = 1.1920929e-07f;

	// the things we really keep track of
	private float d_minx;
	private float d_miny;
	private float d_minz;
	private float d_maxx;
	private float d_maxy;
	private float d_maxz;

	/**
	 * Create an invalid bounding box (representing an empty set of points)
	 */
	public AABoxf() {
		// The empty box has min at MAX_VALUE and max at -MAX_VALUE, so it is invalid and the first
		// added point becomes both min and max.
		this(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
	}

	public AABoxf(AABoxf box) {
		this(box.d_minx, box.d_miny, box.d_minz, box.d_maxx, box.d_maxy, box.d_maxz);
	}

	/**
	 * Create an AABoxf from the minimum and maximum coordinate.
	 */
	public AABoxf(Point3f min, Point3f max) {
		set(min, max);
	}

	/**
	 * Does not check that min is at most max, because the empty box relies on min being greater
	 * than max.
	 */
	public AABoxf(float minx, float miny, float minz, float maxx, float maxy, float maxz) {
		// NO ASSERT, BECAUSE THIS CAN BE USED EVEN WITH INVALID RANGES
		d_minx = minx;
		d_miny = miny;
		d_minz = minz;
		d_maxx = maxx;
		d_maxy = maxy;
		d_maxz = maxz;
	}

	public AABoxf(Point3f... points) {
		this();
		add(points);
	}

	/**
	 * Width is along x, depth along y and height along z. On the empty box each one overflows to
	 * -Infinity.
	 */
	public float getWidth() {
		return d_maxx - d_minx;
	}

	public float getDepth() {
		return d_maxy - d_miny;
	}

	public float getHeight() {
		return d_maxz - d_minz;
	}

	public static AABoxf infinite() {
		return new AABoxf(new Point3f(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY),
				new Point3f(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY));
	}

	/**
	 * True if any single bound is infinite. The empty box is not infinite, because MAX_VALUE is
	 * finite.
	 */
	public boolean isInfinite() {
		return Float.isInfinite(d_minx) || Float.isInfinite(d_miny) || Float.isInfinite(d_minz)
				|| Float.isInfinite(d_maxx) || Float.isInfinite(d_maxy) || Float.isInfinite(d_maxz);
	}

	public void reset() {
		d_minz = d_miny = d_minx = Float.MAX_VALUE;
		d_maxz = d_maxy = d_maxx = -Float.MAX_VALUE;
	}

	@Override
	public boolean isValid() {
		// A single point is valid. A NaN bound makes the box invalid.
		return d_minx <= d_maxx && d_miny <= d_maxy && d_minz <= d_maxz;
	}

	public void set(Point3f min, Point3f max) {
		d_minx = min.x;
		d_miny = min.y;
		d_minz = min.z;
		d_maxx = max.x;
		d_maxy = max.y;
		d_maxz = max.z;
	}

	public void set(float minx, float miny, float minz, float maxx, float maxy, float maxz) {
		// NO ASSERT, BECAUSE THIS CAN BE USED EVEN WITH INVALID RANGES
		d_minx = minx;
		d_miny = miny;
		d_minz = minz;
		d_maxx = maxx;
		d_maxy = maxy;
		d_maxz = maxz;
	}

	/**
	 * Returns the minimum and maximum coordinates of the bounding box'
	 * diagonal.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("AABoxf{");
		sb.append(getMin().toString() + " --> ");
		sb.append(getMax().toString() + "}");
		return sb.toString();
	}

	/**
	 * Get the center point of the bounding box.
	 */
	public Point3f getCenter() {
		return new Point3f((d_minx + d_maxx) * 0.5f, (d_miny + d_maxy) * 0.5f, (d_minz + d_maxz) * 0.5f);
	}

	public Point3f getMin() {
		return new Point3f(d_minx, d_miny, d_minz);
	}

	public Point3f getMax() {
		return new Point3f(d_maxx, d_maxy, d_maxz);
	}

	/**
	 * Returns the 8 corner points of this box
	 */
	public Point3f[] getVerts() {
		Point3f[] verts = new Point3f[8];
		verts[0] = mmm();
		verts[1] = mmM();
		verts[2] = mMm();
		verts[3] = mMM();
		verts[4] = Mmm();
		verts[5] = MmM();
		verts[6] = MMm();
		verts[7] = MMM();
		return verts;
	}

	public float getMinX() {
		return d_minx;
	}

	public float getMinY() {
		return d_miny;
	}

	public float getMinZ() {
		return d_minz;
	}

	public float getMaxX() {
		return d_maxx;
	}

	public float getMaxY() {
		return d_maxy;
	}

	public float getMaxZ() {
		return d_maxz;
	}

	// ISearchVol
	@Override
	public void add(ISearchVol vol) {
		// Volumes that are not an AABoxf are ignored without notice.
		if (vol instanceof AABoxf)
			add((AABoxf) vol);
	}

	/**
	 * Adding the empty box changes nothing, and adding to the empty box copies the other box.
	 */
	public void add(AABoxf box) {
		if (box.d_minx < d_minx)
			d_minx = box.d_minx;
		if (box.d_maxx > d_maxx)
			d_maxx = box.d_maxx;

		if (box.d_miny < d_miny)
			d_miny = box.d_miny;
		if (box.d_maxy > d_maxy)
			d_maxy = box.d_maxy;

		if (box.d_minz < d_minz)
			d_minz = box.d_minz;
		if (box.d_maxz > d_maxz)
			d_maxz = box.d_maxz;
	}

	/**
	 * This will increase the size of this bounding box as little as needed to
	 * include all of the points passed in as a parameter. If any point
	 * coordinate is outside the bounds of this Bounding box, the bounds of this
	 * Bbox will be increased in that dimension to contain the point.
	 */
	public void add(Point3f... points) {
		for (Point3f p : points)
			this.add(p);
	}

	public void add(Point3f p) {
		addPoint(p.x, p.y, p.z);
	}

	/**
	 * A NaN coordinate never changes a bound, because every comparison with NaN is false.
	 */
	public void addPoint(float x, float y, float z) {
		if (x < d_minx)
			d_minx = x;
		if (x > d_maxx)
			d_maxx = x;

		if (y < d_miny)
			d_miny = y;
		if (y > d_maxy)
			d_maxy = y;

		if (z < d_minz)
			d_minz = z;
		if (z > d_maxz)
			d_maxz = z;
	}

	/**
	 * Only update the minimum coordinates. This is useful if you want to
	 * create a minimum point for a valid bouding box by adding a set of points.
	 * Do not forget to also set the maxima with addForMax().
	 */
	public void addForMin(Point3f p) {
		// On a fresh box this alone leaves max at -MAX_VALUE, so the box stays invalid until
		// addForMax is called.
		if (p.x < d_minx)
			d_minx = p.x;
		if (p.y < d_miny)
			d_miny = p.y;
		if (p.z < d_minz)
			d_minz = p.z;
	}

	/**
	 * See addForMin(Point3f p).
	 */
	public void addForMax(Point3f p) {
		if (p.x > d_maxx)
			d_maxx = p.x;
		if (p.y > d_maxy)
			d_maxy = p.y;
		if (p.z > d_maxz)
			d_maxz = p.z;
	}

	public float volume() {
		// Gives 0 for a flat box and -Infinity for the empty box.
		return (d_maxx - d_minx) * (d_maxy - d_miny) * (d_maxz - d_minz);
	}

	/**
	 * Returns the volume of the box with each extent enlarged by epsilon.
	 */
	public float volume(float epsilon) {
		float dx = d_maxx - d_minx + epsilon;
		float dy = d_maxy - d_miny + epsilon;
		float dz = d_maxz - d_minz + epsilon;
		return dx * dy * dz;
	}

	/** Similar to volume(VOL_EPS) but returns a double */
	@Override
	public double volumeEps() {
		// Computed in float and only then widened, so the result has float precision.
		return volume(VOL_EPS);
	}

	/**
	 * Makes sure the box has non-zero extent. An invalid box becomes a cube
	 * reaching unsetVal around the origin, a box collapsed to a single point is
	 * grown by unsetVal in every direction, and any other dimension of zero
	 * size is widened by offsetVal on both sides.
	 */
	public AABoxf ensureValidSize(float unsetVal, float offsetVal) {
		// These are fresh copies, so the fields only change when set is called.
		final Point3f min = getMin();
		final Point3f max = getMax();

		// invalid box
		if (!isValid()) {
			set(new Point3f(-unsetVal, -unsetVal, -unsetVal), new Point3f(unsetVal, unsetVal, unsetVal));
			return this;
		}

		// single point
		if (min.equals(max)) {
			set(new Point3f(min.x - unsetVal, min.y - unsetVal, min.z - unsetVal),
					new Point3f(max.x + unsetVal, max.y + unsetVal, max.z + unsetVal));
			return this;
		}

		// else some dimensions may be valid and some may need to be set.
		if (min.x == max.x) {
			min.x -= offsetVal;
			max.x += offsetVal;
		}
		if (min.y == max.y) {
			min.y -= offsetVal;
			max.y += offsetVal;
		}
		if (min.z == max.z) {
			min.z -= offsetVal;
			max.z += offsetVal;
		}
		set(min, max);

		return this;
	}

	/**
	 * Returns true only if the point lies strictly inside the bounding box
	 */
	public boolean cull(Point3f point) {
		// A point on a face returns false, unlike contains.
		if (point.x <= d_minx || point.x >= d_maxx || point.y <= d_miny || point.y >= d_maxy || point.z <= d_minz
				|| point.z >= d_maxz)
			return false;
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AABoxf))
			return false;
		final AABoxf box = (AABoxf) obj;
		return d_minx == box.d_minx && d_miny == box.d_miny && d_minz == box.d_minz && d_maxx == box.d_maxx
				&& d_maxy == box.d_maxy && d_maxz == box.d_maxz;
	}

	@Override
	public int hashCode() {
		// Uses only the sum of the bounds, so different boxes with the same sum collide. Equal
		// boxes still hash alike.
		return theUtil.hashCode(d_minx + d_miny + d_minz + d_maxx + d_maxy + d_maxz);
	}

	/**
	 * Returns a copy of this bounding box.
	 */
	@Override
	public Object clone() {
		return new AABoxf(this);
	}

	/**
	 * Returns true if p is inside the bounding box
	 */
	public boolean contains(Point3f p) {
		return d_minx <= p.x && p.x <= d_maxx && d_miny <= p.y && p.y <= d_maxy && d_minz <= p.z && p.z <= d_maxz;
	}

	/**
	 * Returns true if any of the input points are contained within this
	 * AABoxf's volume
	 */
	public boolean containsOneOf(Point3f... points) {
		for (Point3f p : points)
			if (contains(p))
				return true;

		return false;
	}

	/**
	 * Returns true if p is inside the bounding box within a given epsilon
	 * value. This is primarily useful to check if a point might be inside the
	 * box even through round off errors make this potentially inacurate.
	 */
	public boolean contains(Point3f p, float tolerance) {
		// The tolerance moves every bound outward, so the box grows by 2 * tolerance per axis.
		return (d_minx - tolerance <= p.x && p.x <= d_maxx + tolerance && d_miny - tolerance <= p.y
				&& p.y <= d_maxy + tolerance && d_minz - tolerance <= p.z && p.z <= d_maxz + tolerance);
	}

	/**
	 * Returns true if the point lies inside (but not on) the bounding volume.
	 */
	public boolean innerPt(Point3f pt) {
		return (d_minx < pt.x && pt.x < d_maxx && d_miny < pt.y && pt.y < d_maxy && d_minz < pt.z && pt.z < d_maxz);
	}

	/**
	 * Uses separating axis theorem to test if one AABoxf is contained inside
	 * another
	 * 
	 * Assumes that both AABoxfs are valid!
	 */
	@Override
	public melvotra.geometry.search.Containment test(AABoxf bb) {
		// This box is the container: INSIDE means bb lies within this box.
		return contains(d_minx, d_miny, d_minz, d_maxx, d_maxy, d_maxz, bb.d_minx, bb.d_miny, bb.d_minz, bb.d_maxx,
				bb.d_maxy, bb.d_maxz);
	}

	public melvotra.geometry.search.Containment test(AABoxf bb, float tol) {
		// Only this box is grown by tol, not bb.
		return contains(d_minx - tol, d_miny - tol, d_minz - tol, d_maxx + tol, d_maxy + tol, d_maxz + tol,
				bb.d_minx, bb.d_miny, bb.d_minz, bb.d_maxx, bb.d_maxy, bb.d_maxz);
	}

	private static final melvotra.geometry.search.Containment contains(float minx1, float miny1, float minz1,
			float maxx1, float maxy1, float maxz1, float minx2, float miny2, float minz2, float maxx2, float maxy2,
			float maxz2) {
		// the boxes are separated along some axis
		if ((minx1 > maxx2 || minx2 > maxx1) || (miny1 > maxy2 || miny2 > maxy1) || (minz1 > maxz2 || minz2 > maxz1)) {
			return melvotra.geometry.search.Containment.OUTSIDE;
		}
		// Reached only after the OUTSIDE check, so what is neither OUTSIDE nor INSIDE is
		// INTERSECTS.
		if ((minx1 <= minx2 && maxx2 <= maxx1) && (miny1 <= miny2 && maxy2 <= maxy1) && (minz1 <= minz2 && maxz2 <= maxz1)) {
			return melvotra.geometry.search.Containment.INSIDE;
		}

		return melvotra.geometry.search.Containment.INTERSECTS;
	}

	@Deprecated
	public int contains(AABoxf bb) {
		return Containment.convert(test(bb));
	}

	@Deprecated
	public int contains(AABoxf bb, float tol) {
		return Containment.convert(test(bb, tol));
	}

	/**
	 * Use separating axis theorem to test for overlap.
	 */
	public boolean intersects(AABoxf bb) {
		// Boxes that only touch count as overlapping.
		Point3f p1Min, p1Max;
		Point3f p2Min, p2Max;

		p1Min = getMin();
		p1Max = getMax();

		p2Min = bb.getMin();
		p2Max = bb.getMax();

		// the boxes are separated along some axis
		if ((p1Min.x > p2Max.x || p1Max.x < p2Min.x) || (p1Min.y > p2Max.y || p1Max.y < p2Min.y)
				|| (p1Min.z > p2Max.z || p1Max.z < p2Min.z)) {
			return false;
		}
		return true;
	}

	public boolean intersects(AABoxf bb, float tol) {
		float minx1, miny1, minz1;
		float maxx1, maxy1, maxz1;
		float minx2, miny2, minz2;
		float maxx2, maxy2, maxz2;

		// Both boxes are grown by tol, so a gap of up to 2 * tol still counts as overlap, e.g. x
		// ranges [0,1] and [1.15,2] with tol 0.1.
		minx1 = d_minx - tol;
		miny1 = d_miny - tol;
		minz1 = d_minz - tol;

		minx2 = bb.d_minx - tol;
		miny2 = bb.d_miny - tol;
		minz2 = bb.d_minz - tol;

		maxx1 = d_maxx + tol;
		maxy1 = d_maxy + tol;
		maxz1 = d_maxz + tol;

		maxx2 = bb.d_maxx + tol;
		maxy2 = bb.d_maxy + tol;
		maxz2 = bb.d_maxz + tol;

		// the boxes are separated along some axis
		if (minx2 > maxx1 || maxx2 < minx1)
			return false;
		if (miny2 > maxy1 || maxy2 < miny1)
			return false;
		if (minz2 > maxz1 || maxz2 < minz1)
			return false;
		return true;
	}

	// Corner points: in x, y, z order, a lower-case m means the minimum and an
	// upper-case M the maximum coordinate. mmm equals getMin, MMM getMax.
	public Point3f mmm() {
		return getMin();
	}

	public Point3f mmM() {
		return new Point3f(d_minx, d_miny, d_maxz);
	}

	public Point3f mMm() {
		return new Point3f(d_minx, d_maxy, d_minz);
	}

	public Point3f mMM() {
		return new Point3f(d_minx, d_maxy, d_maxz);
	}

	public Point3f Mmm() {
		return new Point3f(d_maxx, d_miny, d_minz);
	}

	public Point3f MmM() {
		return new Point3f(d_maxx, d_miny, d_maxz);
	}

	public Point3f MMm() {
		return new Point3f(d_maxx, d_maxy, d_minz);
	}

	public Point3f MMM() {
		return getMax();
	}

	/**
	 * Same corner points, written into the given point and returned.
	 */
	public Point3f mmm(Point3f p) {
		// Overwrites p instead of allocating a new point.
		p.set(d_minx, d_miny, d_minz);
		return p;
	}

	public Point3f mmM(Point3f p) {
		p.set(d_minx, d_miny, d_maxz);
		return p;
	}

	public Point3f mMm(Point3f p) {
		p.set(d_minx, d_maxy, d_minz);
		return p;
	}

	public Point3f mMM(Point3f p) {
		p.set(d_minx, d_maxy, d_maxz);
		return p;
	}

	public Point3f Mmm(Point3f p) {
		p.set(d_maxx, d_miny, d_minz);
		return p;
	}

	public Point3f MmM(Point3f p) {
		p.set(d_maxx, d_miny, d_maxz);
		return p;
	}

	public Point3f MMm(Point3f p) {
		p.set(d_maxx, d_maxy, d_minz);
		return p;
	}

	public Point3f MMM(Point3f p) {
		p.set(d_maxx, d_maxy, d_maxz);
		return p;
	}

	public Point3f[][] getFaces() {
		Point3f mmm = mmm();
		Point3f mmM = mmM();
		Point3f mMm = mMm();
		Point3f mMM = mMM();
		Point3f Mmm = Mmm();
		Point3f MmM = MmM();
		Point3f MMm = MMm();
		Point3f MMM = MMM();

		// Each face lists its corners counter-clockwise seen from outside, so edge cross products
		// point out of the box.
		Point3f[][] faces = new Point3f[][] {
				// negative x
				{ mMm, mmm, mmM, mMM },
				// positive x
				{ Mmm, MMm, MMM, MmM },
				// negative y
				{ mmm, Mmm, MmM, mmM },
				// positive y
				{ MMm, mMm, mMM, MMM },
				// negative z
				{ mmm, mMm, MMm, Mmm },
				// positive z
				{ mmM, MmM, MMM, mMM }
		};

		return faces;
	}

	/**
	 * Scales about the center and returns a new box, leaving this one unchanged, e.g. x range 0..2
	 * with s = 3 gives -2..4. A negative s gives an invalid box.
	 */
	public AABoxf scale(float s) {
		Point3f center = getCenter();
		final float width = getWidth() * s * 0.5f;
		final float height = getHeight() * s * 0.5f;
		final float depth = getDepth() * s * 0.5f;

		return new AABoxf(center.x - width,
				center.y - depth,
				center.z - height,
				center.x + width,
				center.y + depth,
				center.z + height);
	}
}
