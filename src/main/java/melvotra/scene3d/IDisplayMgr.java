package melvotra.scene3d;

import java.util.Collection;

import melvotra.scene3d.transformpreview.ITransformPreview;

/**
 * A video display with a managed, updatable list of geometry displays.
 * @param <T> type of objs
 */
public interface IDisplayMgr<T>
{
	void removeAll();
	void addDisplays(Collection<? extends T> addObjs);
	void updateDisplays(Collection<? extends T> updateObjs);
	void removeDisplays(Collection<? extends T> delObjs);
	void updateVisibility(Collection<? extends T> objs);
	void removeFromScene(Collection<? extends T> removeObjs);
    void addToScene(Collection<? extends T> objs);
    /**
     * copyMgr may manage a wider element type than T, so this manager's objects can be passed to
     * it.
     */
    ITransformPreview getTransformPreview(IDisplayMgr<? super T> copyMgr,
    		Collection<? extends T> objs, boolean copyMode);
}
