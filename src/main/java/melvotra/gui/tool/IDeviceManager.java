package melvotra.gui.tool;

/**
 * The input devices of a view, with their button and key history.
 */
public interface IDeviceManager {
}
