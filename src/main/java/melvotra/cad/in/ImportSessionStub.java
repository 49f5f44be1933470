/*
 * Implements every IImportSession callback with an empty body or a constant result and keeps no
 * state. A reader can therefore call it in any order and as often as it likes.
 */
package melvotra.cad.in;

import java.nio.ByteBuffer;

/**
 * Import session that ignores all input.
 */
public class ImportSessionStub implements IImportSession {

	@Override
	public void beginMaterial(int id, String name, boolean twoSided) {
	}

	@Override
	public void endMaterial() {
	}

	@Override
	public void setMatlChnlColor(int chnl, double r, double g, double b) {
	}

	@Override
	public void setMatlChnlMap(int chnl, double blendFactor, int uTiling, int vTiling, String filename, String uvSet, int uvBlendMode) {
	}

	@Override
	public void setMatlChnlParams(int chnl, double... doubles) {
	}

	@Override
	public void registerImageData(String key, ByteBuffer imageData) {
	}

	@Override
	public void pushModelTransform(double[] xform) {
	}

	@Override
	public void popModelTransform() {
	}

	@Override
	public void insertReference(long id) {
	}

	@Override
	public long beginGeom() {
		// Every geometry block gets id 0, so ids from this stub cannot tell blocks apart.
		return 0;
	}

	@Override
	public void endGeom() {
	}

	@Override
	public long beginNode(String name, NodeProps props) {
		// Node ids are likewise always 0.
		return 0;
	}

	@Override
	public void endNode() {
	}

	@Override
	public void endSession() {
	}

	public void setEntityInfo(String layerName, String name) {
	}

	@Override
	public void setCurrentColor(int r, int g, int b, int a) {
	}

	@Override
	public void setCurrentMatl(int id) {
	}

	@Override
	public void polygonOut(double[] flatverts, double[] texuv, double[] normal) {
	}

	@Override
	public void polylineOut(double[] flatverts) {
	}

	/**
	 * The parameter names differ from the interface's, which has no effect because Java matches
	 * overrides by parameter types.
	 */
	@Override
	public void shellProc(int faceOrient, double[] flatverts, int[] faceList, double[] uvs, String[] uvSetNames, int[] uvFaceList, int colorMapping, double[] flatColors, int[] colorFaceList,
			int normalMapping, double[] flatNormals, int[] normalFaceList, int creaseMapping, boolean[] creases, int[] creaseFaceList, int[] materials) {
	}

	@Override
	public void meshProc(int faceOrient, int width, int height, double[] flatverts, boolean[] isVisible) {
	}

	@Override
	public boolean circleProc(double[] center, double radius, double[] normal, double[] extrusion) {
		// Returning true claims support, since the interface treats false as unsupported. The arc,
		// polyline and text methods below also return true.
		return true;
	}

	@Override
	public boolean ellipticalArcProc(double[] majorAxisEndPoint, double[] minorAxisEndPoint, double majorAxisRadius, double[] center, double minorAxisRadius, double[] normal, double startAngle, double endAngle, double[] axisDirection, int numsegs, double[] extrusion) {
		return true;
	}

    @Override
    public void metafileProc(double[] cenLLT, double[] cenURTrimmed, double[] cenURT) {
    }

	@Override
	public boolean circularArcProc(double[] center, double radius, double[] normal, double[] startDir, double sweep, int numsegs, double[] ext) {
		return true;
	}

	@Override
	public boolean circularArcProc(double[] start, double[] middle, double[] end, int numSegs, double[] ext) {
		return true;
	}

	@Override
	public boolean plineProc(double elevation, double[] verts2d, double[] bulges, double[] widths, int[] segTypes, double thickness, double[] normal, boolean fillingMode, double[] matrix,
		int numSegs, int startVertex)
	{
		return true;
	}

	@Override
	public boolean textProc(double[] origin, double[] normal, double[] baseDir, String textString, boolean isWrapped, int textStyleFlags, double[] ext) {
		return true;
	}

}
