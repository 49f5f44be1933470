/*
 * A MouseAdapter that keeps a history for each Swing button number, updated on press, release and
 * drag, and answers IMouseDevc queries from it. Queries fall back to a shared default, so only
 * events add map entries. The Button enum maps to BUTTON1-3 through getSwingButton and back
 * through getPredef and ifPredef. moveMouse drives the pointer through an AWT Robot made in the
 * constructor.
 */
package melvotra.gui.tool;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SwingMouse extends MouseAdapter implements IMouseDevc {

  private static final Logger LOGGER = Logger.getLogger(SwingMouse.class.getSimpleName());

  private static final MouseButtonHistory DEF_HISTORY = new MouseButtonHistory();

  private final Map<Integer, MouseButtonHistory> d_buttons = new HashMap<>();

  private final Robot d_robot;

  /**
   * A Robot creation failure is printed rather than thrown, and d_robot is then left null.
   */
  public SwingMouse() {
    Robot robot = null;
    try {
      robot = new Robot();
    }
    catch(AWTException e) {
      e.printStackTrace();
    }
    d_robot = robot;
  }

  @Override
  public MouseButtonHistory getHistory(Button mouseButton) {
    return getHistory(getSwingButton(mouseButton));
  }

  @Override
  public MouseButtonHistory getHistory(int mouseButtonEvCode) {
    return d_buttons.getOrDefault(mouseButtonEvCode, DEF_HISTORY);
  }

  @Override
  public void clearHistory() {
    d_buttons.clear();
  }

  /**
   * Creates entries on demand for the event handlers, unlike getHistory, which never adds to the
   * map.
   */
  private MouseButtonHistory history(int btnEvCode) {
    return d_buttons.computeIfAbsent(btnEvCode, b -> new MouseButtonHistory());
  }

  @Override
  public void mousePressed(MouseEvent e) {
    LOGGER.log(Level.FINE, () -> "pressed: " + getPredef(e));
    MouseButtonHistory history = history(e.getButton());
    if(history.isPressed)
      // a press without a matching release is treated as an implicit release first
      history.lastReleased = e.getWhen();
    history.lastPressed = e.getWhen();
    history.isPressed = true;
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    LOGGER.log(Level.FINE, () -> "released: " + getPredef(e));
    MouseButtonHistory history = history(e.getButton());
    // A release with no recorded press stamps both times with the same moment. For example, a
    // stray release at 100 gives lastPressed = lastReleased = 100.
    if(!history.isPressed)
      history.lastPressed = e.getWhen();
    // a release at or after the last drag marks the drag as done
    history.lastReleased = e.getWhen();
    history.isPressed = false;
  }

  /**
   * A drag is a combination of mouse button(s) pressed and motion of the mouse. Every currently
   * pressed button records the time of the drag.
   */
  @Override
  public void mouseDragged(MouseEvent e) {
    // Only held buttons get the time. For example, with LEFT pressed at 10, a drag at 15 sets
    // lastDragged to 15 and isDragging is true. After a release at 20, wasDragged holds.
    d_buttons.values().stream()
        .filter(h -> h.isPressed)
        .forEach(h -> h.lastDragged = e.getWhen());
  }

  @Override
  public void moveMouse(Point locOnScreen) {
    d_robot.mouseMove(locOnScreen.x, locOnScreen.y);
  }

  public static Button getPredef(MouseEvent e) {
    return getPredef(e.getButton());
  }

  public static Button getPredef(int jbtn) {
    // The single-slot array lets the lambda hand back a value. It stays null for any code other
    // than BUTTON1-3.
    Button[] button = {null};
    ifPredef(jbtn, b -> button[0] = b);
    return button[0];
  }

  public static void ifPredef(MouseEvent e, Consumer<Button> consumer) {
    ifPredef(e.getButton(), consumer);
  }

  public static void ifPredef(int button, Consumer<Button> consumer) {
    // For codes other than the three listed, the consumer is never called.
    switch(button) {
      case MouseEvent.BUTTON1:
        consumer.accept(Button.LEFT);
        break;
      case MouseEvent.BUTTON2:
        consumer.accept(Button.MIDDLE);
        break;
      case MouseEvent.BUTTON3:
        consumer.accept(Button.RIGHT);
    }
  }

  public static int getSwingButton(Button btn) {
    switch(btn) {
      case LEFT:
        return MouseEvent.BUTTON1;
      case MIDDLE:
        return MouseEvent.BUTTON2;
      case RIGHT:
        return MouseEvent.BUTTON3;
      default:
        // Every Button constant has a case above, so this branch is reached only with a new enum
        // constant. It then falls back to BUTTON1 when assertions are off.
        assert false;//UNACHIEVABLE
        return MouseEvent.BUTTON1;
    }
  }
}
