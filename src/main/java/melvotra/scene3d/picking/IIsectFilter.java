package melvotra.scene3d.picking;

/**
 * Decides which objects, geometric features and intersections a pick reports.
 */
public interface IIsectFilter {
    boolean acceptGeomType(Object source, GeomType type);

    boolean acceptPickObjType(Class type);

    boolean acceptPickObject(Object obj);

    boolean acceptIntersection(IsectInfo info);
}
