package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.vecmath.Point2d;

import melvotra.animate.IAnimSession;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * A CompositeFunc is used to switch between different tool functions in response to various user interactions.
 */
public class CompositeFunc<T extends CursorTool> extends AToolFunction<T> {
    /**
     * Keys into the KeyModFunctions map. When both SHIFT and ALT are held, the SHIFT entry is
     * used, because shift is tested first.
     */
    public static final int NULL_EVENT_MOVE            = 0, 
                            NULL_EVENT_GESTURE         = 1, 
                            NULL_EVENT_CLICK           = 2, 
                            ALT_EVENT_MOVE             = 3,
                            ALT_EVENT_GESTURE          = 4,
                            ALT_EVENT_CLICK            = 5,
                            SHIFT_EVENT_MOVE           = 6,
                            SHIFT_EVENT_GESTURE        = 7,
                            SHIFT_EVENT_CLICK          = 8;


    /**
     * A EventType is used to notify a function supplier when a the tool function may need to be updated.
     */
    public static enum EventType {
        /**
         * The flags tell suppliers whether the event came from the mouse or the keyboard. ACTIVATE
         * is neither.
         */
        MOUSE_PRESS(true, false),
        MOUSE_CLICK(true, false),
        MOUSE_RELEASE(true, false),
        KEY_PRESS(false, true),
        KEY_RELEASE(false, true),
        ACTIVATE(false, false);

        public final boolean mouse, key;

        private EventType(boolean mouse, boolean key) {
            this.mouse = mouse; this.key = key;
        }
    }

    /**
     * Determines which tool function should be executed in response to an event.
     */
    public interface IFuncSupplier<T extends CursorTool> {
        /**
         * Called to determine the at the current point in time which {@link IToolFunction} should handles a given user
         * action.
         * @param tool The tool that is currently active.
         * @param etype The type of event that was received.
         * @param mevt The mouse event received from the gui operating system (can be {@code null}).
         * @param kevt The key event received from the gui operating system (can be {@code null}).
         */
        public IToolFunction<T> get(T tool, EventType etype, MouseEvent mevt, KeyEvent kevt);

        /**
         * @return A stream that iterates over the domain of functions returned by the supply.
         */
        public Stream<? extends IToolFunction<T>> getAll();
    }

    /**
     * Defaults to an empty KeyModFunctions. Until entries are mapped, every lookup returns null,
     * and null resolves to the default tool.
     */
    private IFuncSupplier<T> d_getFunction = new KeyModFunctions<>();

    private IToolFunction<T> d_currentTool;

    /**
     * Stands in whenever the supplier returns null, so d_currentTool is never null.
     */
    private final IToolFunction d_defaultTool;

    public CompositeFunc() {
        d_defaultTool = new DefaultTool<>();

        d_currentTool = d_defaultTool;
    }

    public void setFuncSupplier(IFuncSupplier<T> supplier) {
        this.d_getFunction = supplier;
    }

    public IFuncSupplier<T> getFuncSupplier() {
        return d_getFunction;
    }

    /** {@inheritDoc} */
    @Override
    public boolean cancel(T tool) {
        // A one-element array is used because the lambda cannot assign a local. The
        // non-short-circuit |= makes sure every wrapped function gets cancel called.
        boolean[] modified = {false};

        // getAll is distinct, so a function mapped to several events is cancelled only once.
        d_getFunction.getAll().forEach( func -> modified[0] |= func.cancel(tool) );

        return modified[0];
    }

    //=================================================================================================
    //              Support for a KeyModFunctions function supplier.
    //=================================================================================================
    private KeyModFunctions<T> getEventFunc() {
        // Any custom supplier set with setFuncSupplier is discarded here and replaced by an empty
        // KeyModFunctions.
        if ( !(d_getFunction instanceof KeyModFunctions) )
            d_getFunction = new KeyModFunctions<>();

        return (KeyModFunctions) d_getFunction;
    }

    public void setEventTool(int event, IToolFunction tool) { 
        getEventFunc().setEventTool(event, tool); 
    }

    public void setToolEvents(IToolFunction tool, int... events) { 
        getEventFunc().setToolEvents(tool, events); 
    }


    //=================================================================================================
    //              END KEYCODE FUNC SUPPLIER
    //=================================================================================================

    public IToolFunction<T> getCurrentFunc() { return d_currentTool; }

    /** {@inheritDoc} */
    @Override public void activate(T tool) { updateFunc(tool, EventType.ACTIVATE, null, null); }

    /** {@inheritDoc} */
    @Override 
    public boolean showDragGuides(T tool) { 
        return d_currentTool.showDragGuides(tool); 
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDrawable(T tool) {
        IToolFunction func = d_currentTool;
        return func != null ? func.isDrawable(tool) : false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAltMenuAccessEnabled() {
        // With KeyModFunctions, the answer depends only on whether any ALT event is mapped, not on
        // the current function.
        if ( d_getFunction instanceof KeyModFunctions )
            return getEventFunc().isAltMenuAccessEnabled();
        else
            return d_currentTool.isAltMenuAccessEnabled();
    }

    /** {@inheritDoc} */
    @Override
    public Cursor getCursor(T tool) {
        return d_currentTool.getCursor(tool);
    }

    private MouseEvent newMouseEvent(CursorTool tool, KeyEvent e, int event) {
        // The first button held, or 0 when no button is held.
        int pressedBtn = tool.getPressedButtons().isEmpty() ? 0 : tool.getPressedButtons().iterator().next();
        // Key events carry no pointer position, so the tool's reference snap point is converted to
        // window coordinates. The (int) casts truncate.
        Point2d loc = tool.getView().viewScreenToWindowScreen(tool.getP1().referenceSnapSc);

        // The synthesized event always has a click count of 1 and is never a popup trigger.
        return new MouseEvent (e.getComponent(), event, e.getWhen(), 
                                            e.getModifiersEx(), (int)loc.x, (int)loc.y,
                                            1, false, pressedBtn);
    }

    /**
     * Process a key up or down event, can result in the function changing even when the mouse is up.
     */
    @SuppressWarnings("unchecked")
    private void updateKeyEvent(T tool, EventType type, KeyEvent e) {
        // A modifier key can change the chosen function in the middle of a gesture.
        IToolFunction newTool = d_getFunction.get(tool, type, null, e);
        
        // The function is unchanged, so no synthetic events are sent.
        if ( newTool == d_currentTool )
            return;

        // During a drag, the old function gets a synthetic release and the new one a synthetic
        // press, so each sees a complete press/release pair.
        if ( tool.isDragging() ) {
            MouseEvent evt = newMouseEvent(tool, e, MouseEvent.MOUSE_RELEASED);
            d_currentTool.mouseReleased(tool, evt);

            setCurrentTool(tool, newTool);

            evt = newMouseEvent(tool, e, MouseEvent.MOUSE_PRESSED);
            d_currentTool.mousePressed(tool, evt);
        }
        else {
            // The new function gets a synthetic move so it can refresh its state without waiting
            // for real mouse motion.
            setCurrentTool(tool, newTool);
            
            MouseEvent evt = newMouseEvent(tool, e, MouseEvent.MOUSE_MOVED);
            d_currentTool.mouseMoved(tool, evt);
        }
    }

    /** Notifies the current tool that the a key was pressed. */
    @Override
    public void keyPressed(T tool, KeyEvent e) {
        updateKeyEvent(tool, EventType.KEY_PRESS, e);
    }

    /** Notifies the current tool that the a key was released. */
    @Override
    public void keyReleased(T tool, KeyEvent e) {
        updateKeyEvent(tool, EventType.KEY_RELEASE, e);
    }

    /** Notifies the current tool that the mouse was pressed. */
    @Override 
    public void mousePressed(T tool, MouseEvent e) {
        // The function is chosen before forwarding, so the gesture function receives the press
        // that starts it.
        updateFunc(tool, EventType.MOUSE_PRESS, e, null);
        d_currentTool.mousePressed(tool, e); 
    }

    /** Notifies the current tool that the mouse was moved. */
    @Override 
    public void mouseMoved(T tool, MouseEvent e) { 
        d_currentTool.mouseMoved(tool, e); 
        updateCursor(tool);
    }

    /* 
     * Of the mouse events, only mousePressed and mouseReleased call updateFunc(tool), 
     *      this ensures the dragability of the selected function does not change dynamically.
     */
    @SuppressWarnings("unchecked")
    @Override 
    public void mouseDragged(T tool, MouseEvent e) { 
        d_currentTool.mouseDragged(tool, e); 
        updateCursor(tool);
    }

    @SuppressWarnings("unchecked")
    @Override 
    public void mouseReleased(T tool, MouseEvent e) {
        // The release goes to the function that handled the drag, before any click handling or
        // re-selection.
        d_currentTool.mouseReleased(tool, e);

        // With zero drag tolerance, the click path runs only when the pointer did not move beyond
        // the press point.
        if ( ! tool.dragAboveTolerance(0) ) {
            IToolFunction currTool = d_currentTool;

            IToolFunction clickTool = d_getFunction.get(tool, EventType.MOUSE_CLICK, e, null);

            if ( clickTool != null ) {  //In some cases there may not be a mouse click tool.
                // The cursor is left alone so it does not change for the brief click dispatch.
                setCurrentTool(tool, clickTool, false);

                // The click function gets the same real event as both press and release.
                clickTool.mousePressed(tool, e); 
                clickTool.mouseReleased(tool, e);

                // Restores the drag function. The move function is chosen next, by updateFunc.
                setCurrentTool(tool, currTool);
            }    
        }

        // After release, the move function for the current modifiers takes over.
        updateFunc(tool, EventType.MOUSE_RELEASE, e, null);
        updateCursor(tool);
    }

    @SuppressWarnings("unchecked")
    private void updateFunc(T tool, EventType etype, MouseEvent mevt, KeyEvent kevt) {
        setCurrentTool(tool, d_getFunction.get(tool, etype, mevt, kevt) );
    }

    /**
     * Sets the {@link IToolFunction} that should actively operate on tool events.
     * This should only be called during tool event processing.
     */
    public void setCurrentTool(T ct, IToolFunction tool) {
        setCurrentTool(ct, tool, true);
    }

    /**
     * Passing null selects the default tool. Each actual change marks the native view dirty and
     * repaints it.
     */
    public void setCurrentTool(T ct, IToolFunction tool, boolean updateCursor) {
        if ( tool == d_currentTool )
            return;

        if ( tool == null )
            tool = d_defaultTool;

        d_currentTool = tool;

        if ( updateCursor )
            updateCursor(ct);

        ct.markNativeDirty();
        ct.repaintSurface();
    }

    private void updateCursor(T tool) {
        Cursor cursor = d_currentTool.getCursor(tool);

        // The cursor may be null, for example from DefaultTool.
        tool.setToolCursor(cursor);
        tool.showToolCursor();
    }

    @Override
    public Stream<? extends IToolFunction<T>> getWrappedFuncs(T tool) {
        // The tool argument is ignored; this is the supplier's full set of functions.
        return d_getFunction.getAll();
    }

    //========== Empty method forwarders ==========

    /** {@inheritDoc} */
    @Override public void mouseEntered(T tool, MouseEvent e) { d_currentTool.mouseEntered(tool, e); }

    /** {@inheritDoc} */
    @Override public void mouseExited(T tool, MouseEvent e) { d_currentTool.mouseExited(tool, e); }

    //========== Getters ==========

    /** {@inheritDoc} */
    @Override 
    public String getStatusMessage(T tool) { 
        return d_currentTool.getStatusMessage(tool);
    }

    /** {@inheritDoc} */
    @Override
    public boolean enableZoomAboutPoint(T tool) {
        return d_currentTool.enableZoomAboutPoint(tool);
    }

    /** {@inheritDoc} */
    @Override
    public Pair<SnapMode, IIsectFilter> getSnapInfo(T tool) {
        return d_currentTool.getSnapInfo(tool);
    }

    @Override
    public ISnapConstraint getSnapConstraint(T tool) {
        return d_currentTool.getSnapConstraint(tool);
    }
    
    @Override 
    public ISnapConstraint getDefaultConstraint(T tool) { 
        return d_currentTool.getDefaultConstraint(tool);
    }

    /** {@inheritDoc} */
    @Override
    public boolean animate(T tool, IAnimSession session) { return d_currentTool.animate(tool, session); }

    /** {@inheritDoc} */
    @Override
    public void mouseWheelMoved(T tool, MouseWheelEvent e) {
        d_currentTool.mouseWheelMoved(tool, e);
    }

    //=================================================================================================


    private static class DefaultTool<T extends CursorTool> extends AToolFunction<T> {
        //========== Rendering methods ==========
        public DefaultTool() { }

        /**
         * Fallback used when no function is mapped. It has no cursor, is not drawable, and ignores
         * mouse input.
         */
        @Override public Cursor getCursor(T tool) { return null; }
        @Override public boolean isDrawable (T tool) { return false; }
        @Override public boolean showDragGuides(T tool) { return false; }

        //========== Mouse stream methods ==========
        /** {@inheritDoc} */
        @Override public void mouseDragged(T tool, MouseEvent e) { }

        /** {@inheritDoc} */
        @Override public void mouseMoved  (T tool, MouseEvent e) { }

        /** {@inheritDoc} */
        @Override public void mousePressed(T tool, MouseEvent e) { }

        /** {@inheritDoc} */
        @Override public void mouseReleased(T tool, MouseEvent e) { }

        //========== Empty method forwarders ==========

        /** {@inheritDoc} */
        @Override public void mouseEntered(T tool, MouseEvent e) { }

        /** {@inheritDoc} */
        @Override public void mouseExited(T tool, MouseEvent e) { }

    }

    /**
     * The simplest implementation of {@link IFuncSupplier} that maps various event types to
     * an IToolFunctions. A custom IToolFunction can be mapped for the any combination of SHIFT, ALT, and NULL 
     * modifiers depending on if the mouse is being moved or if a gesture is being performed.
     * <br><br>
     * Note that the function that is to be mapped can be null.
     */
    public static class KeyModFunctions<T extends CursorTool> implements IFuncSupplier<T> {
        private final Map<Integer, IToolFunction<T>> d_eventToolMap;

        public KeyModFunctions() {
            d_eventToolMap = new LinkedHashMap<>();
        }

        @Override
        public IToolFunction<T> get(T tool, EventType etype, MouseEvent mevt, KeyEvent kevt) {
            // Modifiers come from the mouse event if present, else from the key event, else 0 (as
            // for ACTIVATE).
            int mod = mevt != null ? mevt.getModifiersEx() : kevt != null ? kevt.getModifiersEx() : 0;

            // Gesture lookup, used for presses and for key changes during a drag. Shift takes
            // priority over alt.
            Supplier<IToolFunction<T>> getGesture = () -> {
                if (shiftPressed(mod) ) {
                    return d_eventToolMap.get(SHIFT_EVENT_GESTURE);
                }
                else if ( altPressed(mod) ) {
                    return d_eventToolMap.get(ALT_EVENT_GESTURE);
                }
                else {
                    return d_eventToolMap.get(NULL_EVENT_GESTURE); 
                }
            };

            Supplier<IToolFunction<T>> getMove = () -> {
                if (shiftPressed(mod) ) {
                    return d_eventToolMap.get(SHIFT_EVENT_MOVE);
                }
                else if ( altPressed(mod) ) {
                    return d_eventToolMap.get(ALT_EVENT_MOVE);
                }
                else {
                    return d_eventToolMap.get(NULL_EVENT_MOVE); 
                }
            };

            switch (etype) {
                // Activation ignores modifiers and always uses the plain move function.
                case ACTIVATE: return d_eventToolMap.get(NULL_EVENT_MOVE);
                case MOUSE_PRESS: return getGesture.get();
                case MOUSE_RELEASE: return getMove.get();
                case MOUSE_CLICK:
                    if (shiftPressed(mod) ) {
                        return d_eventToolMap.get(SHIFT_EVENT_CLICK);
                    }
                    else if ( altPressed(mod) ) {
                        return d_eventToolMap.get(ALT_EVENT_CLICK);
                    }
                    else {
                        return d_eventToolMap.get(NULL_EVENT_CLICK); 
                    }
                case KEY_PRESS:
                case KEY_RELEASE:
                    // While dragging, a key change re-selects among gesture functions; otherwise
                    // among move functions.
                    return tool.isDragging() ? getGesture.get() : getMove.get();
            }

            // Reached only if an EventType is added without a case. The null result resolves to
            // the default tool.
            assert false;
            return null;
        }

        @Override public Stream<? extends IToolFunction<T>> getAll() {
            // The LinkedHashMap keeps insertion order. distinct() makes each function appear once,
            // even when it is mapped to several events.
            return d_eventToolMap.values().stream().distinct();
        }

        private boolean shiftPressed(int eventModifiers) {
                return (eventModifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
        }

        private boolean altPressed(int eventModifiers) {
                return (eventModifiers & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK;
        }

        public void setEventTool(int event, IToolFunction<T> tool) { 
            // Null removes the mapping. A missing key later yields null and therefore the default
            // tool.
            if ( tool == null ) {
                d_eventToolMap.remove(event);
            }
            else {
                d_eventToolMap.put(event, tool); 
            }
        }

        public void setToolEvents(IToolFunction<T> tool, int... events) { 
            for ( int evt : events )
                setEventTool(evt, tool); 
        }

        public boolean isAltMenuAccessEnabled() {
            // Alt menu access stays enabled only while none of the three ALT events is mapped.
            return !d_eventToolMap.containsKey(ALT_EVENT_CLICK) &&
                   !d_eventToolMap.containsKey(ALT_EVENT_GESTURE) &&
                   !d_eventToolMap.containsKey(ALT_EVENT_MOVE);
        }

    }

}
