package melvotra.geometry.objs.elem;

import java.util.Optional;

/**
* This is the element source that is held by a {@code IPrimProps} which in turns
* can be used to generate a single IPolygon. This is necessary in order to preserve
* UV information in a 1-1, trackable way for subdivision. 
*/
public interface IPrimElements {
    /**
     * Shared empty instance: every property lookup returns Optional.empty().
     */
    public static final IPrimElements NONE = new IPrimElements() {

        @Override
        public <T> Optional<T> getElement(Elements.ElemProp<T> element) {
            return Optional.empty();
        }
    };

    <T> Optional<T> getElement(Elements.ElemProp<T> element);

}
