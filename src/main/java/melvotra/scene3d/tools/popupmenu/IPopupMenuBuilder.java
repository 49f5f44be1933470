package melvotra.scene3d.tools.popupmenu;

import melvotra.gui.MenuBuilder;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Builds a popup menu for a tool.
 */
public interface IPopupMenuBuilder
{
    /**
     * Builds the menu.
     * @param tool current tool
     * @param menuBuilder menu builder
     */
    public void buildMenu(IAdvancedTool tool, MenuBuilder menuBuilder);
}
