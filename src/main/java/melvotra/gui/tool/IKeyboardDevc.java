/*
 * Keyboard state looked up per key event code, with the pressed test read from that key's history.
 */
package melvotra.gui.tool;

public interface IKeyboardDevc {
  public ButtonHistory getHistory(int keyEvCode);

  public default boolean isPressed(int keyEvCode) {
    return getHistory(keyEvCode).isPressed;
  }

  public void clearHistory();
}
