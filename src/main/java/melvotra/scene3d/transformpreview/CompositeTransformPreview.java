/*
 * Passes each preview call on to every previewer in the held collection, in its iteration order,
 * so several previews run as one.
 */
package melvotra.scene3d.transformpreview;

import java.util.Collection;

import javax.vecmath.Matrix4d;

/**
 * Runs a collection of transform previewers.
 *
 */
public class CompositeTransformPreview implements ITransformPreview {

	/**
	 * Stored by reference, so later changes to the caller's collection change which previewers get
	 * each call.
	 */
	public final Collection<ITransformPreview> d_transformers;

	public CompositeTransformPreview(Collection<ITransformPreview> transformers) {
		d_transformers = transformers;
	}

	@Override
	public void setTransform(Matrix4d xform) {
		for(ITransformPreview xformer: d_transformers) {
			xformer.setTransform(xform);
		}
	}

	@Override
	public void setCopyMode(boolean copyMode) {
		for(ITransformPreview xformer: d_transformers) {
			xformer.setCopyMode(copyMode);
		}
	}

	@Override
	public void end() {
		for(ITransformPreview xformer: d_transformers) {
			xformer.end();
		}
	}

}
