package melvotra.scene3d.tools.popupmenu;

import melvotra.gui.MenuBuilder;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Builds popup menu based on state of current camera for scene surface.
 */
public class CameraMenuBuilder implements IPopupMenuBuilder
{
    public final IPopupMenuBuilder d_ortho;
    public final IPopupMenuBuilder d_persp;

    /**
     * Constructor.
     * @param orthoMenu menu builder for orthogonal view; may be {@code null}
     * @param perspectiveMenu  menu builder for perspective view; may be {@code null}
     */
    public CameraMenuBuilder(IPopupMenuBuilder orthoMenu, IPopupMenuBuilder perspectiveMenu)
    {
        d_ortho = orthoMenu;
        d_persp = perspectiveMenu;
    }

    @Override
    public void buildMenu(IAdvancedTool tool, MenuBuilder menuBuilder)
    {
        // Any non-perspective camera, including null, selects the ortho builder.
        IPopupMenuBuilder builder = tool.getView().getCamera() instanceof PerspectiveCamera ?
            d_persp : d_ortho;
        // A null builder leaves the menu unchanged.
        if (builder != null) {
            builder.buildMenu(tool, menuBuilder);
        }
    }
}
