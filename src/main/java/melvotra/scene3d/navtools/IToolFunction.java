package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.vecmath.Point2d;

import melvotra.animate.IAnimSession;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;
import melvotra.util.Predicates;

public interface IToolFunction <T extends CursorTool> {
	//=================================================================================================
	//			Function modifiers and getters, these should only apply to the currently active function.
	//=================================================================================================

	/**
	 * @return A cursor to display when this tool function is active.
	 */
	public Cursor getCursor(T tool);

    //==================================================================
    //      Begin and End event
    //==================================================================
	public void activate(T tool);

	/**
	 * Counterpart of activate.
	 */
	public void deactivate(T tool);

    /**
     * Exits out of the current task possibly by throwing out InputBoxes or
     * returning to the previous state. Nothing is done if there is nothing left to go back to.
     * @return True if there was something to cancel, false otherwise.
     */
    public boolean cancel(T tool);

	/**
	 * @return True if Camera events should act on the current function, false otherwise.
	 */
	public boolean isDrawable(T tool);

	/**
	 * @return True if the draw method should show guide lines when there owner is a drag event.
	 */
	public boolean showDragGuides(T tool);

	/**
	 * @return True if the current tool function has enabled zooming about a view point (the current snap mode).
	 */
	public boolean enableZoomAboutPoint(T tool);

	/**
	 * @return True enables alt menu access, false otherwise.
	 */
	public boolean isAltMenuAccessEnabled();

	/**
	 * @return The snap mode and filter that the supplier should operate using when isDrawable() returns true.
	 */
	public Pair<SnapMode, IIsectFilter> getSnapInfo(T tool);

	/** 
	 * @return The snap constraint lines to enforce when regulating the snapper.
  	 */
	public ISnapConstraint getSnapConstraint(T tool);

    /**
     * Paired with getSnapConstraint. CompositeFunc forwards both to its current function.
     */
    public ISnapConstraint getDefaultConstraint(T tool);

    //=================================================================================================
    //			Event Methods
    //=================================================================================================
	
    public void keyPressed(T tool, KeyEvent e);
	
    public void keyReleased(T tool, KeyEvent e);
	
    public void mouseEntered(T tool, MouseEvent e);
	
    public void mouseExited(T tool, MouseEvent e);

    public void mousePressed(T tool, MouseEvent e);
	
    public void mouseReleased(T tool, MouseEvent e);
	
    public void mouseDragged(T tool, MouseEvent e);
	
    public void mouseMoved(T tool, MouseEvent e);

	/**
	 * @return True if the current animation is complete.
	 */
	public boolean animate(T tool, IAnimSession session);

    /**
     * One wheel step zooms by 2^(-100/width). For example, with a width of 800 and a rotation of
     * +1, the exponent is 0.125 and the factor is about 0.917; a rotation of -1 gives about 1.091.
     */
    public default void mouseWheelMoved(T tool, MouseWheelEvent e) {
        assert tool != null;
        assert e != null;
        
        // A surface width of zero gives an infinite or NaN factor.
        double zoomFactor = e.getWheelRotation() * 100.0 / tool.getView().getSurface().getWidth();
                
        // Opposite wheel steps give reciprocal factors, so scrolling back restores the zoom
        // exactly.
        zoomFactor = 1.0/Math.pow(2, zoomFactor);
        
        // Asks the tool, not this function, whether to zoom about the pointer.
        if ( tool.enableZoomAboutPoint() ) {
            // Mouse events are in window coordinates; zoomAboutPoint takes view coordinates.
            Point2d screenLoc = tool.getView().windowScreenToViewScreen(e.getPoint());
            tool.getView().zoomAboutPoint(zoomFactor, screenLoc); 
        }
        else {
            tool.getView().zoom(zoomFactor);
        }
        tool.repaintSurface();
    }

    /**
     * @return The status message that describes the current function. This method 
     *  will refer to currently selected SUB-FUNCTION of a COMPOSITE FUNCTION. 
     */
    public String getStatusMessage(T tool);

    //================================================================================================
    //      Methods for introspecting this {@link IToolFunction}.
    //================================================================================================
    /**
     * @return An stream of all functions wrapped by this function.
     */
    public default Stream<? extends IToolFunction<T>> getWrappedFuncs(T tool) { return Stream.empty(); }

    /**
     * Recursively searches this function and the functions it wraps.
     * @return The first function that matches the given search criteria if found, an 
     *      empty Optional otherwise.
     */
    @SuppressWarnings("unchecked")
    public default <FuncT> Optional<FuncT> findFunc(T tool, Class<FuncT> type) {
        // Matches the first function of the given type.
        return findFunc(tool, type, Predicates.alwaysTrue());
    }

    /**
     * Recursively searches this function and the functions it wraps.
     * @return The first function that matches the given search criteria if found, an 
     *      empty Optional otherwise.
     */
    @SuppressWarnings("unchecked")
    public default <FuncT> Optional<FuncT> findFunc(T tool, Class<FuncT> type, Predicate<? super FuncT> test) {
        // This function is checked before anything it wraps, so an outer match wins over an inner
        // one.
        if (type.isInstance(this) && test.test(type.cast(this))) {
            return Optional.of(type.cast(this));
        }

        // Depth-first in stream order. findFirst stops the search at the first wrapped function
        // that yields a match.
        return getWrappedFuncs(tool)
            .map(f -> f.findFunc(tool, type, test))       //recursively find the wrapped function
            .filter(Optional::isPresent)
            .findFirst().orElse(Optional.empty()) ;             //return the first function found if it exists
    }
}
