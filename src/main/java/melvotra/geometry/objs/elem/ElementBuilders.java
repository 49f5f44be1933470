package melvotra.geometry.objs.elem;

import javax.vecmath.Point2d;

/**
 * Builders for the elements kept by primitives.
 */
public class ElementBuilders {
    private ElementBuilders() {
    }

    /** Returns a builder of UV elements, padded with {@link Elements#NO_UV}. */
    public static ElementBuilder<Point2d> uv() {
        return new ElementBuilder<>(Elements.NO_UV);
    }
}
