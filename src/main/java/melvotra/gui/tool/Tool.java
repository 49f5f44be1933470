package melvotra.gui.tool;

import java.awt.Graphics;

/**
 * Represents an app tool, which has its own state, UI interaction, etc., and may modify the
 * display surface. This interface only defines aspects common to all app tools.
 */
public interface Tool extends IDeviceListener {

  public void repaintSurface();

  public void paint(Graphics g);

  public String getToolTipText();

  /**
   * Each tool keeps its own state. activate and deactivate are the paired calls for taking over
   * and releasing the surface's interaction.
   */
  public void activate();

  public void deactivate();

  /**
   * If this tool has any pending user interaction, should "cancel" it. Otherwise do nothing.
   *
   * @return true if responsibility was taken and handled by this tool, false otherwise.
   */
  public boolean cancel();
}
