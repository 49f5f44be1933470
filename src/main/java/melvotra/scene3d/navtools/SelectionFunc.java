/*
 * Turns a mouse release into either a single pick at the cursor or a box selection between the
 * drag's start and end points. Both paths hand off to the ISelectionLogic, passing the GeomPicker
 * held since construction. Press, move and drag do nothing here, so all selection work happens on
 * release. The status message and drag guides read the CursorTool's current snap state.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.scene3d.picking.GeomPicker;

/**
 * Standard selection function for selecting individual objects via mouse click
 * and multiple objects via mouse drag.
 *
 */
public class SelectionFunc extends AToolFunction<CursorTool> implements ISelector<CursorTool> {

    private final GeomPicker d_picker;
    private final ISelectionLogic d_selLogic;

    public SelectionFunc(GeomPicker picker, ISelectionLogic selLogic) {
        super();
        d_picker = picker;
        d_selLogic = selLogic;
    }

    @Override
    public boolean isAltMenuAccessEnabled() {
        return false;
    }

    @Override
    public String getStatusMessage(CursorTool tool) {
        // If the constraint stack is empty, this uses the raw reference snap, because
        // getFinalSnapLocation returns null in that case.
        Point3d p = tool.getP1().constrained.isEmpty() ? tool.getP1().referenceSnap
                : tool.getP1().getFinalSnapLocation(); //Reference position if there are no constraints
        return tool.toString(p);
    }

    @Override
    public boolean showDragGuides(CursorTool tool) {
        return true;
    }

    @Override
    public boolean isDrawable(CursorTool tool) {
        // The function is drawable only when the tool's active function is not a CompositeFunc.
        return !(tool.getFunction() instanceof CompositeFunc);
    }

    @Override
    public void mouseMoved(CursorTool tool, MouseEvent e) {
    }

    @Override
    public void mousePressed(CursorTool tool, MouseEvent e) {
    }

    @Override
    public void mouseDragged(CursorTool tool, MouseEvent e) {
    }

    @Override
    public void mouseReleased(CursorTool tool, MouseEvent e) {
        // Nothing happens while the tool still reports dragging. A release that moved within the
        // tolerance of 1 counts as a click; any larger movement counts as a box drag.
        if (!tool.isDragging()) {
            if (!tool.dragAboveTolerance(1)) {
                select(tool, e);
            } else {
                selectMultiple(tool, e);
            }
        }
    }

    @Override
    public Cursor getCursor(CursorTool tool) {
        return null;
    }

    @Override
    public void select(CursorTool tool, MouseEvent e) {
        // The AWT event point is in window coordinates, so it is converted to view-screen
        // coordinates before the selection logic picks at it.
        Point2d viewPoint = tool.getView().windowScreenToViewScreen(e.getPoint());
        d_selLogic.selectSingle(tool, e, viewPoint, d_picker);
    }

    public void selectMultiple(CursorTool tool, MouseEvent e) {
        // The box corners are the unconstrained screen reference positions of the drag start (P0)
        // and end (P1), not the snapped or constrained locations.
        Point2d screenPoint1 = tool.getP0().referenceSnapSc;
        Point2d screenPoint2 = tool.getP1().referenceSnapSc;
        d_selLogic.selectMultiple(tool, e, screenPoint1, screenPoint2, d_picker);
    }
}
