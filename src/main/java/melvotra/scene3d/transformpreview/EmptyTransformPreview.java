/*
 * Does nothing on every preview call; the shared INSTANCE serves wherever a preview is required
 * but none should show.
 */
package melvotra.scene3d.transformpreview;

import javax.vecmath.Matrix4d;

public class EmptyTransformPreview implements ITransformPreview {

	public static final EmptyTransformPreview INSTANCE = new EmptyTransformPreview();

	@Override
	public void setTransform(Matrix4d xform) {
	}

	@Override
	public void setCopyMode(boolean copyMode) {
	}

	@Override
	public void end() {
	}

}
