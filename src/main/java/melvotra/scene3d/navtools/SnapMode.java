package melvotra.scene3d.navtools;

/**
 * How the cursor snaps to geometry.
 */
public enum SnapMode {
    /** no snapping */
    NONE,
    /** snaps to what the filter accepts, in one pick pass */
    FILTERED_ONE_PASS
}
