/*
 * Decides which pick candidates are kept by testing two predicates, one over the object's class
 * and one over the GeomType of the hit feature. Every constructor funnels into the two-predicate
 * constructor, and a side that is not given accepts everything. Class arrays become a ClassFilter,
 * and GeomType arrays become an EnumSet-backed predicate. acceptIntersection accepts every
 * IsectInfo, so any narrowing comes only from class and feature type.
 */
package melvotra.scene3d.picking;

import java.util.function.Predicate;

import melvotra.util.APredicate;
import melvotra.util.Filters;
import melvotra.util.theUtil;

/**
 * An IIsectFilter that filters on a given pickable set of object types and geometric features.
 *
 */
public class DefaultFilter implements IIsectFilter {

    public final Predicate<Class<?>> objTypes;
    public final Predicate<GeomType> geomTypes;

    public DefaultFilter() {
        this(Filters.acceptAll(), Filters.acceptAll());
    }

    public DefaultFilter(Class... pickTypes) {
        this(pickTypes, Filters.acceptAll());
    }

    public DefaultFilter(GeomType... geomTypes) {
        this(Filters.acceptAll(), accept(geomTypes));
    }

    public DefaultFilter(Predicate<GeomType> geomTypes) {
        this(Filters.acceptAll(), geomTypes);
    }

    public DefaultFilter(Class pickType, GeomType geomType) {
        this(accept(pickType), Filters.accept(geomType));
    }

    public DefaultFilter(Class pickType, Predicate<GeomType> geomType) {
        this(accept(pickType), geomType);
    }

    public DefaultFilter(Class[] pickTypes, GeomType[] geomTypes) {
        this(accept(pickTypes), accept(geomTypes));
    }

    public DefaultFilter(Class[] pickTypes, Predicate<GeomType> geomTypes) {
        this(accept(pickTypes), geomTypes);
    }

    public DefaultFilter(Predicate<Class<?>> pickTypes, Predicate<GeomType> geomTypes) {
        this.objTypes = pickTypes;
        this.geomTypes = geomTypes;
    }


    /**
     * Because ClassFilter matches by assignability, listing a supertype also accepts all of its
     * subclasses.
     */
    private static final Predicate<Class<?>> accept(Class<?>... pickTypes) {
        return new ClassFilter(pickTypes);
    }

    private static final Predicate<GeomType> accept(GeomType... geomTypes) {
        return Filters.accept(theUtil.toEnumSet(GeomType.class, geomTypes));
    }


    @Override
    public boolean acceptGeomType(Object source, GeomType type) {
        return geomTypes.test(type);
    }

    @Override
    public boolean acceptPickObjType(Class type) {
        return objTypes.test(type);
    }

    @Override
    public boolean acceptPickObject(Object obj) {
        // Tests the runtime class of obj, so obj must be non-null.
        return acceptPickObjType(obj.getClass());
    }

    @Override
    public boolean acceptIntersection(IsectInfo info) {
        return true;
    }

    public static class ClassFilter extends APredicate<Class<?>> {

        private static final long serialVersionUID = -3789794427469121500L;

        private final Class<?>[] d_types;

        public ClassFilter(Class<?>... types) {
            this.d_types = types;
        }

        @Override
        public boolean test(Class<?> t) {
            // The loop accepts t as soon as any listed type is t or a supertype of it. For
            // example, with {Number.class}, Integer.class passes and Object.class fails. An empty
            // array rejects every class.
            for (Class<?> type : d_types) {
                if (type.isAssignableFrom(t)) {
                    return true;
                }
            }
            return false;
        }

    }

}
