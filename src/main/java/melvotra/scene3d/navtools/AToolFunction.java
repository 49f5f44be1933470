package melvotra.scene3d.navtools;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import melvotra.animate.IAnimSession;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * Gives do-nothing defaults for every IToolFunction callback. Subclasses override only the ones
 * they need.
 */
public abstract class AToolFunction<T extends CursorTool> implements IToolFunction<T> {
   
  /**
   * Called upon the function becoming selected by a tool
   */
  @Override
  public void activate(T tool) {}

  /**
   * Called upon the function becoming deselected by a tool
   */
  @Override
  public void deactivate(T tool) {}

  /**
   * By default, cancel returns false. A function that reacts to cancel must override this.
   */
  @Override
  public boolean cancel(T tool) { return false; } 
  
  /**
   * Returns the body of a status message which informs the user of the next
   * input required by the function (or the number of inputs still required).
   */
  @Override
  public String getStatusMessage(T tool) { return null; }
  
  @Override
  public boolean showDragGuides(T tool) { return false; }
  
  /**
   * Setting to false if you don't want SnapHints rendering; i.e.:
   * <ul>
   *  <li>if there is no actual underlying entity for the snap marker(s)</li>
   *  <li>if the function is doing its own rendering</li>
   * </ul>
   */
  @Override
  public boolean isDrawable(T tool) { return true; }
  
  /**
   * Setting to false will result in off-center zooms that are triggered 
   * by scroll wheels etc. Leave as true unless this really matters.
   */
  @Override
  public boolean enableZoomAboutPoint(T tool) { return true; }
  
  @Override
  public boolean isAltMenuAccessEnabled() { return true; }
   
  /**
   * Defines the types of entity sought by the function, if any. The proximity 
   * of the mouse cursor to one of these entities will trigger insertion of
   * a snap marker in order to indicate this proximity to the user.
   * <p>
   * Definition of entity types should ordinarily be light-weight if transient
   * calculations are required. If that is not the case, these calculations 
   * should be handled in the constructor such that subsequent calls to this 
   * method are light-weight and easily queried
   */
  @Override
  public Pair<SnapMode, IIsectFilter> getSnapInfo(T tool) { return new Pair<>(SnapMode.NONE, null); }
  
  /**
   * By default there is no snap constraint.
   */
  @Override
  public ISnapConstraint getSnapConstraint(T tool) { return null; }
  
  /**
   * By default there is no default constraint either.
   */
  @Override
  public ISnapConstraint getDefaultConstraint(T tool) { return null; }
  
  /**
   * By default this returns true without using the session.
   */
  @Override
  public boolean animate(T tool, IAnimSession session) { return true; }
  
  @Override
  public void keyPressed(T tool, KeyEvent e) {}
  
  @Override
  public void keyReleased(T tool, KeyEvent e) {}
  
  
  @Override
  public void mouseEntered(T tool, MouseEvent e)  {}
  
  @Override
  public void mouseExited(T tool, MouseEvent e)  {}
}
