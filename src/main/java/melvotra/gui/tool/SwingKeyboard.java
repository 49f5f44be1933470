/*
 * Keeps a press/release history per key code from Swing key events. Any key never seen reads a
 * shared default history.
 */
package melvotra.gui.tool;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

public class SwingKeyboard extends KeyAdapter implements IKeyboardDevc {

  private static final ButtonHistory DEF_HISTORY = new ButtonHistory();

  private final Map<Integer, ButtonHistory> d_pressedKeys = new HashMap<>();

  @Override
  public ButtonHistory getHistory(int keyEvCode) {
    // DEF_HISTORY is only handed out here. The event handlers below write to a per-key entry that
    // computeIfAbsent creates on first use.
    return d_pressedKeys.getOrDefault(keyEvCode, DEF_HISTORY);
  }

  @Override
  public void keyPressed(KeyEvent e) {
    ButtonHistory history = d_pressedKeys.computeIfAbsent(e.getKeyCode(), k -> new ButtonHistory());
    history.isPressed = true;
    history.lastPressed = e.getWhen();
  }

  @Override
  public void keyReleased(KeyEvent e) {
    ButtonHistory history = d_pressedKeys.computeIfAbsent(e.getKeyCode(), k -> new ButtonHistory());
    history.isPressed = false;
    history.lastReleased = e.getWhen();
  }

  @Override
  public void clearHistory() {
    d_pressedKeys.clear();
  }
}
