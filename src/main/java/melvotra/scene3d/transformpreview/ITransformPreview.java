package melvotra.scene3d.transformpreview;

import javax.vecmath.Matrix4d;

/**
 * UI processor that shows a preview of a transform
 * in between the start and end of a transform.
 * 
 * A preview is started by calling the constructor of an
 * implementation, for example:
 *    new BasicTransformPreview(...)
 * 
 * setTransform and setCopyMode update the preview during the
 * transform; end must be called when the transform finishes.
 */
public interface ITransformPreview {
	/**
	 * Called repeatedly while the transform is in progress.
	 */
	public void setTransform(Matrix4d xform);
	/**
	 * Switches between moving the originals and keeping them in place alongside copies.
	 */
	public void setCopyMode(boolean copyMode);
	
	/**
	 * Ends the preview; call once when the transform finishes.
	 */
	public void end();
}
