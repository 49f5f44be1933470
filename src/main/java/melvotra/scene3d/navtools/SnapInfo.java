package melvotra.scene3d.navtools;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.Function;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.util.CachedValue;
import melvotra.util.IFilteredCollection;
import melvotra.util.theUtil;

/**
 * Immutable class holding a snapshot of snapping information for a cursor action.
 * Seamlessly handles transitioning between unconstrained and constrained modes
 * to create a common interface.
 *
 */
public class SnapInfo {


    /**
     * Timestamp associated with the moment this cursor state was recorded.
     * If the state of the cursor tool data changes, the timestamp must change.
     */
    public final long timestamp;

    /**
     * Position in mouse coordinates, to use as a common reference
     */
    public final Point2d referenceSnapSc;

    /**
     * Position in 3d space, derived from the mouse position
     */
    public final Point3d referenceSnap;

    /**
     * Filtered snaps (intersections/axes/angles).
     */
    public final Collection<IsectInfo> snaps;

    /**
     * Constrained snap locations. At the time of creation, the point must lie on
     * all axes involved in its constraint set.
     * This is a stack of constraints; the last entry is the final snap.
     */
    public final Deque<Collection<IsectInfo>> constrained;

    /**
     * The first constraint encountered. Used for custom constraint display drawing.
     * Only access via getFirstConstraint();
     */
    private final CachedValue<ISnapConstraint> d_firstSnapConstraint = new CachedValue<>();


    /**
     * Creates a graceful-fail state.
     * Signifies Invalid timestamp. Cursor and a single constraint are arbitrarily
     * set to origin.
     */
    public SnapInfo() {
        // Long.MAX_VALUE marks the state as invalid; the single origin vertex constraint keeps
        // getFinalSnap and getFinalSnapLocation from returning null.
        this(Long.MAX_VALUE, new Point2d(), new Point3d(), Collections.emptyList(), Collections.singleton(new IsectInfo(GeomType.VERTEX, null, new Point3d())));
    }

    public SnapInfo(long timestamp, Point2d referenceSnapSc, Point3d referenceSnap, Collection<IsectInfo> referenceSnaps, Collection<IsectInfo>... constrainedLocs) {
        // Each array element becomes one stack level in order, so the last argument is the final
        // snap.
        this(timestamp, referenceSnapSc, referenceSnap, referenceSnaps, Arrays.asList(constrainedLocs));
    }

    public SnapInfo(long timestamp, Point2d referenceSnapSc, Point3d referenceSnap, Collection<IsectInfo> referenceSnaps, Collection<Collection<IsectInfo>> constrainedLocs) {
        this.timestamp = timestamp;
        // Only the outer list is copied; the inner collections, points and snaps stay shared with
        // the caller. ArrayDeque rejects null elements, so a null level throws
        // NullPointerException here.
        constrained = new ArrayDeque<>(constrainedLocs);
        this.referenceSnapSc = referenceSnapSc;
        this.referenceSnap = referenceSnap;
        this.snaps = referenceSnaps;
    }

    /**
     * Returns true if this state is snapped (i.e. has a position or axial/angle constraint).
     * In other words, if this state holds any axial constraints, angle, or has been snapped at all.
     */
    public boolean isSnapped() {
        // Point3d.equals compares exactly, so a final location that differs from the reference by
        // any amount counts as snapped, even with no filtered snaps.
        return !constrained.isEmpty() && (!this.snaps.isEmpty() || !getFinalSnapLocation().equals(referenceSnap));
    }

    /**
     * Gets the final snapped (constrained) location
     * @return The final snapped location
     */
    public Point3d getFinalSnapLocation() {
        Collection<IsectInfo> last = constrained.peekLast();
        // Every level must be non-empty: an empty last collection throws NoSuchElementException
        // rather than giving null.
        return last == null ? null : last.iterator().next().isectPoint;
    }

    /**
     * Gets the final snapped (constrained) intersection
     * @return The final snap
     */
    public IsectInfo getFinalSnap() {
        Collection<IsectInfo> last = constrained.peekLast();
        return last == null ? null : last.iterator().next();
    }

    public Collection<IsectInfo> getFinalSnaps() {
        Collection<IsectInfo> last = constrained.peekLast();
        // Returns the stored collection itself, not a copy.
        return last == null ? Collections.emptyList() : last;
    }

    /**
     * Checks if this SnapInfo has any Constraint components and, if so,
     * returns the FIRST constraint, if any.
     * Caches a Null constraint reference if no constraint components exist.
     * The view is used to project snap points to screen coordinates for comparison.
     */
    public ISnapConstraint getFirstConstraint(View view) {
        // The result, null included, is cached in d_firstSnapConstraint, so the view only matters
        // on the call that computes it.
        return d_firstSnapConstraint.get(()->{
            final Function<Point3d, Point2d> toScreen = (p) -> {
                // With a null view every point projects to (0,0), so any constraint snap matches
                // and the first one found is returned.
                Point3d sc = view != null ? view.worldToScreen(p) : new Point3d();
                return new Point2d(sc.x, sc.y);
            };
            final SnapInfo snap = this;
            Iterator<IsectInfo> filteredIt = snap.snaps.iterator();
            //Search through the filtered snaps and see if any are constraints.
            if (filteredIt.hasNext()) {
                IsectInfo first = filteredIt.next();
                // If the first filtered snap is itself a constraint, no screen search is needed.
                if (first.obj instanceof ISnapConstraint) {
                    return (ISnapConstraint) first.obj;
                } else {
                    //Find a constraint at the same screen location as the first snapped point
                    Point2d refPt = toScreen.apply(first.isectPoint);

                    // Assertions only run with -ea; without it a plain collection reaches
                    // preFilter unchecked.
                    assert snap.snaps instanceof IFilteredCollection : "The snaps should have been filtered by an occlusion filter. If not, something is probably weird with how we're storing snaps and needs to be revisited.";

                    Iterator<IsectInfo> preFiltered = theUtil.preFilter(snap.snaps, IsectInfo.class, (unfilteredII)->{
                        if (unfilteredII.obj instanceof ISnapConstraint) {
                            Point2d p2d = toScreen.apply(unfilteredII.isectPoint);
                            // Matching is by screen position within 1e-9, so a constraint anywhere
                            // on the same view ray as the first snap counts, even at a different
                            // depth.
                            if (p2d.epsilonEquals(refPt, 1e-9)) {
                                return true;
                            }
                        }
                        return false;
                    }).iterator();

                    if (preFiltered.hasNext()) {
                        return (ISnapConstraint) preFiltered.next().obj;
                    }
                }
            }
            // Null when there are no filtered snaps or no constraint shares the first snap's
            // screen position.
            return null;
        });
    }
}
