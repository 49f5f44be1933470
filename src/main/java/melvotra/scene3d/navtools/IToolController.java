/*
 * Declares what a tool can ask of its host: typed preferences, the render component and scenes,
 * colors, status messages, the snapper, length units, the animation session and devices, plus a
 * call to end a tool with accept or reject and paired notices when a background task starts and
 * ends.
 */
package melvotra.scene3d.navtools;

import java.awt.Component;

import org.jscience.physics.units.Unit;

import melvotra.animate.IAnimSession;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.tool.IDeviceManager;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.util.TypedProp;

public interface IToolController {
    public <T> T getPreference(TypedProp<T> prop);

	public Component getRenderComp();

    public ModelScene[] getToolScenes();

    public ColorMgr getColors();

    public guiStatusMessage getStatusMessage();

    public GeomPicker getSnapper();

    public Unit[] getLengthUnits();

    public IAnimSession getAnimSession();

    public IDeviceManager getDevices();

    public boolean endTool(Tool tool, boolean accept);

    public void backgroundTaskStarted(Runnable taskRunnable);

    public void backgroundTaskEnded(Runnable taskRunnable);
}
