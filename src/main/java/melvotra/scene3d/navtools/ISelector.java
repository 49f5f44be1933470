package melvotra.scene3d.navtools;

import java.awt.event.MouseEvent;

/**
 * Selects what lies under a mouse event of a tool.
 */
public interface ISelector<T extends CursorTool> {
    public void select(T tool, MouseEvent e);
}
