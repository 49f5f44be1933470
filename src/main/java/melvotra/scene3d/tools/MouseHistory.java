package melvotra.scene3d.tools;

import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.SnapInfo;
import melvotra.util.theUtil;

/**
 * Tracks a history of mouse clicks.
 */
public class MouseHistory
{
    /**
     * Only the last element may be uncommitted. addPoint drops an uncommitted tail before
     * appending, and redo re-adds the preview after the redone point, so the methods below can
     * assume it.
     */
    private final Deque<Point> d_history = new ArrayDeque<>();
    /**
     * Holds points taken off by undo, newest on top. Any new committed point clears it, so redo
     * cannot restore into a changed history.
     */
    private final Deque<Point> d_undoRedoStack;
    private final List<IListener> d_listeners = new ArrayList<>();
    private boolean d_duplicatePointsAllowed;

    /**
     * Constructor.
     */
    public MouseHistory()
    {
        d_undoRedoStack = new ArrayDeque<>();
        d_duplicatePointsAllowed = false;
    }

    /**
     * Sets whether the MouseHistory allows duplicate points (two points that have
     * the same location).
     * @param allowed {@code true} to allow duplicate points, {@code false} to prohibit them.
     */
    public void setDuplicatesAllowed(boolean allowed)
    {
        d_duplicatePointsAllowed = allowed;
    }

    /**
     * Gets whether the MouseHistory allows duplicate points.
     * @return {@code true} if duplicate points are allowed, {@code false} otherwise.
     */
    public boolean getDuplicatesAllowed()
    {
        return d_duplicatePointsAllowed;
    }

    /**
     * Adds a point listener.
     * @param listener point listener
     */
    public void addListener(IListener listener)
    {
        // Removing first keeps each listener registered once. Re-adding an existing listener moves
        // it to the end of the notification order.
        d_listeners.remove(listener);
        d_listeners.add(listener);
    }

    /**
     * Removes a point listener.
     * @param listener point listener
     */
    public void removeListener(IListener listener)
    {
        d_listeners.remove(listener);
    }

    /**
     * Resets the mouse history.
     */
    public void reset()
    {
        // Listeners are not notified of a reset.
        d_history.clear();
        d_undoRedoStack.clear();
    }

    /**
     * Gets the last committed point from the history.
     * @return the last committed point in the history, or {@code null} if there is none
     */
    public Point3d getLastCommitted()
    {
        Point p = getLastCommittedPoint();
        return (p != null) ? p.p : null;
    }

    /**
     * Gets the last committed point from the history.
     * @return the last committed point in the history, or {@code null} if there are no
     * commited points in the history
     */
    public Point getLastCommittedPoint()
    {
        // get the last committed point in the history
        if (!d_history.isEmpty()) {
            // pull off the last element in the stack, if temporary
            Point temporary = (!d_history.peekLast().committed) ?
                d_history.removeLast() : null;

            // the next element in the deque will be the last committed point
            Point result = (!d_history.isEmpty()) ?
                d_history.peekLast() : null;

            // restore the temporary point
            if (temporary != null) {
                // Re-adding puts the preview back at the tail, so the deque is left as it was
                // found.
                d_history.addLast(temporary);
            }

            // Only the tail can be uncommitted, so this is the last committed point. It is null
            // when the preview was the only point.
            return result;
        }

        return null;
    }

    /**
     * Each move replaces the previous preview point rather than adding to it. A point counts as
     * snapped when any snaps were found.
     */
    public void mouseMoved(CursorTool tool, MouseEvent e, SnapInfo recordPt)
    {
        // Do nothing if no recordPt
        if (recordPt == null) {
            return;
        }

        // record a temporary point
        addPoint(recordPt, !recordPt.snaps.isEmpty(), false, false);
    }

    public void mousePressed(CursorTool tool, MouseEvent e, SnapInfo recordPt)
    {
        // Do nothing if no recordPt
        if (recordPt == null) {
            return;
        }

        // Only the left button commits. Other buttons leave the history unchanged.
        if (e.getButton() == MouseEvent.BUTTON1) {
            // commit the point clicked
            addPoint(recordPt, !recordPt.snaps.isEmpty(), true, false);
        }
    }

    public void mouseDragged(CursorTool tool, MouseEvent e, SnapInfo recordPt)
    {
        // Do nothing if no recordPt
        if (recordPt == null) {
            return;
        }

        // record a temporary drag point
        if (tool.isDragging(MouseEvent.BUTTON1) && tool.aboveTolerance(0)) {
            // The drag point replaces the previous preview and stays uncommitted until release.
            addPoint(recordPt, !recordPt.snaps.isEmpty(), false, true);
        }
    }

    public void mouseReleased(CursorTool tool, MouseEvent e, SnapInfo recordPt)
    {
        // Do nothing if no recordPt
        if (recordPt == null) {
            return;
        }

        // A plain click adds nothing here, because the press already committed its point. Only a
        // release that passes dragAboveTolerance(0) commits a second, dragged point.
        if (e.getButton() == MouseEvent.BUTTON1) {
            // only commit point under certain conditions
            if (tool.dragAboveTolerance(0)) {
                // commit the drag point
                addPoint(recordPt, !recordPt.snaps.isEmpty(), true, true);
            }
        }
    }

    /**
     * Finalizes the history, discarding the last point if it has not been
     * committed and marking the point before it as committed.
     */
    public void finalizePoints()
    {
        // Does nothing when the history is empty or its tail is already committed.
        if (!d_history.isEmpty() && !d_history.peekLast().committed) {
            d_history.removeLast();

            if (!d_history.isEmpty()) {
                d_history.peekLast().committed = true;
            }
        }
    }

    /**
     * Adds a point to the mouse history. If the last point in the history has not
     * been committed it is replaced with the new point.
     *
     * If the new point is committed the redo stack is cleared.
     * @param recordPt point to add to the history
     * @param commit determines if the point is to be committed
     */
    public void addPoint(SnapInfo recordPt, boolean commit)
    {
        // Points added through this overload are always marked snapped and not dragged.
        addPoint(recordPt, true, commit, false);
    }

    protected void addPoint(SnapInfo p, boolean snapped, boolean commit, boolean dragged)
    {
        // Do nothing if point is null or totally unconstrained
        if (p == null || p.constrained.isEmpty()) {
            // Returns before touching the history, so an existing preview point stays in place.
            return;
        }

        // drop the last point if it has not yet been committed
        if (!d_history.isEmpty() && !d_history.peekLast().committed) {
            // The tail is dropped even if the new point turns out to be a duplicate. Moving back
            // onto the last committed location therefore clears the preview.
            d_history.removeLast();
        }

        // nothing to do if duplicates are not allowed and the last point
        // in the history is the same as p
        if (!d_history.isEmpty() && !d_duplicatePointsAllowed &&
            d_history.peekLast().p.equals(p.getFinalSnapLocation()))
        {
            // Point3d.equals compares coordinates exactly, not with the 1e-9 tolerance of
            // Point.equals. A rejected point notifies no one and keeps the redo stack.
            return;
        }

        // record the point
        Point point = new Point(p, snapped, dragged, commit);
        d_history.addLast(point);

        // if the point is committed the undo/redo stack
        // must be cleared
        if (point.committed) {
            // Temporary points leave redo available. Only a committed point invalidates it.
            d_undoRedoStack.clear();
        }

        // notify listeners that a point has been added to the history
        for (IListener listener : d_listeners) {
            // Called for temporary points too, so this runs on every mouse move. Adding or
            // removing listeners during the callback makes the ArrayList iterator throw
            // ConcurrentModificationException.
            listener.pointAdded(this, point);
        }
    }

    /**
     * Gets the total number of points in the mouse history.
     * @return the total number of points in the mouse history
     */
    public int size()
    {
        return d_history.size();
    }

    /**
     * Gets the number of committed points in the history.
     * @return number of committed points in the history
     */
    public int committedSize()
    {
        // Relies on the single-uncommitted-tail rule, so at most one point is subtracted.
        return (!d_history.isEmpty() && !d_history.getLast().committed) ?
            d_history.size() - 1 : d_history.size();
    }

    /**
     * Gets the point collection that keeps track of all the points clicked by the mouse.
     * @return point collection that keeps track of all the points clicked by the mouse.
     */
    public Deque<Point> getHistory()
    {
        // Returns the live deque. Changes made through it skip the duplicate check, the redo
        // clearing and the listeners.
        return d_history;
    }

    public Collection<Point> getCommittedHistory()
    {
        return Collections.unmodifiableCollection(
            theUtil.filter(d_history, p -> p.committed));
    }

    /**
     * Gets all of the points in the history (committed and uncommitted).
     * @return points from history, committed and uncommitted
     */
    public List<Point3d> getAllPoints()
    {
        // The list is new on each call, but the Point3d instances in it are the ones held by the
        // history.
        List<Point3d> points = new ArrayList<>(d_history.size());
        for (Point p : d_history) {
            points.add(p.p);
        }
        return points;
    }

    /**
     * Gets the commited points from the history.
     * @return committed points from the history
     */
    public List<Point3d> getCommittedPoints()
    {
        List<Point3d> points = new ArrayList<>(d_history.size());
        for (Point p : d_history) {
            if (p.committed) {
                points.add(p.p);
            }
        }
        return points;
    }

    /**
     * Gets the last temporary (uncommitted) point in the history.
     * @return last temporary point, or {@code null} if the last point
     * in the history has been committed
     */
    public Point3d getTemporaryPoint()
    {
        return (!d_history.isEmpty() && !d_history.getLast().committed) ?
                d_history.getLast().p : null;
    }

    /**
     * Undoes the most recent committed point in the history.
     */
    public void undo()
    {
        // With assertions enabled, calling this when nothing can be undone fails. Otherwise it is
        // a no-op.
        if (!isUndoAvailable()) {
            assert false;
            return;
        }

        // put the last committed point from the history on the
        // undo-redo stack
        Point p = getLastCommittedPoint();
        // The same Point object is pushed, so redo restores it with its committed flag and snap
        // info. Listeners then receive pointAdded with the removed point.
        d_undoRedoStack.push(p);
        d_history.removeIf(h -> h == p); // by identity: a preview point may lie at the same place

        // notify listeners
        d_listeners.forEach(listener -> listener.pointAdded(this, p));
    }

    /**
     * Gets whether a point is available from the history that can be undone.
     * @return {@code true} if a point can be undone, {@code false} otherwise
     */
    public boolean isUndoAvailable()
    {
        return getLastCommittedPoint() != null;
    }

    /**
     * Redoes a point.
     */
    public void redo()
    {
        if (!isRedoAvailable()) {
            assert false;
            return;
        }

        // would there be a temporary point after this one?
        Point pTransientPreview = null;
        // The preview is lifted off and re-added after the redone point, so only the tail stays
        // uncommitted.
        if (!d_history.isEmpty() && !d_history.peekLast().committed) {
            pTransientPreview = d_history.removeLast();
        }

        // point that will be redone
        Point p = d_undoRedoStack.pop();
        d_history.addLast(p);

        // restore preview point
        if (pTransientPreview != null) {
            d_history.addLast(pTransientPreview);
        }

        // notify listeners
        d_listeners.forEach(listener -> listener.pointAdded(this, p));
    }

    /**
     * Gets whether there is a point available to be redone.
     * @return {@code true} if a redo is available, {@code false} otherwise
     */
    public boolean isRedoAvailable()
    {
        // peek returns null on an empty stack.
        return d_undoRedoStack.peek() != null;
    }

    /**
     * Represents a mouse history point.
     */
    public static class Point
    {
        /** Final point location adjusted for snapping and constraint */
        public final Point3d p;
        /** Snap info for point */
        public final SnapInfo snap;
        /** {@code true} if point <b>p</b> is a snap either to current or intermediate geometry */
        public final boolean snapped;
        /** {@code true} if point <b>p</b> was generated from dragging */
        public final boolean dragged;
        /** {@code true} if the point has been committed, otherwise {@code false} */
        public boolean committed;

        /**
         * Constructor.
         * @param snap information about snaps associated with initial mouse click
         * @param snapped {@code true} if point <b>p</b> is a snap either to current or intermediate geometry
         * @param dragged {@code true} if point <b>p</b> was generated from dragging
         * @param committed {@code true} if the point has been committed, otherwise {@code false}
         */
        public Point(SnapInfo snap, boolean snapped, boolean dragged, boolean committed)
        {
            // The location is read from snap once, at construction.
            p = snap.getFinalSnapLocation();
            this.snap = snap;
            this.snapped = snapped;
            this.committed = committed;
            this.dragged = dragged;
        }

        /**
         * Each coordinate may differ by up to 1e-9. For example, (1,0,0) equals (1+5e-10,0,0).
         * undo removes by identity instead.
         */
        @Override
        public boolean equals(Object obj)
        {
            // test for identity or an approximately equal location
            return (obj == this) || (obj instanceof Point && ((Point) obj).p.epsilonEquals(p, 1e-9));
        }
    }

    /**
     * Listens to additions to the Mouse History.
     */
    public static interface IListener
    {
        /**
         * Called when a new point is added to the history.
         * @param history history point is added to
         * @param p point added
         */
        void pointAdded(MouseHistory history, Point p);
    }
}
