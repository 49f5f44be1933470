package melvotra.gui.tool;

/**
 * When a button or key was last pressed and released, and whether it is down now.
 */
public class ButtonHistory {
  public boolean isPressed = false;
  public long lastPressed = 0;
  public long lastReleased = 0;
}
