/*
 * Defines the callbacks a CAD reader drives while importing. It declares materials and registers
 * image bytes. It opens and closes nodes and geometry blocks and pushes and pops model transforms.
 * It emits primitives ranging from polygons and shells to arcs, polylines and text, and endSession
 * finishes the run. BIM kinds travel as enum ordinals: the default find methods turn names into
 * ordinals, NodeProps stores them as ints, and its getters turn them back into constants.
 */
package melvotra.cad.in;

import java.nio.ByteBuffer;

import javax.vecmath.Vector3d;

import melvotra.cad.bim.BIMCoveringType;
import melvotra.cad.bim.BIMTransportType;
import melvotra.cad.bim.BIMType;
import melvotra.util.theUtil;

public interface IImportSession {
	public enum MatlChannel {
		AMBIENT,
		DIFFUSE,
		NORMAL,
		BUMP,
		SPECULAR,
		SHININESS,
		REFLECTION,
		REFRACTION,
		TRANSPARENCY,
		ILLUMINATION,
		DISPLACEMENT,
		VECTOR_DISPLACEMENT,
		ROUGHNESS,
		GLOSSINESS,
		METALLIC,
		AMBIENT_OCCLUSION,
	}

	public enum MeshElementMapping {
		NONE(),
		ALL_SAME(),
		PER_FACE(),
		PER_INDEX();
	}

	public enum FaceOrient {
		CCW,
		CW
	}



	/**
	 * Only names starting with "Ifc", in any case, are looked up. The prefix is stripped and the
	 * rest is matched case-sensitively by Enum.valueOf. For example, "IfcWall" tries the constant
	 * Wall and yields UNKNOWN's ordinal if there is none. A name without the prefix goes straight
	 * to UNKNOWN.
	 */
	public default int findBIMType(String name) {
		if (theUtil.startsWithIgnoreCase(name, "Ifc")) {
			try {
				return BIMType.valueOf(name.substring(3)).ordinal();	// May throw - fall through
			} catch (IllegalArgumentException e) {
				// fall through
			}
		}

		return BIMType.UNKNOWN.ordinal();
	}

	/**
	 * No prefix is stripped here. Because Throwable is caught, a null name, for which Enum.valueOf
	 * throws NullPointerException, also yields UNKNOWN's ordinal.
	 */
	public default int findBIMCoveringType(String name) {
		try {
			return BIMCoveringType.valueOf(name).ordinal();
		} catch (Throwable t) {
			// fall through
		}

		return BIMCoveringType.UNKNOWN.ordinal();
	}


	/**
	 * Same lookup as findBIMCoveringType, against BIMTransportType.
	 */
	public default int findBIMTransportType(String name) {
		try {
			return BIMTransportType.valueOf(name).ordinal();
		} catch (Throwable t) {
			// fall through
		}

		return BIMTransportType.UNKNOWN.ordinal();
	}



	void beginMaterial(int id, String name, boolean twoSided);
	void setMatlChnlColor(int chnl, double r, double g, double b);
	void setMatlChnlMap(int chnl, double blendFactor, int uTilingInt, int vTilingInt, String filename, String uvSet, int uvBlendMode);
	void setMatlChnlParams(int chnl, double... doubles);
	void endMaterial();

	void registerImageData(String key, ByteBuffer imageData);


	void pushModelTransform(double[] xform);
	void popModelTransform();


	/**
	 * Mutable per-node attributes handed to beginNode. BIM kinds are kept as ordinals so the find
	 * methods' results can be stored directly.
	 */
	public static class NodeProps implements Cloneable {
		public String	layer					= "";
		public String	nodeType				= "";
		public boolean	solid					= false;

		// Special properties
		public int		bimType					= BIMType.UNKNOWN.ordinal();
		public double	doorWidth				= Double.NaN;
		public double	doorHeight				= Double.NaN;
		public long		doorOpening				= -1;
		public double	doorDirX				= 0.0;
		public double	doorDirY				= 0.0;
		public double	doorDirZ				= 0.0;
		public boolean	doorIsAccessible		= true;
		public double	doorFlowrate			= -1.0;

		public int		coveringType			= BIMCoveringType.UNKNOWN.ordinal();
		public int		transportType			= BIMTransportType.UNKNOWN.ordinal();

		public int		spaceOccupancyNumber		 = -1;
		public double	spaceAreaPerOccupant		 = -1.0;
		public int		spaceOccupancyNumberPeak	 = -1;

		public String	buildingPreEvacuationTime	 = "-1";
		public String	buildingOccProfilesList		 = "-1";


		@Override
		public NodeProps clone() {
			// Object.clone copies every field, and all of them are primitives or immutable
			// Strings, so the copy is independent. The catch cannot trigger because the class
			// implements Cloneable.
			try {
				return (NodeProps) super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}


		public BIMType getBIMType() {
			return getType(BIMType.values(), this.bimType, BIMType.UNKNOWN);
		}

		public BIMCoveringType getBIMCoveringType() {
			return getType(BIMCoveringType.values(), this.coveringType, BIMCoveringType.UNKNOWN);
		}

		public BIMTransportType getBIMTransportType() {
			return getType(BIMTransportType.values(), this.transportType, BIMTransportType.UNKNOWN);
		}

		/**
		 * With assertions enabled, an out-of-range index fails here. Otherwise it falls back to
		 * defVal: an ordinal of -1 or one past the last constant gives the UNKNOWN passed in.
		 */
		private static <T extends Enum<T>> T getType(T[] values, int ix, T defVal) {
			assert (ix >= 0) && (ix < values.length);
			return ( ((ix >= 0) && (ix < values.length)) ? values[ix] : defVal );
		}

		public Vector3d getDoorDir() {
			// Builds a new vector on each call, so changing the result does not alter these
			// fields.
			return new Vector3d(this.doorDirX, this.doorDirY, this.doorDirZ);
		}
	}

	long beginNode(String name, NodeProps props);
	void endNode();

	long beginGeom();
	void endGeom();
	void insertReference(long id);

	void endSession();


	void setCurrentColor(int r, int g, int b, int a);
	void setCurrentMatl(int id);

	void polygonOut(double[] flatverts, double[] texuv, double[] normal);
	void polylineOut(double[] flatverts);

	void shellProc(int faceOrient,
			double[] flatverts, int[] faceList,
			double[] flatUvs, String[] flatUvSetNames, int[] uvFaceList,
			int colorMapping, double[] colorList,int[] colorFaceList,
			int normMapping, double[] vertNormals, int[] normalFaceList,
			int creaseMapping, boolean[] creases, int[] creaseFaceList,
			int[] materials);

	void meshProc(int faceOrient,
			int width, int height,
			double[] verts,
			boolean[] isVisible);

	// return false if not supported
	boolean circleProc(double[] center, double radius, double[] normal, double[] extrusion);
	boolean ellipticalArcProc(double[] majorAxisEndPoint, double[] minorAxisEndPoint, double majorAxisRadius, double[] center, double minorAxisRadius, double[] normal, double startAngle, double endAngle, double[] axisDirection, int numsegs, double[] extrusion);
    void metafileProc(double[] cenLLT, double[] cenURTrimmed, double[] cenURT);
	boolean circularArcProc(double[] center, double radius, double[] normal, double[] startDir, double sweep, int numsegs, double[] ext);
	boolean circularArcProc(double[] start,double[] middle,double[] end, int numSegs, double[] ext);
	// verts2d = pline vertices (x x y y x y ...)
	// bulges = bulge at each vertex
	// widths = array of 2x numverts(startwidth x endwidth x startwidth x endwidth ...)
	// segTypes = per segment type array where each type is CIRCULAR_ARC or LINE_SEGMENT
	// numSegs = max overall # segs to be generated (0 = auto)
	// startVertex= starting vertex for pline (0 = beginning of pline)
	boolean plineProc(double elevation, double[] verts2d,
		double[] bulges, double[] widths, int[] segTypes,
		double thickness, double[] normal, boolean fillingMode,
		double[] matrix, int numSegs, int startVertex);
	boolean textProc(double[] origin, double[] normal, double[] baseDir, String textString, boolean isWrapped, int textStyleFlags, double[] ext);
}
