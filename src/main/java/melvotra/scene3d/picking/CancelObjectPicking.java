package melvotra.scene3d.picking;

/**
 * An exception used to cleanly and quickly cancel picking of IPrimitive objects
 * from being collected. This will be thrown during processing by IBoxCollector
 * and should be caught by native buffers when they are passed an IBoxCollector
 * callback.
 *
 */
public class CancelObjectPicking extends RuntimeException {
    /**
     * Exceptions are Serializable through Throwable, so the version UID is fixed.
     */
    private static final long serialVersionUID = 1L;
}
