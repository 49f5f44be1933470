package melvotra.scene3d.picking;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;

/**
 * Pick area definition to allow performing optimized searches on an IPickable.
 *
 */
public interface IPickConfig {
    /**
     * Returns the viewing area of this pickable.
     * @return The viewing area for this pick config
     */
    ConvexHull getClippingRegion();

    /**
     * Searches for IPickables of contents matching the given query.
     * @param query Geometric query to specify how children are to be tested.
     * @param results Results collector.
     * @param isVisualPicking Whether the search is for visual picking
     */
    void find(ITest<AABox> query, IResult<IPickable> results, boolean isVisualPicking);

}
