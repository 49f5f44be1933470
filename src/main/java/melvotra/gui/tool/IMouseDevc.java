/*
 * Mouse state source: per-button histories looked up by the three-value Button enum or by a raw
 * event button code, plus cursor moving and history reset. Every default query is built on
 * getHistory and compares press timestamps.
 */
package melvotra.gui.tool;

import java.awt.Point;
import java.util.stream.Stream;

public interface IMouseDevc {
  public enum Button {
    LEFT,
    MIDDLE,
    RIGHT
  }

  public void moveMouse(Point locOnScreen);

  public MouseButtonHistory getHistory(Button mouseButton);
  public MouseButtonHistory getHistory(int mouseButtonEvCode);

  public default boolean isAnyPressed() {
    return Stream.of(Button.values()).anyMatch(this::isPressed);
  }

  public default boolean isPressed(Button mouseButton) {
    return getHistory(mouseButton).isPressed;
  }

  public default boolean isPressed(int mouseButtonEvCode) {
    return getHistory(mouseButtonEvCode).isPressed;
  }

  /**
   * If no code in the stream is pressed, get() throws NoSuchElementException, while the Button
   * variant below returns null instead.
   */
  public default int getMostRecentlyPressed(Stream<Integer> mouseButtonEvCodes) {
    return mouseButtonEvCodes.filter(b -> getHistory(b).isPressed)
        .max((b1, b2) -> Long.compare(getHistory(b1).lastPressed, getHistory(b2).lastPressed))
        .get();
  }

  public default Button getMostRecentlyPressedPredef(Stream<Button> mouseButtons) {
    return mouseButtons.filter(b -> getHistory(b).isPressed)
        .max((b1, b2) -> Long.compare(getHistory(b1).lastPressed, getHistory(b2).lastPressed))
        .orElse(null);
  }

  public void clearHistory();

  public static class MouseButtonHistory extends ButtonHistory {
    /**
     * Long.MAX_VALUE means no drag has been recorded since this history was created.
     */
    public long lastDragged = Long.MAX_VALUE;

    public boolean isDragging() {
      // Counts as dragging only while the button is held and a real drag time falls at or after
      // the latest press.
      return isPressed && lastDragged != Long.MAX_VALUE && lastDragged >= lastPressed;
    }

    public boolean wasDragged() {
      // True when the drag time lies between the last press and the last release, inclusive at
      // both ends.
      return lastDragged >= lastPressed && lastDragged <= lastReleased;
    }
  }
}
