/*
 * Callback run with the tool whenever that tool fires a toggle event.
 */
package melvotra.scene3d.tools;

public interface IToggleListener {
	public void toolToggled(IAdvancedTool tool);
}
