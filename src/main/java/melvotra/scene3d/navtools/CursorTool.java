package melvotra.scene3d.navtools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.picking.ConstraintUtil;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.units.UnitDouble;
import melvotra.util.Global;
import melvotra.util.Pair;

/**
 * A mouse tool of a 3D view. It turns the mouse and key events of the view's render component into a pick ray
 * and snapped points (P0 where a press or move was, P1 where the mouse is now), and hands them to its
 * {@link IToolFunction}.
 */
public class CursorTool implements Tool, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {
    /** How near to the cursor, in pixels, geometry is snapped to */
    public static final double SNAP_TOL_PX = 8;

    /** A ray from the eye through the cursor, in world space */
    public static class Ray {
        public final Point3d begin;
        public final Vector3d dir;

        public Ray(Point3d begin, Vector3d dir) {
            this.begin = begin;
            this.dir = dir;
        }
    }

    /** Thrown when a point cannot be brought onto a constraint */
    public static class ConstraintException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    private final IToolController d_mv;
    private final IToolFunction d_func;
    private Pair<SnapMode, IIsectFilter> d_snapInfo;
    private boolean d_cancelOnRightClick = true;

    private SnapInfo d_p0 = new SnapInfo(), d_p1 = new SnapInfo();
    private Ray d_pickRay;
    private final Set<Integer> d_pressed = new LinkedHashSet<>();
    private Point d_pressPoint, d_lastPoint;
    private double d_maxDragDist;

    private Cursor d_toolCursor;
    private int d_repaintPauses;
    private boolean d_repaintPending;

    public CursorTool(IToolController mv, IToolFunction func) {
        d_mv = mv;
        d_func = func;
    }

    public IToolController getModelView() {
        return d_mv;
    }

    public IToolFunction getFunction() {
        return d_func;
    }

    public View getView() {
        return d_mv.getSnapper().getView();
    }

    public Component getAttachedComponent() {
        return d_mv.getRenderComp();
    }

    //==================================================================
    //      Tool
    //==================================================================

    @Override
    public void activate() {
        Component comp = getAttachedComponent();
        comp.addMouseListener(this);
        comp.addMouseMotionListener(this);
        comp.addMouseWheelListener(this);
        comp.addKeyListener(this);
        d_func.activate(this);
        setToolCursor(d_func.getCursor(this));
        showToolCursor();
        updateStatusMessage();
    }

    @Override
    public void deactivate() {
        Component comp = getAttachedComponent();
        comp.removeMouseListener(this);
        comp.removeMouseMotionListener(this);
        comp.removeMouseWheelListener(this);
        comp.removeKeyListener(this);
        d_func.deactivate(this);
        comp.setCursor(null);
        d_mv.getStatusMessage().setText("");
    }

    /** Cancels what the function is doing; with nothing to cancel, ends the tool. */
    @Override
    public boolean cancel() {
        return d_func.cancel(this) || d_mv.endTool(this, false);
    }

    /** Ends the tool, accepting what it did. */
    public void finish() {
        d_mv.endTool(this, true);
    }

    /** Forgets the points of the current interaction. */
    public void reset() {
        d_p0 = new SnapInfo();
        d_p1 = d_p0;
        repaintSurface();
    }

    @Override
    public String getToolTipText() {
        return getStatusMessage();
    }

    /** Draws the box of a drag, where the function shows drag guides. */
    @Override
    public void paint(Graphics g) {
        if (d_pressPoint != null && d_lastPoint != null && isDragging() && d_func.showDragGuides(this)) {
            g.setColor(Color.WHITE);
            g.drawRect(Math.min(d_pressPoint.x, d_lastPoint.x), Math.min(d_pressPoint.y, d_lastPoint.y),
                    Math.abs(d_lastPoint.x - d_pressPoint.x), Math.abs(d_lastPoint.y - d_pressPoint.y));
        }
    }

    //==================================================================
    //      Repaint, cursor and status
    //==================================================================

    @Override
    public void repaintSurface() {
        if (d_repaintPauses > 0) {
            d_repaintPending = true;
        } else {
            d_repaintPending = false;
            getAttachedComponent().repaint();
        }
    }

    /** Marks the tool's scenes to be drawn again. */
    public void markNativeDirty() {
        repaintSurface();
    }

    /** Holds repaints back until the matching {@link #resumeRepaint()}. */
    public void pauseRepaint() {
        d_repaintPauses++;
    }

    public void resumeRepaint() {
        resumeRepaint(false);
    }

    /** @param repaint repaint even when none was asked for while paused */
    public void resumeRepaint(boolean repaint) {
        d_repaintPauses = Math.max(0, d_repaintPauses - 1);
        if (d_repaintPauses == 0 && (repaint || d_repaintPending)) {
            repaintSurface();
        }
    }

    public void setToolCursor(Cursor cursor) {
        d_toolCursor = cursor;
    }

    public void showToolCursor() {
        getAttachedComponent().setCursor(d_toolCursor);
    }

    protected String getStatusMessage() {
        return d_func.getStatusMessage(this);
    }

    public void updateStatusMessage() {
        String msg = getStatusMessage();
        d_mv.getStatusMessage().setText(msg != null ? msg : "");
    }

    //==================================================================
    //      Snapping
    //==================================================================

    public void setCancelOnRightClick(boolean cancel) {
        d_cancelOnRightClick = cancel;
    }

    /** Sets the snap mode and filter, in place of the function's. */
    public void setSnapInfo(SnapMode mode, IIsectFilter filter) {
        d_snapInfo = new Pair<>(mode, filter);
    }

    public Pair<SnapMode, IIsectFilter> getSnapInfo() {
        return d_snapInfo != null ? d_snapInfo : d_func.getSnapInfo(this);
    }

    public ISnapConstraint getSnapConstraint() {
        return d_func.getSnapConstraint(this);
    }

    public ISnapConstraint getDefaultConstraint() {
        return d_func.getDefaultConstraint(this);
    }

    public boolean enableZoomAboutPoint() {
        return d_func.enableZoomAboutPoint(this);
    }

    protected boolean isAltMenuAccessEnabled() {
        return d_func.isAltMenuAccessEnabled();
    }

    /** The snapped point of the last press, or of the last move while no button is down */
    public SnapInfo getP0() {
        return d_p0;
    }

    /** The snapped point where the mouse is */
    public SnapInfo getP1() {
        return d_p1;
    }

    public Ray getPickRay() {
        return d_pickRay;
    }

    public Point2d toScreen(Point3d p) {
        Point3d sc = getView().worldToScreen(p);
        return new Point2d(sc.x, sc.y);
    }

    /** @return the point in the first length unit of the view, e.g. for the status bar */
    public String toString(Point3d p) {
        if (p == null) {
            return "";
        }
        Unit[] units = d_mv.getLengthUnits();
        Unit unit = units != null && units.length > 0 ? units[0] : SI.METER;
        return "(" + format(p.x, unit) + ", " + format(p.y, unit) + ", " + format(p.z, unit) + ")";
    }

    private static String format(double v, Unit unit) {
        return Global.format(new UnitDouble(UnitDouble.convert(v, SI.METER, unit), unit));
    }

    /**
     * Brings a point onto a constraint.
     * @return where the point lies on the constraint (the point itself without one)
     * @throws ConstraintException when the constraint has no such point
     */
    public static Collection<IsectInfo> constrain(CursorTool tool, ISnapConstraint constraint, Runnable validateProgress,
            Point3d p) throws ConstraintException {
        if (constraint == null) {
            return Collections.singleton(new IsectInfo(GeomType.VERTEX, null, p));
        }
        Collection<IsectInfo> snapped = constraint.snapPoint(validateProgress, p);
        if (snapped == null || snapped.isEmpty()) {
            throw new ConstraintException();
        }
        return snapped;
    }

    /** Snaps the cursor at the given point of the render component. */
    private SnapInfo snap(MouseEvent e) {
        View view = getView();
        Point2d sc = view.windowScreenToViewScreen(e.getPoint());
        Point3d begin = view.screenToWorld(sc, 0);
        Vector3d dir = Util3D.vector(begin, view.screenToWorld(sc, 1));
        dir.normalize();
        d_pickRay = new Ray(begin, dir);
        Runnable noProgress = () -> {};

        Pair<SnapMode, IIsectFilter> snapInfo = getSnapInfo();
        Collection<IsectInfo> snaps = Collections.emptyList();
        if (snapInfo != null && snapInfo.v1 != SnapMode.NONE && snapInfo.v2 != null && d_func.isDrawable(this)) {
            snaps = d_mv.getSnapper().pick(noProgress, GeomPicker.Mode.SNAP, sc, SNAP_TOL_PX, snapInfo.v2, false, true);
        }

        ISnapConstraint constraint = getSnapConstraint();
        List<Collection<IsectInfo>> constrained = new ArrayList<>();
        Point3d ref = null;
        if (!snaps.isEmpty()) {
            IsectInfo first = snaps.iterator().next();
            ref = first.isectPoint;
            if (first.obj instanceof ISnapConstraint) {
                // an angle snap: stay on it as well as on the constraint
                try {
                    ISnapConstraint both = ConstraintUtil.intersect(constraint, (ISnapConstraint) first.obj);
                    Pair<Point3d, Collection<IsectInfo>> onBoth = both.snapRay(noProgress, begin, dir);
                    if (onBoth != null) {
                        constrained.add(onBoth.v2);
                    }
                } catch (ConstraintUtil.NoIntersectionException ex) {
                    // the angle snap is left out
                }
            } else if (constraint == null) {
                constrained.add(snaps);
            } else {
                Collection<IsectInfo> onConstraint = constraint.snapPoint(noProgress, snaps, dir);
                if (!onConstraint.isEmpty()) {
                    constrained.add(snaps);
                    constrained.add(onConstraint);
                }
            }
        }
        if (constrained.isEmpty()) {
            // nothing snapped to: the ray meets the constraint
            ISnapConstraint onto = constraint != null ? constraint : getDefaultConstraint();
            Pair<Point3d, Collection<IsectInfo>> hit = onto != null ? onto.snapRay(noProgress, begin, dir) : null;
            if (hit != null) {
                ref = hit.v1;
                constrained.add(hit.v2);
            }
        }
        if (ref == null) {
            ref = Inter3D.linePlaneIntersection(begin, dir, view.getCamera().getRefPlane(), 1e-9);
        }
        return new SnapInfo(e.getWhen(), sc, ref != null ? ref : begin, snaps, constrained);
    }

    //==================================================================
    //      Buttons and drags
    //==================================================================

    public Collection<Integer> getPressedButtons() {
        return Collections.unmodifiableSet(d_pressed);
    }

    /** @return true while a mouse button is held down */
    public boolean isDragging() {
        return !d_pressed.isEmpty();
    }

    /** @return true while the given mouse button is held down */
    public boolean isDragging(int button) {
        return d_pressed.contains(button);
    }

    /** @return true if the mouse is further than tolPx from where the button went down */
    public boolean aboveTolerance(int tolPx) {
        return d_pressPoint != null && d_lastPoint != null && d_pressPoint.distance(d_lastPoint) > tolPx;
    }

    /** @return true if the drag of the last press went further than tolPx from where it began */
    public boolean dragAboveTolerance(int tolPx) {
        return d_maxDragDist > tolPx;
    }

    protected static boolean testBit(int value, int mask) {
        return (value & mask) == mask;
    }

    //==================================================================
    //      Events
    //==================================================================

    @Override
    public void mousePressed(MouseEvent e) {
        getAttachedComponent().requestFocusInWindow();
        d_pressed.add(e.getButton());
        d_pressPoint = e.getPoint();
        d_lastPoint = e.getPoint();
        d_maxDragDist = 0;
        d_p1 = snap(e);
        d_p0 = d_p1;
        d_func.mousePressed(this, e);
        afterEvent();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        d_lastPoint = e.getPoint();
        if (d_pressPoint != null) {
            d_maxDragDist = Math.max(d_maxDragDist, d_pressPoint.distance(d_lastPoint));
        }
        d_p1 = snap(e);
        d_func.mouseDragged(this, e);
        afterEvent();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!d_pressed.remove(e.getButton())) {
            return; // pressed before this tool ran, e.g. in a tool that ended on the press
        }
        d_lastPoint = e.getPoint();
        if (d_pressPoint != null) {
            d_maxDragDist = Math.max(d_maxDragDist, d_pressPoint.distance(d_lastPoint));
        }
        d_p1 = snap(e);
        if (d_cancelOnRightClick && e.getButton() == MouseEvent.BUTTON3 && !dragAboveTolerance(0)) {
            cancel();
        } else {
            d_func.mouseReleased(this, e);
        }
        afterEvent();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        d_lastPoint = e.getPoint();
        d_p1 = snap(e);
        d_p0 = d_p1;
        d_func.mouseMoved(this, e);
        afterEvent();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        d_func.mouseEntered(this, e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        d_func.mouseExited(this, e);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        d_func.mouseWheelMoved(this, e);
        afterEvent();
    }

    private void afterEvent() {
        updateStatusMessage();
        repaintSurface();
    }

    /** @return true if the tool takes the key for itself */
    public boolean consumeKeyEvent(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_ESCAPE || (e.getKeyCode() == KeyEvent.VK_ALT && !isAltMenuAccessEnabled());
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (consumeKeyEvent(e)) {
            e.consume();
        }
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancel();
        } else {
            d_func.keyPressed(this, e);
        }
        afterEvent();
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (consumeKeyEvent(e)) {
            e.consume();
        }
        d_func.keyReleased(this, e);
        afterEvent();
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
