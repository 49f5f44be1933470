package melvotra.scene3d.tools.transform;

import java.util.function.IntFunction;

import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.transform.ITransform;

/**
 * Interface for classes which manage a collection of geometry objects
 * and allow transforms to be applied to the geometry objects.
 */
public interface ITransformMgr {

	/** true if transformations are to be copies of existing geometry, false for moving in place */
	public boolean getCopyMode();
	
	/**
	 * Changed by the tool's CTRL toggle and by its Copy Mode / Move Mode menu actions.
	 */
	public void setCopyMode(boolean copyMode);
	
	/** true if there are pending transformations waiting to be committed */
	public boolean isTransforming();
	
	/** true if the object is in the middle of receiving transformations */
	public boolean isTransforming(Object obj);
	
	/**
	 * if obj is a proxy generated from another object, returns the source that obj was created from,
	 * else returns obj.
	 */
	public Object getProxySource(Object obj);
	
	/** The degrees of freedom available to any transform this manager accepts */
	public IDOF getDOF();
	
	/**
	 * Sets the pending transformation. The IntFunction allows a different transformation
	 * to be applied to each geometry object in the manager. The int parameter is an object's position in the list.
	 * @param xforms function to calculate ITransforms for each geom.
	 */
	public void modify(IntFunction<ITransform> xforms);
	
	/**
	 * ATransformTool.finishIfValid calls finish only when this returns true; otherwise the pending
	 * transform stays uncommitted.
	 */
	public boolean isTransformValid();
	
	/**
	 * Commits any pending transformations to the geometry.
	 * @param finish Runnable to execute after transformations are applied.
	 */
	public void commit(Runnable finish);

	/**
	 * Stops processing any pending transformations, and throws aside any pending data.
	 */
	public void cancel();
	
}
